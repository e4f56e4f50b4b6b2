/*
 * Hosts the duel category picker: it passes the incoming pseudo extra as the start argument of the
 * navigation graph, and when the fragment reports a chosen category it returns category and pseudo
 * to the caller with RESULT_OK and closes. Back actions are ignored, so the screen is left through
 * a selection.
 */
package com.jaltevex.duel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.jaltevex.R

class CategorieDuelActivity : AppCompatActivity() ,CategorieDuelFragment.OnFragmentInteractionListener{

    // back navigation is disabled on this screen
    override fun onBackPressed() {
    }


    /**
     * The fragment's own back request is ignored too.
     */
    override fun backPressed() {
    }


    override fun onCategorieDuelSelected(categorie : String, pseudo:String) {

        val intent = Intent()
        intent.putExtra("categorie", categorie)
        intent.putExtra("pseudo", pseudo)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categorie_duel)

        val pseudo:String? = this@CategorieDuelActivity.intent.getStringExtra("pseudo")


        val navHost: NavHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_categorie_duel) as NavHostFragment

        val data = Bundle()

        data.putString("pseudo", pseudo)
        // Needs setContentView first, because the NavHostFragment is found in that layout.
        navHost.navController.setGraph(R.navigation.nav_graph_categorie_duel, data)

    }

}
