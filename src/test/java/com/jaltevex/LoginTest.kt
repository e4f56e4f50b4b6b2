/*
 * Drives the login, logout and account-deletion flows under Robolectric against the server that
 * Host runs, then checks the screens, the toasts and the "default" shared preferences. The
 * top-level helpers are shared with other tests in the package. freshPseudo makes a name that no
 * earlier test used, submitLogin fills in and submits the login form, and newUser chains the two
 * so that a test gets a real account (pseudo and id) the way the app creates one. Tests that
 * delete or change accounts use newUser, so the existing users used by other tests keep their
 * state.
 */
package com.jaltevex

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.jaltevex.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * This is a getter, so every read fetches the "default" preferences from the current application
 * context instead of keeping a reference from an earlier test.
 */
internal val prefs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("default", 0)

/**
 * This counter is appended after the base-36 nanosecond time, so two calls in the same clock tick
 * still differ: one ends in 0 and the next in 1.
 */
private var made = 0
/** A pseudo no earlier test of this run has used. */
internal fun freshPseudo(prefix: String) = prefix + System.nanoTime().toString(36) + made++

internal fun submitLogin(login: LoginActivity, pseudo: String, password: String) {
    login.findViewById<EditText>(R.id.et_pseudo_login).setText(pseudo)
    login.findViewById<EditText>(R.id.et_password_login).setText(password)
    login.findViewById<Button>(R.id.bt_login).performClick()
}

/** A new user, made as the app makes one (a new pseudo logs in on the login screen): (pseudo, id). */
internal fun newUser(prefix: String): Pair<String, Int> {
    // The server has to be on before the login screen sends its request.
    Host.serverOn()
    val pseudo = freshPseudo(prefix)
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    submitLogin(login, pseudo, "mdp")
    // The login activity finishes itself only after the server accepts the pseudo, and its result
    // intent then carries the new id.
    Host.waitUntil("login of $pseudo") { login.isFinishing }
    // If the result has no id_user extra, the id comes back as 0.
    return pseudo to shadowOf(login).resultIntent.getIntExtra("id_user", 0)
}

/**
 * MainActivity opens login for a result with request code 100. nextStartedActivityForResult also
 * takes that entry out of the shadow's queue.
 */
private fun assertLoginOpened(main: MainActivity) {
    val started = shadowOf(main).nextStartedActivityForResult
    assertEquals(LoginActivity::class.java.name, started.intent.component?.className)
    assertEquals(100, started.requestCode)
}

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun aNewPseudoLogsInAndTheHomeScreenShowsIt() {
        // With no arguments, Host.start leaves no user stored, so MainActivity starts the login
        // screen that Host.next then builds.
        val main = Host.start().get()
        val login = Host.next(main, LoginActivity::class.java).get()
        val pseudo = freshPseudo("n")
        submitLogin(login, pseudo, "secret")
        Host.waitUntil("login") { login.isFinishing }
        // Hands the login result back to MainActivity, which stores the user and puts the pseudo
        // on the home screen.
        Host.returnResult(login, main)
        assertEquals(pseudo, main.findViewById<TextView>(R.id.home_tv_pseudo).text.toString())
        assertEquals(pseudo, prefs.getString("pseudo_user", null))
        // The stored id must be above 3, which is past the ids 1 and 3 that the other tests give
        // to existing users.
        assertTrue(prefs.getInt("id_user", 0) > 3)
        // No Play services here: the token request fails, and the app only logs it.
        Host.waitUntil("token failure logged") {
            ShadowLog.getLogsForTag("mainActivity").any { it.msg.startsWith("Fetching FCM registration token failed") }
        }
        // The failed token request must not close the home screen.
        assertFalse(main.isFinishing)
    }

    @Test
    fun anEmptyFieldOrAWrongPasswordIsRefusedAndTheScreenStays() {
        val main = Host.start().get()
        val login = Host.next(main, LoginActivity::class.java).get()
        // An empty password is refused without a server answer, so the toast is checked right away
        // with no wait.
        submitLogin(login, "alice", "")
        assertEquals("Veuillez renseigner votre pseudo et votre mot de passe", ShadowToast.getTextOfLatestToast())
        submitLogin(login, "alice", "alice2025")
        // A wrong password needs the server's answer, so the test waits for the toast.
        Host.waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Pseudo ou mot de passe incorrect" }
        assertFalse(login.isFinishing)
    }

    @Test
    fun logOutClearsTheUserAndOpensLogin() {
        val main = Host.start("alice", 1, "co").get()
        drawerItem(main, R.id.item_deco)
        // Logging out empties the whole preferences file, not only the user keys.
        assertTrue(prefs.all.isEmpty())
        assertLoginOpened(main)
    }

    @Test
    fun deleteAccountNeedsThePasswordThenClearsTheUserAndOpensLogin() {
        // A fresh account is used so that deleting it leaves the other tests' users in place.
        val (pseudo, id) = newUser("d")
        val main = Host.start(pseudo, id).get()
        deleteWith(main, "autre")
        // A wrong password gets the refusal toast, and the stored id and the queue of started
        // activities must stay unchanged.
        Host.waitUntil("refusal") { ShadowToast.getTextOfLatestToast()?.startsWith("Impossible de supprimer votre compte") == true }
        assertEquals(id, prefs.getInt("id_user", 0))
        // A null from nextStartedActivity shows that the refused deletion opened no screen.
        assertEquals(null, shadowOf(main).nextStartedActivity)
        deleteWith(main, "mdp")
        Host.waitUntil("deletion") { prefs.all.isEmpty() }
        // peekNextStartedActivity leaves the intent in the queue so that assertLoginOpened can
        // still take it below.
        val started = shadowOf(main).peekNextStartedActivity()
        // The deleteAccount extra tells the login screen that it was opened after a deletion.
        assertTrue(started.getBooleanExtra("deleteAccount", false))
        assertLoginOpened(main)
    }

    @Test
    fun aFailedDeletionRequestKeepsTheUserAndLogsWhy() {
        val (pseudo, id) = newUser("e")
        val main = Host.start(pseudo, id).get()
        // Host is switched to the base path /absent, and the deletion request fails under it.
        Host.serverOn("/absent")
        deleteWith(main, "mdp")
        // No entry that Host.errors returns for the mainActivity tag may be null, because the
        // failure has to be logged with its reason.
        assertFalse(null in Host.errors("mainActivity"))
        // There is no wait here: the refusal toast is already shown when deleteWith returns.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Impossible de supprimer votre compte"))
        assertEquals(id, prefs.getInt("id_user", 0))
    }

    /**
     * Picks the delete item in the drawer, types the password into the confirmation dialog and
     * presses its positive button.
     */
    private fun deleteWith(main: MainActivity, password: String) {
        drawerItem(main, R.id.item_delete)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's EditText is found by walking the decor view, since the test has no id for
        // it.
        editText(dialog.window!!.decorView)!!.setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * This is a depth-first search. An EditText returns itself, a ViewGroup returns the first
     * EditText found among its children in order, and any other view gives null.
     */
    private fun editText(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }
}
