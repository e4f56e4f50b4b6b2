/*
 * Plays duels end to end under Robolectric. Two fresh friends come from Comptes, then the flow
 * runs through the home screen's Duel list, the category screen, DuelActivity answering four
 * questions, and both players' score history. Helpers reach the fragment shown inside an
 * activity's navigation host (courant, vue), lay out RecyclerViews so their rows exist (lignes),
 * and answer or continue the shown question using that fragment's arguments. Further tests cover
 * answer colours and the timer, restoring after process death, server failures logged with a
 * reason, and server answers that arrive after their screen has gone.
 */
package com.jaltevex.duel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.jaltevex.AccueilFragment
import com.jaltevex.Host
import com.jaltevex.MainActivity
import com.jaltevex.R
import com.jaltevex.classe.QuestionQuizz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * This is the tint expected on the right answer and on the history icons for right answers.
 */
private const val VERT = 0xFF34C759.toInt()
/**
 * This is the tint expected on wrong answers that were not chosen.
 */
private const val VIOLET = 0xFF8C83F0.toInt()

@RunWith(RobolectricTestRunner::class)
class DuelTest {
    // The four answer buttons in screen order. A question may show fewer of them, so callers
    // filter on VISIBLE.
    private val boutons = listOf(R.id.bt_quizz_reponse_1, R.id.bt_quizz_reponse_2, R.id.bt_quizz_reponse_3, R.id.bt_quizz_reponse_4)

