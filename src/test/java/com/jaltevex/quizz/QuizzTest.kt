/*
 * Drives the quiz feature under Robolectric the way a user would: from the home screen through the
 * category and level lists into QuizzActivity, or by starting QuizzActivity directly with a
 * question fetched from the server. The tests cover answer tints and disabling, the explanation
 * screen, the timer, slot visibility, level reset, server failures, and screens closed while
 * requests are still running. Accounts and server data come from Comptes, and activity start,
 * waiting and result hand-back come from Host. After every click that navigates, the main looper
 * is idled so that fragment transactions and posted work finish before the next lookup.
 */
package com.jaltevex.quizz

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import com.jaltevex.duel.Comptes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Tint expected on the right answer once a question is answered. The hex literal is a Long in
 * Kotlin, and toInt keeps its ARGB bits as the signed Int that defaultColor returns.
 */
private const val VERT = 0xFF34C759.toInt()
/**
 * Tint expected on every other slot after an answer, except a wrongly chosen slot, which keeps the
 * tint it had before the click.
 */
private const val ROSE = 0xFFFAA5B0.toInt()

@RunWith(RobolectricTestRunner::class)
class QuizzTest {
    // Answer slots in display order; index i here pairs with index i in images, so each tint or
    // visibility list reads slot 1 to slot 4.
    private val boutons = listOf(R.id.bt_quizz_reponse_1, R.id.bt_quizz_reponse_2, R.id.bt_quizz_reponse_3, R.id.bt_quizz_reponse_4)
    // Image slots used by image questions, which show these instead of the text buttons.
    private val images = listOf(R.id.ib_quizz_reponse_1, R.id.ib_quizz_reponse_2, R.id.ib_quizz_reponse_3, R.id.ib_quizz_reponse_4)

