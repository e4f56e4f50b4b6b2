/*
 * Robolectric tests that drive MainActivity through its burger drawer against the server that Host
 * points the app at. They cover the language switch, sharing, both rankings, the friends screen
 * and the legal pages. Each test starts an activity with Host.start, opens an item with drawerItem
 * and finds the shown screen with current. rows reads the list rows after waiting for the server's
 * answer to arrive. These helpers are internal, so other tests in the module can use them too.
 */
package com.jaltevex

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.jaltevex.menuBurger.AmiFragment
import com.jaltevex.menuBurger.ClassementRecyclerViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Opens the drawer with the burger and picks an item, as a user does. */
internal fun drawerItem(main: MainActivity, item: Int) {
    // The click only starts the opening animation; the drawer is not open until frames are drawn.
    main.findViewById<Button>(R.id.button_burger).performClick()
    val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
    // The drawer slides in as frames are drawn: draw them, as the display would.
    val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
    Host.waitUntil("drawer open") { main.window.decorView.draw(frame); drawer.isDrawerOpen(GravityCompat.START) }
    // Triggers the item the way a tap on it would, with no flags.
    main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    // Waits until isDrawerVisible is false, which is stricter than not open, so no part of the
    // drawer covers the next screen.
    Host.waitUntil("drawer closed") { main.window.decorView.draw(frame); !drawer.isDrawerVisible(GravityCompat.START) }
}

internal fun current(main: MainActivity): Fragment {
    // Idling first runs pending fragment transactions, so the screen just chosen is the one
    // returned.
    shadowOf(main.mainLooper).idle()
    // Screens are the child fragments of the primary navigation fragment, and the first one is the
    // screen on show.
    return main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]
}

