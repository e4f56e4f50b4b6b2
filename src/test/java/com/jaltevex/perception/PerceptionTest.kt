/*
 * Walks through the perception quiz under Robolectric. It goes from the home screen's Corse en
 * Europe button to a category, answers with the seekbar and its dialog, then moves through
 * PerceptionActivity's histogram, map, scatter and results screens. Helpers reach the fragment in
 * the activity's navigation host after idling the main looper, and read charts back as data: each
 * data set's label, colour and region ids in order, an entry found by NUTS id, and a marker's text
 * for an entry. The tests check class bounds, log-scale axes, that returning to a chart adds no
 * duplicate classes, restoring at every screen, and requests that fail or answer late.
 */
package com.jaltevex.perception

import android.app.Dialog
import android.graphics.Color
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.Entry
import com.jaltevex.AccueilFragment
import com.jaltevex.Host
import com.jaltevex.MainActivity
import com.jaltevex.R
import com.jaltevex.classe.Properties
import com.jaltevex.classe.QuestionPerception
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.math.log10

@RunWith(RobolectricTestRunner::class)
class PerceptionTest {
    /** Home -> "Corse en Europe" -> the category's row -> getPerception -> the PerceptionActivity it starts. */
    private fun open(categorie: String): PerceptionActivity {
        val main = Host.start("alice", 1).get()
        // Clears the activities queued by the launch, so the next start awaited is the perception
        // screen.
        shadowOf(main).clearNextStartedActivities()
        categories(main).first { it.text == categorie }.performClick()
        // Peeking leaves the intent in the queue for Host.next to build.
        Host.waitUntil("questions") { shadowOf(main).peekNextStartedActivity() != null }
        return Host.next(main, PerceptionActivity::class.java).get()
    }

    /** Home -> "Corse en Europe": the buttons of the category rows, once they have come. */
    private fun categories(main: MainActivity): List<Button> {
        main.findViewById<Button>(R.id.bt_corse_europe).performClick()
        // Exactly two category rows are expected, and the first one is Démographie, as the failure
        // test relies on.
        Host.waitUntil("categories") { (main.findViewById<RecyclerView>(R.id.list_categorie_perception)?.adapter?.itemCount ?: 0) == 2 }
        val list = main.findViewById<RecyclerView>(R.id.list_categorie_perception)
        // measure(0, 0) gives an UNSPECIFIED size, and the layout into a 1080×1920 box gives both
        // rows a view holder.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<Button>(R.id.bt_quizz2) }
    }

    private fun shown(activity: PerceptionActivity): Fragment {
        // Idles first so that any pending navigation has completed.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]
    }

    private fun <T : android.view.View> PerceptionActivity.view(id: Int): T = shown(this).requireView().findViewById(id)

    /** Moves the seekbar, validates and accepts the dialog; returns its title and message. */
    private fun answer(activity: PerceptionActivity, progress: Int): String {
        activity.view<SeekBar>(R.id.seekbar_perception).progress = progress
        activity.view<Button>(R.id.bt_next_perception).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog title and message are joined with " | ", which is the form the tests compare.
        val text = "${dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text} | ${dialog.findViewById<TextView>(android.R.id.message)!!.text}"
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        return text
    }

    private fun questions(activity: PerceptionActivity) =
        activity.intent.getParcelableArrayExtra("questions")!!.map { it as QuestionPerception }.toTypedArray()

    /** Shows the histogram of question [index] through the app's own directions. */
    private fun histo(activity: PerceptionActivity, index: Int): BarChart {
        shown(activity)
        // Navigates with the app's generated directions from the response fragment to the
        // histogram.
        Navigation.findNavController(activity, R.id.nav_host_fragment_perception)
            .navigate(PerceptionResponseFragmentDirections.actionPerceptionResponseFragmentToPerceptionHistoFragment2(questions(activity), index))
        return activity.view(R.id.chart_perception)
    }

    /** From the histogram, the map and then the scatter of question [index], through the activity's listener. */
    private fun scatter(activity: PerceptionActivity, index: Int): ScatterChart {
        // suivantHistoClick moves to the map, and after an idle suivantCarteClick moves on to the
        // scatter.
        activity.suivantHistoClick(questions(activity), index); shown(activity)
        activity.suivantCarteClick(questions(activity), index)
        return activity.view(R.id.chart_perception)
    }

    private fun PerceptionMarkerView.text(e: Entry): String {
        // refreshContent with a null highlight fills in the marker's TextViews for entry e.
        refreshContent(e, null)
        return listOf(R.id.tv_pays, R.id.tv_region, R.id.tv_titre_valeur, R.id.tv_valeur).joinToString("|") { findViewById<TextView>(it).text.toString() }
    }

    /**
     * Each entry's data is an array whose first element is the Properties of its region.
     */
    private fun Chart<*>.entry(nuts: String): Entry =
        data.dataSets.flatMap { it.entries }.first { ((it.data as Array<*>)[0] as Properties).NUTS_ID == nuts }