    // Runs everything queued on the main looper, so clicks that navigate or post work take effect
    // before the next check.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The shown screen is the first fragment inside the primary navigation fragment, and the !!
    // fails the test when there is none.
    private fun courant(a: FragmentActivity): Fragment =
        a.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]

    private fun vue(a: FragmentActivity) = courant(a).requireView()

    // Waits until the adapter holds at least n items, then measures and lays out the list at its
    // current size so a view holder exists for every position. The !! fails the test if a row was
    // not laid out.
    private fun lignes(a: FragmentActivity, liste: Int, n: Int = 1): List<View> {
        val list = vue(a).findViewById<RecyclerView>(liste)
        Host.waitUntil("liste") { (list.adapter?.itemCount ?: 0) >= n }
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    // The label of the first duel row's action button, which the tests read as the state of the
    // duel.
    private fun etat(a: FragmentActivity) = lignes(a, R.id.list_duel)[0].findViewById<Button>(R.id.bt_duel_action).text.toString()

    /** Home -> Duel: the list of friends. */
    private fun duels(pseudo: String, id: Int): MainActivity {
        val main = Host.start(pseudo, id).get()
        // The idle lets the Duel screen's fragment come up before the caller looks at it.
        main.findViewById<Button>(R.id.bt_duel).performClick(); idle()
        return main
    }

    // The question at question_index in the questions argument of the fragment currently shown.
    private fun question(duel: DuelActivity) = courant(duel).requireArguments().let {
        (it.getParcelableArray("questions")!![it.getInt("question_index")] as QuestionQuizz)
    }

    /** Answers the shown question (right or wrong) and returns the chosen button. */
    private fun repondre(duel: DuelActivity, juste: Boolean): Button {
        val q = question(duel)
        // Clicks the first visible button whose text equals the answer when juste is true, or
        // differs from it when juste is false.
        return boutons.map { vue(duel).findViewById<Button>(it) }
            .first { it.visibility == View.VISIBLE && (it.text == q.reponse) == juste }.also { it.performClick() }
    }

    /** The explanation, with a link for each of the question's, then the next question. */
    private fun continuer(duel: DuelActivity) {
        val q = question(duel)
        vue(duel).findViewById<Button>(R.id.bt_quizz_explication).performClick(); idle()
        val liens = vue(duel).findViewById<TextView>(R.id.tv_quizz_explication_plus).text
        // The explanation's URLSpans must match the question's links in order. Text that is not
        // Spanned counts as having no links, so a question without links compares two empty lists.
        assertEquals(q.liens.map { it.url }, (liens as? Spanned)?.getSpans(0, liens.length, URLSpan::class.java)?.map { it.url } ?: emptyList<String>())
        vue(duel).findViewById<Button>(R.id.bt_quizz_explication_continuer).performClick(); idle()
    }

    /** DuelActivity on a new Histoire round of [a] against [b] (questions 1 to 4), as MainActivity starts it. */
    private fun partie(a: Pair<String, Int>, b: Pair<String, Int>): DuelActivity {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Stores user a's id in the preferences, so the duel is played as a.
        context.getSharedPreferences("default", 0).edit().putInt("id_user", a.second).commit()
        Host.serverOn()
        // The createDuel body is the JSON array of the round's questions, parsed into
        // QuestionQuizz.
        val questions = Gson().fromJson(Comptes.post("/getAllFull.php", "table" to "createDuel", "id_user" to a.second,
            "pseudo" to b.first, "langue" to "fr", "categorie" to "Histoire"), Array<QuestionQuizz>::class.java)
        val intent = Intent(context, DuelActivity::class.java).putExtra("questions", questions).putExtra("question_index", 0).putExtra("pseudo", b.first)
        return Robolectric.buildActivity(DuelActivity::class.java, intent).setup().get()
    }

    /** DuelActivity started from MainActivity: plays the 4 questions, the first [justes] right, and hands the result back. */
    private fun jouer(main: MainActivity, justes: Int) {
        // Request code 103 identifies the DuelActivity start within MainActivity's queue of
        // started activities.
        Host.waitUntil("DuelActivity") { shadowOf(main).peekNextStartedActivityForResult()?.requestCode == 103 }
        val duel = Host.next(main, DuelActivity::class.java).get()
        // With justes = 3, questions 0, 1 and 2 are answered right and question 3 wrong.
        for (i in 0..3) { repondre(duel, i < justes); continuer(duel) }
        // DuelActivity finishes once it has sent the score.
        Host.waitUntil("score envoyé") { duel.isFinishing }
        Host.returnResult(duel, main)
    }

    /** Greens per row of a history list: the first icons green, the others red. */
    private fun verts(main: MainActivity, liste: Int, n: Int) = lignes(main, liste, n).map { ligne ->
        val c = listOf(R.id.iv_reponse_1_histo, R.id.iv_reponse_2_histo, R.id.iv_reponse_3_histo, R.id.iv_reponse_4_histo)
            .map { ImageViewCompat.getImageTintList(ligne.findViewById<ImageView>(it))!!.defaultColor }
        // Counts the green icons and asserts that they all come first and the rest are red: a
        // score of 3 must read green, green, green, red.
        val v = c.count { it == VERT }
        assertEquals(List(v) { VERT } + List(4 - v) { Color.RED }, c)
        v
    }

    @Test
    fun aDuelPlayedByBothFriendsThenTheirHistory() {
        val (a, b) = Comptes.amis()
        val mainA = duels(a.first, a.second)
        // A new friendship shows "Nouvelle partie" on the first row.
        assertEquals("Nouvelle partie", etat(mainA))
        lignes(mainA, R.id.list_duel)[0].findViewById<Button>(R.id.bt_duel_action).performClick()
        val cat = Host.next(mainA, CategorieDuelActivity::class.java).get()
        lignes(cat, R.id.list_categorie_duel)[0].findViewById<Button>(R.id.bt_quizz2).performClick()   // Histoire
        Host.returnResult(cat, mainA)
        jouer(mainA, 3)
        // After user a has played, the row waits for user b.
        Host.waitUntil("attente") { etat(mainA) == "En attente" }

        val mainB = duels(b.first, b.second)
        // User b sees the round to play, and clicking it goes straight to DuelActivity with no
        // category choice.
        assertEquals("Jouer", etat(mainB))
        lignes(mainB, R.id.list_duel)[0].findViewById<Button>(R.id.bt_duel_action).performClick()
        jouer(mainB, 1)
        Host.waitUntil("nouvelle partie") { etat(mainB) == "Nouvelle partie" }
        val ligne = lignes(mainB, R.id.list_duel)[0]
        // User b, with 1 right answer, against user a, with 3: the row shows 0 for b and 1 for a.
        assertEquals(listOf("0", "1"), listOf(R.id.tv_duel_score_moi, R.id.tv_duel_score_adversaire).map { ligne.findViewById<TextView>(it).text.toString() })
        ligne.findViewById<Button>(R.id.bt_duel_historique).performClick(); idle()
        assertEquals(listOf(b.first, a.first), listOf(R.id.tv_pseudo_moi, R.id.tv_pseudo_adversaire).map { vue(mainB).findViewById<TextView>(it).text.toString() })
        assertEquals(listOf(1), verts(mainB, R.id.rv_histo_moi, 1))
        assertEquals(listOf(3), verts(mainB, R.id.rv_histo_adversaire, 1))
        // User a's list shows the round as finished as well.
        assertEquals("Nouvelle partie", etat(duels(a.first, a.second)))
    }

    @Test
    fun answerColoursAndTheScoreSentAfterTheFourthQuestion() {
        val (a, b) = Comptes.amis()
        val duel = partie(a, b)
        // 1st right, 2nd wrong, 3rd left to the timer, 4th right: score 2
        for ((i, juste) in listOf(true, false, null, true).withIndex()) {
            val q = question(duel)
            val explication = vue(duel).findViewById<Button>(R.id.bt_quizz_explication)
            assertEquals(View.INVISIBLE, explication.visibility)
            if (juste == null) {
                // Idling 30 seconds lets the question's timer run out, and a question that was
                // never answered keeps a null resultat.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
                assertEquals(null, q.resultat)
            } else {
                // The first button's tint before the click is what the chosen wrong answer must
                // still show afterwards.
                val avant = vue(duel).findViewById<Button>(R.id.bt_quizz_reponse_1).backgroundTintList?.defaultColor
                val choisi = repondre(duel, juste)
                // Expected tints: VERT on the right answer, the earlier tint on a chosen wrong
                // answer, and VIOLET on the others. A right choice takes the first branch and so
                // is VERT.
                val attendu = boutons.map { vue(duel).findViewById<Button>(it) }
                    .map { if (it.text == q.reponse) VERT else if (it == choisi) avant else VIOLET }
                assertEquals(attendu, boutons.map { vue(duel).findViewById<Button>(it).backgroundTintList?.defaultColor })
                // Once an answer is given, every button is disabled.
                assertTrue(boutons.none { vue(duel).findViewById<Button>(it).isEnabled })
                assertEquals(if (juste) 1 else 0, q.resultat)
            }
            assertEquals(View.VISIBLE, explication.visibility)
            assertFalse(duel.isFinishing)
            continuer(duel)
        }
        Host.waitUntil("score envoyé") { duel.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(duel).resultCode)
        // User b's score of 4 is posted directly so that the round holds both scores, while a's 2
        // came from the app.
        Comptes.post("/getAllFull.php", "table" to "updateDuelScore", "id_user" to b.second, "pseudo" to a.first, "score" to 4)
        // Seen from user a, the history puts a's 2 in score_1 and b's 4 in score_2.
        assertEquals("""[{"score_1":2,"score_2":4}]""", Comptes.post("/getAllFull.php", "table" to "historiqueDuel", "id_user" to a.second, "pseudo" to b.first))
    }

    @Test
    fun historyIconsForScoresZeroToFour() {
        val (a, b) = Comptes.amis()
        for (k in 0..4) {
            // Five rounds are posted, with user a scoring k and user b scoring 4 - k, for k from 0
            // to 4.
            Comptes.post("/getAllFull.php", "table" to "createDuel", "id_user" to a.second, "pseudo" to b.first, "langue" to "fr", "categorie" to "Nature")
            Comptes.post("/getAllFull.php", "table" to "updateDuelScore", "id_user" to a.second, "pseudo" to b.first, "score" to k)
            Comptes.post("/getAllFull.php", "table" to "updateDuelScore", "id_user" to b.second, "pseudo" to a.first, "score" to 4 - k)
        }
        val main = duels(a.first, a.second)
        lignes(main, R.id.list_duel)[0].findViewById<Button>(R.id.bt_duel_historique).performClick(); idle()
        // Both histories follow the order the rounds were played in.
        assertEquals(listOf(0, 1, 2, 3, 4), verts(main, R.id.rv_histo_moi, 5))
        assertEquals(listOf(4, 3, 2, 1, 0), verts(main, R.id.rv_histo_adversaire, 5))
        vue(main).findViewById<Button>(R.id.bt_retour_histo).performClick(); idle()
        // The back button of the history leads to DuelAccueilFragment.
        assertTrue(courant(main) is DuelAccueilFragment)
    }

    @Test
    fun theExplanationComesBackWhenTheProcessDiedOnIt() {
        val (a, b) = Comptes.amis()
        val duel = partie(a, b)
        val q = question(duel)
        repondre(duel, true)
        vue(duel).findViewById<Button>(R.id.bt_quizz_explication).performClick(); idle()
        // The activity that Host.restored returns must show the same question's explanation text.
        val back = Host.restored(duel)
        assertEquals(q.explication, vue(back).findViewById<TextView>(R.id.tv_quizz_explication).text.toString())
    }

    @Test
    fun whenTheServerFailsTheListCategoriesAndNewRoundLogWhy() {
        val (a, b) = Comptes.amis()
        val main = duels(a.first, a.second)
        val nouvelle = lignes(main, R.id.list_duel)[0].findViewById<Button>(R.id.bt_duel_action)
        // The failing path is set after the row has been read, so the list has loaded but every
        // later request fails.
        Host.serverOn("/absent")
        nouvelle.performClick()
        val cat = Host.next(main, CategorieDuelActivity::class.java).get()
        // The failure of the categories request is logged under the categoriequizzfragment tag.
        assertFalse(null in Host.errors("categoriequizzfragment"))
        // Picks a category directly, as a row click would.
        cat.onCategorieDuelSelected("Histoire", b.first)
        Host.returnResult(cat, main)
        assertFalse(null in Host.errors("mainActivity"))
        // Goes back home, then opens Duel again so that the list request also meets the failing
        // server.
        vue(main).findViewById<Button>(R.id.button_toolbar_back).performClick(); idle()
        main.findViewById<Button>(R.id.bt_duel).performClick(); idle()
        assertFalse(null in Host.errors("duelAccueilFragment"))
    }

    @Test
    fun leavingAScreenBeforeItsAnswerCrashesNothing() {
        val (a, b) = Comptes.amis()
        val main = Host.start(a.first, a.second).get()
        val fm = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        // The list of duels answers once the user is back home.
        Host.answered {
            // executePendingTransactions moves between the fragments without running the rest of
            // the main looper's queue.
            main.findViewById<Button>(R.id.bt_duel).performClick(); fm.executePendingTransactions()
            vue(main).findViewById<Button>(R.id.button_toolbar_back).performClick(); fm.executePendingTransactions()
        }
        assertTrue(courant(main) is AccueilFragment)
        // The categories of a new round fail once their screen has gone.
        val silence = Host.serverSilent()
        Host.answered {
            Robolectric.buildActivity(CategorieDuelActivity::class.java, Intent(main, CategorieDuelActivity::class.java).putExtra("pseudo", b.first))
                .setup().pause().stop().destroy()
            silence.close()
        }
    }
}
