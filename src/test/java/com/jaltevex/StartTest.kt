/*
 * Checks what MainActivity shows at launch. With no stored user it opens login for a result; with
 * a stored user it shows the home screen and its buttons and starts nothing. The last test runs
 * two home screens at once and destroys the older one to check that the newer one's buttons still
 * navigate.
 */
package com.jaltevex

import android.widget.Button
import android.widget.TextView
import com.jaltevex.quizz.CategorieQuizzFragment
import com.jaltevex.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun withoutUserTheLoginScreenOpens() {
        val main = Host.start().get()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, started.intent.component?.className)
        // 100 is the request code that MainActivity opens login with, the same one LoginTest
        // checks.
        assertEquals(100, started.requestCode)
    }

    @Test
    fun withUserTheHomeScreenShowsThePseudo() {
        val main = Host.start("alice", 1).get()
        assertEquals("alice", main.findViewById<TextView>(R.id.home_tv_pseudo).text.toString())
        assertNotNull(main.findViewById(R.id.segmented_control))
        for (id in listOf(R.id.bt_quizz, R.id.bt_duel, R.id.bt_corse_europe, R.id.bt_simulation)) {
            assertNotNull(main.findViewById<Button>(id))
        }
        // With a user already stored, MainActivity starts no other activity.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun aNewHomeScreenKeepsItsButtonsWhenAnOlderOneGoesAway() {
        val older = Host.start("alice", 1)
        val main = Host.start("alice", 1).get()   // a second home screen, as the push notification opens one
        // Destroying the older activity must leave the newer one working, so its quiz button still
        // brings up CategorieQuizzFragment.
        older.pause().stop().destroy()
        main.findViewById<Button>(R.id.bt_quizz).performClick()
        assertTrue(current(main) is CategorieQuizzFragment)
    }
}