    /** Each data set as "label colour: regions", in the order the chart holds them. */
    private fun Chart<*>.classes(): List<String> = data.dataSets.map { set ->
        "${set.label} ${String.format("#%06x", set.color and 0xffffff)}: " +
            set.entries.joinToString(",") { ((it.data as Array<*>)[0] as Properties).NUTS_ID!! }
    }

    @Test
    fun twoQuestionsToTheResultsListWithOneRightAndOneWrong() {
        val activity = open("Démographie")
        // The first Démographie question has five choices, so progress runs from 0 to 4.
        assertEquals(4, activity.view<SeekBar>(R.id.seekbar_perception).max)
        assertEquals("Bravo ! \uD83E\uDD29 | Félicitations ! Moins de 50 est la bonne réponse !", answer(activity, 0))
        // Accepting the dialog brings up the histogram.
        assertTrue(shown(activity) is PerceptionHistoFragment)
        activity.view<Button>(R.id.bt_next_perception).performClick()
        // The map screen loads a URL for id_question=1 in French into its WebView.
        assertEquals("https://maps.example/testMap.php?id_question=1&lang=fr",
            shadowOf(activity.view<WebView>(R.id.webview_perception)).lastLoadedUrl)
        activity.view<Button>(R.id.bt_next_perception).performClick()
        assertTrue(shown(activity) is PerceptionScatterFragment)
        activity.view<Button>(R.id.bt_next_perception).performClick()

        // The second question has six choices.
        assertEquals(5, activity.view<SeekBar>(R.id.seekbar_perception).max)
        activity.view<SeekBar>(R.id.seekbar_perception).progress = 5
        // Moving the seekbar updates the answer text before the answer is validated.
        assertEquals("Hausse de plus de 9 ‰", activity.view<TextView>(R.id.tv_reponse_perception).text.toString())
        // Progress 4 is wrong, and the dialog names the right answer.
        assertEquals("Dommage ! \uD83D\uDE13 | La bonne réponse est : Hausse de plus de 9 ‰", answer(activity, 4))
        // Three clicks go to the map, then the scatter, then the results list.
        repeat(3) { activity.view<Button>(R.id.bt_next_perception).performClick() }

        val list = activity.view<RecyclerView>(R.id.list_perception_resultat)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Densité de population", "Variation de la population"), rows.map { it.findViewById<TextView>(R.id.textView).text.toString() })
        // A right answer is tinted green and a wrong one red.
        assertEquals(listOf(Color.parseColor("#34C759"), Color.RED),
            rows.map { ImageViewCompat.getImageTintList(it.findViewById<ImageView>(R.id.imageView3))!!.defaultColor })
        activity.view<Button>(R.id.bt_quit_perception).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aValueFallsInTheClassWhoseHalfOpenBoundsHoldItInBothForms() {
        // "min-max", five classes in the theme's palette (Économie): 20.0 (ITG1) opens "20-21.2", it does not close
        // "15-20"; the top class holds its upper bound, the largest value (ES61).
        var chart = histo(open("Économie"), 0)
        assertEquals(listOf("20-21.2 #1e7260: ITG1,ES70,ES61", "15-20 #3dad94: EL43", "10-15 #50e3c2: ES53,ITG2",
            "5-10 #86edd6: FRM0,PT30,FR10,HR03,FRL0,ITI4", "0-5 #caf2e9: DE21,MT00"), chart.classes())
        assertEquals(3f, chart.xAxis.limitLines.single { it.label == "Corse" }.limit)
        // "min/max", six classes in their own palette (Démographie's second question): -5.0, 0.0 and 6.0 open their class.
        chart = histo(open("Démographie"), 1)
        assertEquals(listOf("9/30 #d62f27: FRM0,ES53,MT00", "6/9 #f08159: DE21,ES70", "3/6 #fcd39a: FR10,ES61,FRL0",
            "0/3 #cce0e3: ITI4,EL43", "-5/0 #8da5ba: ITG1,ITG2", "-20/-5 #4575b5: HR03,PT30"), chart.classes())
        assertEquals(12f, chart.xAxis.limitLines.single { it.label == "Corse" }.limit)
    }

    @Test
    fun logScaleAxisLabelsRowsAndTheMarkerText() {
        val activity = open("Démographie")
        histo(activity, 0)
        val chart = scatter(activity, 0)
        val corse = chart.entry("FRM0")
        // On the log scale an entry's x is log10 of its value, so Corse's 39 sits at about 1.59.
        assertEquals(log10(39f), corse.x, 1e-5f)
        // Classes are read on the values, not on their logarithms: 1595 (MT00, x = 3.2) is in "500-30000".
        assertEquals("500-30000 #b54902: FR10,MT00", chart.classes()[0])
        assertEquals("0-50 #f5ddcc: FRM0", chart.classes()[4])
        val x = chart.xAxis
        // Labels show 10^x with digit grouping: 2.5 gives 316 and 3.2 gives 1 585. Narrow and
        // plain no-break spaces become spaces, because the locale's group separator may be either.
        assertEquals(listOf("100", "316", "1 585"),
            listOf(2f, 2.5f, 3.2f).map { x.valueFormatter.getAxisLabel(it, x).replace('\u202F', ' ').replace('\u00A0', ' ') })
        // One row per country, from the bottom: Portugal ... Allemagne, with a spare row on top.
        val y = chart.axisLeft
        // Countries fill rows 1 to 8, and row 9 stays empty with a blank label, like row 0.
        assertEquals(9f, y.axisMaximum)
        assertEquals(listOf("", "Portugal", "France", "Allemagne", ""), listOf(0f, 1f, 5f, 8f, 9f).map { y.valueFormatter.getAxisLabel(it, y) })
        // Corse sits on France's row, 5.
        assertEquals(5f, corse.y)
        assertEquals("France|Corse|Habitants par km² : |39", (chart.marker as PerceptionMarkerView).text(corse))

        // On a linear scale the values and labels stay plain; the histogram's marker reads the bar's height.
        val eco = open("Économie")
        val bar = histo(eco, 0)
        // The histogram marker shows the bar's height with a decimal comma.
        assertEquals("France|Corse|Taux de chômage (%) : |7,2", (bar.marker as PerceptionMarkerView).text(bar.entry("FRM0")))
        val lin = scatter(eco, 0)
        // On a linear scale the scatter's classes match the histogram's.
        assertEquals("20-21.2 #1e7260: ITG1,ES70,ES61", lin.classes()[0])
        assertEquals("10", lin.xAxis.valueFormatter.getAxisLabel(10f, lin.xAxis))
        assertEquals("Italie|Sicilia|Taux de chômage (%) : |20", (lin.marker as PerceptionMarkerView).text(lin.entry("ITG1")))
    }

    @Test
    fun comingBackToAChartShowsEachClassOnce() {
        val activity = open("Économie")
        answer(activity, 0)
        val histo = activity.view<BarChart>(R.id.chart_perception).classes()
        activity.view<Button>(R.id.bt_next_perception).performClick(); shown(activity)
        // Going back to the chart must rebuild it with the same classes, without adding a second
        // copy of each data set.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(histo, activity.view<BarChart>(R.id.chart_perception).classes())
        // Two clicks lead from the map to the scatter.
        repeat(2) { activity.view<Button>(R.id.bt_next_perception).performClick() }
        val scatter = activity.view<ScatterChart>(R.id.chart_perception).classes()
        activity.view<Button>(R.id.bt_next_perception).performClick(); shown(activity)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(scatter, activity.view<ScatterChart>(R.id.chart_perception).classes())
    }

    @Test
    fun everyScreenComesBackWhenTheProcessDiedOnIt() {
        var activity = open("Économie")
        val ecrans = ArrayList<Class<*>>()
        // Each screen is restored, checked, recorded and then left, until the results screen has
        // been recorded.
        while (ecrans.lastOrNull() != PerceptionResultatFragment::class.java) {
            val avant = shown(activity).javaClass
            activity = Host.restored(activity)
            assertEquals(avant, shown(activity).javaClass)
            ecrans += avant
            // The response screen is left by answering with progress 1, and every other screen
            // except the results by its next button.
            if (avant == PerceptionResponseFragment::class.java) answer(activity, 1)
            else if (avant != PerceptionResultatFragment::class.java) activity.view<Button>(R.id.bt_next_perception).performClick()
        }
        assertEquals(listOf(PerceptionResponseFragment::class.java, PerceptionHistoFragment::class.java, PerceptionCarteFragment::class.java,
            PerceptionScatterFragment::class.java, PerceptionResultatFragment::class.java), ecrans)
        val list = activity.view<RecyclerView>(R.id.list_perception_resultat)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val ligne = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Progress 1 answered the only question right, so the first row is green.
        assertEquals(Color.parseColor("#34C759"), ImageViewCompat.getImageTintList(ligne.findViewById<ImageView>(R.id.imageView3))!!.defaultColor)
    }

    @Test
    fun failedRequestsLogWhyAndLeavingBeforeTheAnswerCrashesNothing() {
        val main = Host.start("alice", 1).get()
        val demographie = categories(main)[0]
        // The rows have already loaded, so only the requests that follow fail.
        Host.serverOn("/absent")
        demographie.performClick()
        // The failed Démographie request is logged with its reason under mainActivity.
        assertFalse(null in Host.errors("mainActivity"))
        main.onBackPressedDispatcher.onBackPressed(); shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<Button>(R.id.bt_corse_europe).performClick()
        // Reopening Corse en Europe makes the categories request fail, and that failure is logged
        // under categoriequizzfragment.
        assertFalse(null in Host.errors("categoriequizzfragment"))
        main.onBackPressedDispatcher.onBackPressed(); shadowOf(Looper.getMainLooper()).idle()
        // The categories screen is left before the held answer is let through by close.
        val silence = Host.serverSilent()
        Host.answered {
            main.findViewById<Button>(R.id.bt_corse_europe).performClick(); shadowOf(Looper.getMainLooper()).idle()
            main.onBackPressedDispatcher.onBackPressed(); shadowOf(Looper.getMainLooper()).idle()
            silence.close()
        }
        // The app ends up back on the home screen.
        assertTrue(main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0] is AccueilFragment)
    }
}
