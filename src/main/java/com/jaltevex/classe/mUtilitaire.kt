/*
 * Switches the activity's resources and the default Locale to the given language code, then
 * rebuilds the drawer menu from R.menu.drawer_menu so its titles are reloaded in that language; a
 * null navView skips the rebuild.
 */
package com.jaltevex.classe

import android.app.Activity
import com.jaltevex.R
import com.google.android.material.navigation.NavigationView
import java.util.Locale

class mUtilitaire {

    companion object {
        fun setLocale(activity: Activity, languageCode: String?, navView: NavigationView?) {
            val locale = Locale(languageCode)
            Locale.setDefault(locale)

            val resources = activity.resources
            val config = resources.configuration
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)

            if (navView != null) {
                navView.menu.clear()
                navView.inflateMenu(R.menu.drawer_menu) // this line of code is important for updating the navigation drawer.
            }

        }
    }
}