    // Runs every task queued on the main looper, so committed fragment transactions and posted
    // callbacks have finished before the next lookup.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The visible screen is the first child of the primary navigation fragment. The !! and [0]
    // throw if no navigation host or no child exists, so callers must already be on a screen.
    private fun courant(main: FragmentActivity): Fragment =
        main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]

    // Returns the row button whose text equals texte. It waits until the adapter has items, then
    // measures and lays out the list at its current size so that findViewHolderForAdapterPosition
    // finds a bound holder for every position. A position without a holder fails on !!, and if no
    // row matches, first throws.
    private fun bouton(main: MainActivity, liste: Int, texte: String): Button {
        val list = courant(main).requireView().findViewById<RecyclerView>(liste)
        Host.waitUntil(texte) { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<Button>(R.id.bt_quizz2) }
            .first { it.text == texte }
    }

    // Idling after the click lets the navigation it triggers complete before the next helper looks
    // up courant.
    private fun choisir(main: MainActivity, liste: Int, texte: String) {
        bouton(main, liste, texte).performClick()
        idle()
    }

    /** Home -> Quizz -> category -> level, as a user taps it. */
    private fun niveau(main: MainActivity, categorie: String, niveau: String) {
        // bt_quizz is looked up on the activity, because the home screen is shown inside it.
        main.findViewById<Button>(R.id.bt_quizz).performClick(); idle()
        choisir(main, R.id.list_categorie_quizz, categorie)
        choisir(main, R.id.list_niveau_quizz, niveau)
    }

    // Waits until MainActivity has started an activity for result, then hands it to Host.next to
    // get the QuizzActivity it launched.
    private fun question(main: MainActivity): QuizzActivity {
        Host.waitUntil("QuizzActivity") { shadowOf(main).peekNextStartedActivityForResult() != null }
        return Host.next(main, QuizzActivity::class.java).get()
    }

    // Sends the level query for this user and parses the reply as QuestionQuizz objects. The same
    // call builds start intents and, in the tests, reads back each question's stored resultat.
    private fun niveauServeur(user: Int, categorie: String, niveau: String): Array<QuestionQuizz> = Gson().fromJson(
        Comptes.post("/getAllFull.php", "table" to "question", "thematique" to categorie, "niveau" to niveau, "langue" to "fr", "id_user" to user),
        Array<QuestionQuizz>::class.java)

    /** QuizzActivity on question [id] of the level, as MainActivity starts it, for a user stored in the prefs. */
    private fun quizz(user: Int, categorie: String, niveau: String, id: Int): QuizzActivity = lancer(user, categorie, niveau, id).get()

    // Writes id_user with commit, not apply, so the value is on disk before the activity is
    // created. The question is fetched before the start, and first throws if id is not in that
    // level. The controller is returned so a test can drive pause, stop and destroy itself.
    private fun lancer(user: Int, categorie: String, niveau: String, id: Int): ActivityController<QuizzActivity> {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("default", 0).edit().putInt("id_user", user).commit()
        Host.serverOn()
        val intent = Intent(ApplicationProvider.getApplicationContext(), QuizzActivity::class.java)
            .putExtra("question", niveauServeur(user, categorie, niveau).first { it.id == id })
        return Robolectric.buildActivity(QuizzActivity::class.java, intent).setup()
    }

    // Gives null for a view with no tint list; only the default colour is compared, never
    // state-specific colours.
    private fun teinte(v: View) = v.backgroundTintList?.defaultColor

    @Test
    fun twoAnswersWithTheirExplanationsThenTheListShowsTheScore() {
        val (pseudo, id) = Comptes.nouveau("quizz")
        val main = Host.start(pseudo, id).get()
        niveau(main, "Histoire", "Niveau 1")
        for (reponse in listOf("1725", "Non")) {   // q1 right, q2 wrong
            val q = question(main)
            boutons.map { q.findViewById<Button>(it) }.first { it.text == reponse }.performClick()
            q.findViewById<Button>(R.id.bt_quizz_explication).performClick(); idle()
            val question = q.intent.getParcelableExtra<QuestionQuizz>("question")!!
            // The three explanation views must show the question's reponse, explication and
            // sources verbatim, in that order.
            assertEquals(listOf(question.reponse, question.explication, question.sources),
                listOf(R.id.bt_quizz_explication_reponse, R.id.tv_quizz_explication, R.id.tv_quizz_explication_sources).map { q.findViewById<TextView>(it).text.toString() })
            // The cast needs Spanned text; the link URLs must equal question.liens in the same
            // order.
            val liens = q.findViewById<TextView>(R.id.tv_quizz_explication_plus).text as Spanned
            assertEquals(question.liens.map { it.url }, liens.getSpans(0, liens.length, URLSpan::class.java).map { it.url })
            q.findViewById<Button>(R.id.bt_quizz_explication_continuer).performClick()
            Host.returnResult(q, main)
            // bt_question_suivante is only touched after the returned result has reloaded the
            // level list.
            Host.waitUntil("liste rechargée") { courant(main).requireView().findViewById<RecyclerView>(R.id.list_niveau_quizz).adapter!!.itemCount > 0 }
            if (reponse == "1725") courant(main).requireView().findViewById<Button>(R.id.bt_question_suivante).performClick()
        }
        val score = courant(main).requireView().findViewById<TextView>(R.id.tv_titre_score_quizz)
        Host.waitUntil("score") { score.text.contains("/ 2") }
        // One right out of two gives "1 / 2 (50 %)".
        assertEquals("Score : 1 / 2 (50 %)", score.text.toString())
    }

    @Test
    fun rightAndWrongAnswerColoursAndStoredResult() {
        val (_, user) = Comptes.nouveau("couleurs")
        // q1 "1725" (2nd proposition) answered right: right green, all others pink, all disabled
        var q = quizz(user, "Histoire", "Niveau 1", 1)
        val explication = q.findViewById<Button>(R.id.bt_quizz_explication)
        // The explanation button stays invisible until an answer is given.
        assertEquals(View.INVISIBLE, explication.visibility)
        q.findViewById<Button>(R.id.bt_quizz_reponse_2).performClick()
        assertEquals(listOf(ROSE, VERT, ROSE, ROSE), boutons.map { teinte(q.findViewById(it)) })
        // All eight slots are disabled after an answer, including the image slots that a text
        // question does not show.
        assertTrue((boutons + images).none { q.findViewById<View>(it).isEnabled })
        assertEquals(View.VISIBLE, explication.visibility)
        // q4 "1981" (3rd) answered with the 1st: right green, the chosen one keeps its tint, the others pink
        q = quizz(user, "Histoire", "Niveau 2", 4)
        // Read before the click, because the wrongly chosen slot keeps this tint instead of
        // turning ROSE.
        val avant = teinte(q.findViewById(R.id.bt_quizz_reponse_1))
        q.findViewById<Button>(R.id.bt_quizz_reponse_1).performClick()
        assertEquals(listOf(avant, ROSE, VERT, ROSE), boutons.map { teinte(q.findViewById(it)) })
        // The stored result is 1 for the right answer and 0 for the wrong one, read back from the
        // server lists.
        Host.waitUntil("résultats enregistrés") {
            niveauServeur(user, "Histoire", "Niveau 1").first { it.id == 1 }.resultat == 1 &&
                niveauServeur(user, "Histoire", "Niveau 2").first { it.id == 4 }.resultat == 0
        }
    }

    @Test
    fun imageQuestionShowsTheServerImagesAndTheAnswerImage() {
        val (_, user) = Comptes.nouveau("image")
        val q = quizz(user, "Nature", "Niveau 1", 7)   // 4 images, "Jaune" = 4.png (yellow)
        // An image question hides all four text buttons and shows all four image slots.
        assertTrue(boutons.all { q.findViewById<View>(it).visibility == View.INVISIBLE })
        assertTrue(images.all { q.findViewById<View>(it).visibility == View.VISIBLE })
        val ib = images.map { q.findViewById<ImageButton>(it) }
        Host.waitUntil("images") { ib.all { it.drawable is BitmapDrawable } }
        // The pixel at (48, 48) is masked with 0xFFFFFF to drop alpha, and each slot's colour is
        // compared with the image that slot should hold.
        assertEquals(listOf(0xE53935, 0x43A047, 0x1E88E5, 0xFDD835),
            ib.map { (it.drawable as BitmapDrawable).bitmap.getPixel(48, 48) and 0xFFFFFF })
        // The fourth slot is the right one here, so VERT appears only at index 3.
        ib[3].performClick()
        assertEquals(listOf(ROSE, ROSE, ROSE, VERT), ib.map { teinte(it) })
        q.findViewById<Button>(R.id.bt_quizz_explication).performClick(); idle()
        val reponse = q.findViewById<ImageButton>(R.id.ib_quizz_explication_reponse)
        // On the explanation screen of an image question, the text answer is hidden and the answer
        // image is shown instead.
        assertEquals(View.INVISIBLE, q.findViewById<View>(R.id.bt_quizz_explication_reponse).visibility)
        assertEquals(View.VISIBLE, reponse.visibility)
        Host.waitUntil("image de la réponse") { reponse.drawable is BitmapDrawable }
        assertEquals(0xFDD835, (reponse.drawable as BitmapDrawable).bitmap.getPixel(48, 48) and 0xFFFFFF)
    }

    @Test
    fun nbPropositionHidesSlotsThreeAndFour() {
        val (_, user) = Comptes.nouveau("slots")
        fun visibles(q: QuizzActivity, ids: List<Int>) = ids.map { q.findViewById<View>(it).visibility == View.VISIBLE }
        // Questions 2 and 3 have two and three propositions, so the slots after that count are
        // hidden. The image question 12 shows two image slots and no text buttons.
        var q = quizz(user, "Histoire", "Niveau 1", 2)   // texte, 2
        assertEquals(listOf(true, true, false, false), visibles(q, boutons))
        q = quizz(user, "Histoire", "Niveau 1", 3)       // texte, 3
        assertEquals(listOf(true, true, true, false), visibles(q, boutons))
        q = quizz(user, "Nature", "Niveau 2", 12)        // image, 2
        assertEquals(listOf(true, true, false, false), visibles(q, images))
        assertEquals(listOf(false, false, false, false), visibles(q, boutons))
    }

    @Test
    fun timerEndShowsTheExplanationButton() {
        val (_, user) = Comptes.nouveau("minuteur")
        val q = quizz(user, "Histoire", "Niveau 1", 1)
        val explication = q.findViewById<Button>(R.id.bt_quizz_explication)
        // 29 s of looper time leaves the question open with its buttons enabled; 1.1 s more, 30.1
        // s in all, shows the explanation button. The time limit therefore falls between these two
        // marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals(View.INVISIBLE, explication.visibility)
        assertTrue(boutons.all { q.findViewById<View>(it).isEnabled })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(View.VISIBLE, explication.visibility)
    }

    @Test
    fun allAnsweredOffersTheResetThenThemeAndBackButtonsGoBack() {
        val (pseudo, user) = Comptes.nouveau("raz")
        // resultat is q % 2, which gives 0, 1, 0 for questions 4, 5 and 6: one right out of three,
        // shown as "1 / 3 (33 %)".
        for (q in listOf(4, 5, 6)) Comptes.post("/updateApp.php", "action" to "updateResultatSolo", "id_question" to q, "id_user" to user, "resultat" to q % 2)
        val main = Host.start(pseudo, user).get()
        niveau(main, "Histoire", "Niveau 2")
        val vue = courant(main).requireView()
        val bouton = vue.findViewById<Button>(R.id.bt_question_suivante)
        Host.waitUntil("liste") { bouton.text == "Remettre à zéro" }
        assertEquals("Score : 1 / 3 (33 %)", vue.findViewById<TextView>(R.id.tv_titre_score_quizz).text.toString())
        // With every question answered, no question activity is started; the next-question button
        // offers the reset instead.
        assertEquals(null, shadowOf(main).peekNextStartedActivityForResult())
        bouton.performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // razLevel, then the reloaded list has nothing answered: the first question opens at once
        val q = question(main)
        // After the reset is confirmed, nothing is answered, so the level's first question, id 4,
        // opens at once, and every stored resultat is back to null.
        assertEquals(4, q.intent.getParcelableExtra<QuestionQuizz>("question")!!.id)
        assertTrue(niveauServeur(user, "Histoire", "Niveau 2").all { it.resultat == null })
        // The theme button leads to the category list, and the toolbar back button leads from
        // there to home.
        vue.findViewById<Button>(R.id.bt_changer_theme).performClick(); idle()
        assertTrue(courant(main) is CategorieQuizzFragment)
        courant(main).requireView().findViewById<Button>(R.id.button_toolbar_back).performClick(); idle()
        assertTrue(courant(main) is AccueilFragment)
    }

    @Test
    fun aFailedOrMalformedAnswerIsTakenAsAFailure() {
        val (pseudo, user) = Comptes.nouveau("panne")
        val q = quizz(user, "Histoire", "Niveau 1", 1)
        // Requests now go to "/absent"; the answer click must leave no null entry in Host.errors
        // for "quizzActivity".
        Host.serverOn("/absent")
        q.findViewById<Button>(R.id.bt_quizz_reponse_2).performClick()
        assertFalse(null in Host.errors("quizzActivity"))
        // An HTML page instead of JSON: the reset says it failed, and the categories stay empty.
        for (id in listOf(4, 5, 6)) Comptes.post("/updateApp.php", "action" to "updateResultatSolo", "id_question" to id, "id_user" to user, "resultat" to 1)
        val main = Host.start(pseudo, user).get()
        niveau(main, "Histoire", "Niveau 2")
        val vue = courant(main).requireView()
        val bouton = vue.findViewById<Button>(R.id.bt_question_suivante)
        Host.waitUntil("liste") { bouton.text == "Remettre à zéro" }
        // Served "/mention.html" from here on, the reset gets a page that is not JSON: a toast
        // starting "Un problème est survenu" appears, and the category list opened afterwards has
        // zero items.
        Host.serverOn("/mention.html")
        bouton.performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.waitUntil("échec") { ShadowToast.getTextOfLatestToast()?.startsWith("Un problème est survenu") == true }
        Host.answered { vue.findViewById<Button>(R.id.bt_changer_theme).performClick(); idle() }
        assertEquals(0, courant(main).requireView().findViewById<RecyclerView>(R.id.list_categorie_quizz).adapter!!.itemCount)
    }

    @Test
    fun leavingAScreenBeforeItsAnswerCrashesNothing() {
        val (pseudo, user) = Comptes.nouveau("quitte")
        // An image question left before its images come (Picasso hands them over 200 ms later).
        val controller = lancer(user, "Nature", "Niveau 2", 10)
        val question = courant(controller.get())
        val ib = images.map { controller.get().findViewById<ImageButton>(it) }.filter { it.visibility == View.VISIBLE }   // 3
        controller.pause().stop().destroy()
        Host.waitUntil("images") { ib.all { it.drawable is BitmapDrawable } }
        assertFalse(question.isAdded)
        val main = Host.start(pseudo, user).get()
        val fm = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        // Taps the toolbar back button and runs pending transactions at once, so the screen is
        // gone before the next request answers.
        fun retour() = courant(main).requireView().findViewById<Button>(R.id.button_toolbar_back).performClick().also { fm.executePendingTransactions() }
        // The question list answers once the user is back on the levels.
        main.findViewById<Button>(R.id.bt_quizz).performClick(); idle()
        choisir(main, R.id.list_categorie_quizz, "Histoire")
        val niveau1 = bouton(main, R.id.list_niveau_quizz, "Niveau 1")
        // The level is opened and then left inside Host.answered, so its question list answers
        // after the return to the levels.
        Host.answered { niveau1.performClick(); fm.executePendingTransactions(); retour() }
        // The levels, then the categories, fail once their screen has gone.
        retour(); idle()
        var silence = Host.serverSilent()
        // silence is closed only after retour, so the category request, and later the home-to-quiz
        // request, ends after its screen has been left.
        Host.answered { bouton(main, R.id.list_categorie_quizz, "Histoire").performClick(); idle(); retour(); silence.close() }
        retour(); idle()
        silence = Host.serverSilent()
        Host.answered { main.findViewById<Button>(R.id.bt_quizz).performClick(); idle(); retour(); silence.close() }
        // After all the returns, the app is back on home with nothing crashed.
        assertTrue(courant(main) is AccueilFragment)
    }
}
