/*
 * Launches MainActivity under Robolectric with native graphics, so that Host.screenshot can render
 * what is on screen, and prints the path of the file. With no user stored, the screen shown is
 * login. When the pseudo system property is set, the test fills in and submits the form, takes the
 * password from the password property (empty by default), hands the result back and captures the
 * home screen instead.
 */
package com.jaltevex

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start example (README): Robolectric is the Android host. It starts the stand-in server, launches MainActivity
 * as the launcher would (a new user: the login screen opens), and saves a picture of what shows.
 * With -Dpseudo=alice -Dpassword=alice2024 it logs in first and shows the home screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val main = Host.start().get()
        val login = Host.next(main, com.jaltevex.ui.login.LoginActivity::class.java).get()
        // Whichever activity ends up on screen is the one captured.
        var shown: android.app.Activity = login
        val pseudo = System.getProperty("pseudo")
        if (pseudo != null) {
            login.findViewById<android.widget.EditText>(R.id.et_pseudo_login).setText(pseudo)
            login.findViewById<android.widget.EditText>(R.id.et_password_login).setText(System.getProperty("password", ""))
            login.findViewById<android.widget.Button>(R.id.bt_login).performClick()
            // The login screen finishes only after the server accepts the pseudo and password.
            Host.waitUntil("login") { login.isFinishing }
            Host.returnResult(login, main)
            shown = main
        }
        println("Screenshot: " + Host.screenshot(shown, "start").absolutePath)
    }
}