/** Waits for the list's rows and reads each shown row (scrolled to, laid out). */
internal fun <T> rows(list: RecyclerView, count: Int = 1, read: (RecyclerView.ViewHolder) -> T): List<T> {
    // With the default count of 1, an empty list times out instead of passing.
    Host.waitUntil("$count rows") { list.adapter!!.itemCount >= count }
    return (0 until list.adapter!!.itemCount).map { i ->
        list.scrollToPosition(i)
        // Scrolling alone doesn't bind the row. Measuring and laying out at the list's own size
        // does, so findViewHolderForAdapterPosition then finds a holder for position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        read(list.findViewHolderForAdapterPosition(i)!!)
    }
}

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @Test
    fun theLanguageControlStoresItRelabelsTheMenuAndLaterRequestsUseIt() {
        val main = Host.start("alice", 1, "co").get()
        val partager = { main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.item_partager).title.toString() }
        assertEquals("Sparte", partager())
        val control = main.findViewById<ViewGroup>(R.id.segmented_control)
        // Child 0 switches to French and child 1 to Corsican, as the stored values and the toasts
        // show.
        control.getChildAt(0).performClick()
        assertEquals("fr", prefs.getString("langue", null))
        assertEquals("L'application est désormais en Français !", ShadowToast.getTextOfLatestToast())
        assertEquals("Partager", partager())
        control.getChildAt(1).performClick()
        assertEquals("co", prefs.getString("langue", null))
        assertEquals("L'application est désormais en Corse !", ShadowToast.getTextOfLatestToast())
        assertEquals("Sparte", partager())
        // Opening the quiz list after switching back checks that the stored language reaches later
        // requests.
        main.findViewById<Button>(R.id.bt_quizz).performClick()
        val list = current(main).requireView().findViewById<RecyclerView>(R.id.list_categorie_quizz)
        assertEquals(listOf("Storia", "Natura"), rows(list) { it.itemView.findViewById<Button>(R.id.bt_quizz2).text.toString() })
    }

    @Test
    fun shareStartsTheSendChooserWithTheText() {
        val main = Host.start("alice", 1).get()
        drawerItem(main, R.id.item_partager)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual send intent under EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Venez me défier sur cette nouvelle application !"))
    }

    private data class Row(val name: String, val score: Int, val medal: Int?, val tint: Int)

    /** The shown ranking: rows by score, medals on the first three, the user's row in its colour; returns the names. */
    private fun ranking(main: MainActivity, user: String): List<String> {
        val list = current(main).requireView().findViewById<RecyclerView>(R.id.list_classement)
        val rows = rows(list) { h ->
            h as ClassementRecyclerViewAdapter.ViewHolder
            // createdFromResId gives the drawable resource the medal was loaded from; a hidden
            // medal counts as none.
            val medal = if (h.iv_medal.visibility == View.VISIBLE) shadowOf(h.iv_medal.drawable).createdFromResId else null
            Row(h.tv_pseudo.text.toString(), h.tv_score.text.toString().toInt(), medal, h.linear_classement.backgroundTintList!!.defaultColor)
        }
        val medals = listOf(R.drawable.ic_medal_or, R.drawable.ic_medal_argent, R.drawable.ic_medal_bronze)
        /**
         * getOrNull gives null from the fourth row on, so those rows must show no medal.
         */
        rows.forEachIndexed { i, r ->
            assertEquals(medals.getOrNull(i), r.medal)
            assertEquals(Color.parseColor(if (r.name == user) "#6859EA" else "#FF185D"), r.tint)
        }
        /**
         * sortedByDescending is stable, so the lists are equal only if scores never rise down the
         * list: 30, 20, 20, 0 passes and 20, 30 fails.
         */
        assertEquals(rows.sortedByDescending { it.score }, rows)
        return rows.map { it.name }
    }

    @Test
    fun friendsRankingShowsTheUserAndFriends() {
        val main = Host.start("alice", 1).get()
        drawerItem(main, R.id.item_classement_amis)
        // Compared as sets, since ranking already checks the order.
        assertEquals(setOf("alice", "bob"), ranking(main, "alice").toSet())
    }

    @Test
    fun top50ShowsEveryPlayerAndBackReturnsHome() {
        val (pseudo, id) = newUser("0")   // score 0: ranked after the three stored players
        val main = Host.start(pseudo, id).get()
        drawerItem(main, R.id.item_top_50)
        val names = ranking(main, pseudo)
        assertTrue(names.containsAll(listOf("alice", "bob", "chjara", pseudo)))
        // The back button of the ranking screen returns to the home fragment.
        current(main).requireView().findViewById<Button>(R.id.button_toolbar_back).performClick()
        assertTrue(current(main) is AccueilFragment)
    }

    private fun addFriend(main: MainActivity, pseudo: String) {
        val view = current(main).requireView()
        view.findViewById<EditText>(R.id.et_pseudo_ami).setText(pseudo)
        view.findViewById<Button>(R.id.bt_ajout_ami).performClick()
    }

    /** The friends screen's rows: pseudo, state text, accept button shown. */
    private fun amis(main: MainActivity, count: Int) =
        rows(current(main).requireView().findViewById(R.id.list_ami), count) {
            Triple(it.itemView.findViewById<TextView>(R.id.tv_pseudo_ami).text.toString(),
                it.itemView.findViewById<TextView>(R.id.tv_etat_ami).text.toString(),
                it.itemView.findViewById<View>(R.id.bt_accepter_ami).visibility == View.VISIBLE)
        }

    @Test
    fun friendsAreAddedByPseudoSortedAndAcceptedByTheOther() {
        val (y, idY) = newUser("y")
        val (x, _) = newUser("x")
        val (me, idMe) = newUser("m")
        val main = Host.start(me, idMe).get()
        drawerItem(main, R.id.item_mes_amis)
        addFriend(main, y)
        // Waits for the first request to be answered before the second is sent.
        Host.waitUntil("request sent") { ShadowToast.getTextOfLatestToast() == "Demande envoyée" }
        addFriend(main, x)
        // x comes first although y was added first, so the list is sorted, not kept in sending
        // order. Both rows are pending requests sent by me, so neither has an accept button.
        assertEquals(listOf(Triple(x, "En attente", false), Triple(y, "En attente", false)), amis(main, 2))
        current(main).requireView().findViewById<Button>(R.id.button_toolbar_back).performClick()
        assertTrue(current(main) is AccueilFragment)

        // A second activity in the same process, now stored as y, sees the same request from the
        // receiving side.
        val other = Host.start(y, idY).get()
        drawerItem(other, R.id.item_mes_amis)
        val list = current(other).requireView().findViewById<RecyclerView>(R.id.list_ami)
        assertEquals(listOf(Triple(me, "", true)), amis(other, 1))
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.bt_accepter_ami).performClick()
        // After accepting, the reload shows the row with neither state text nor button.
        Host.waitUntil("accepted") { amis(other, 1) == listOf(Triple(me, "", false)) }
    }

    @Test
    fun addingAnUnknownPseudoSaysSo() {
        val main = Host.start("chjara", 3).get()
        drawerItem(main, R.id.item_mes_amis)
        assertTrue(current(main) is AmiFragment)
        addFriend(main, freshPseudo("inconnu"))
        // The only thing checked is the toast from updateAmi's failure branch for ajoutAmi.
        Host.waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Pseudo inconnu" }
    }

    @Test
    fun legalPagesLoadTheirPageAndBackReturnsHome() {
        val main = Host.start("alice", 1).get()
        for ((item, page) in listOf(R.id.item_mention to "mention.html", R.id.item_politique to "politique.html")) {
            drawerItem(main, item)
            val web = current(main).requireView().findViewById<WebView>(R.id.webView)
            // The page URL is checked as the WebView loaded it, with its original host, not as the
            // server setting would rewrite it.
            assertEquals("https://quiz-server.example/$page", shadowOf(web).lastLoadedUrl)
            // On each pass of the loop, system back through the dispatcher must leave the page and
            // return home.
            main.onBackPressedDispatcher.onBackPressed()
            assertTrue(current(main) is AccueilFragment)
        }
    }
}
