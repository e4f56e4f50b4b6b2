/*
 * Drives the monetary-policy simulation under Robolectric: the explanation screen with its
 * clickable terms, and the game screen, where the slider sets a rate and the validate button plays
 * one year. Each year adds points to the inflation, GDP and rate charts and updates the total
 * penalty. A game ends after twenty years or earlier; a shock dialog appears in year 7, and a
 * grade text is chosen from the penalty. main is set by each test through Host.start, and every
 * view lookup goes through shown(), which idles the looper first, so it always reads the current
 * screen.
 */
package com.jaltevex.simulation

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.jaltevex.AccueilFragment
import com.jaltevex.Host
import com.jaltevex.MainActivity
import com.jaltevex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class SimulationTest {
    /**
     * Set at the start of each test; reading it earlier throws.
     */
    private lateinit var main: MainActivity

    private fun shown(): Fragment {
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]
    }

    /**
     * Finds the view again on each call, and because shown() idles, every lookup also runs pending
     * looper tasks.
     */
    private fun <T : View> view(id: Int): T = shown().requireView().findViewById(id)

    /** Home -> "Simulation" -> "Commencer": the game screen. */
    private fun start(): SimulationGameFragment {
        main = Host.start("alice", 1).get()
        main.findViewById<Button>(R.id.bt_simulation).performClick()
        view<Button>(R.id.bt_simulation_start).performClick()
        return shown() as SimulationGameFragment
    }

    /** Sets the slider to [rate] % (0..10 on its first half, 10..100 on its second) and plays the year. */
    private fun play(rate: Double) {
        // Below 10 % the slider has 50 steps per percent, so 7 % is progress 350. From 10 % it is
        // 500 + (rate − 10) · 1000 / 180, so 28 % is 600 and 100 % is 1000. roundToInt handles
        // computed rates that fall between steps.
        view<SeekBar>(R.id.seekbar_simulation).progress = (if (rate < 10) rate * 50 else 500 + (rate - 10) * 1000 / 180).roundToInt()
        view<Button>(R.id.bt_simulation_valider).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Takes the last entry of the chart's last dataset as [x, y]; x is the year just played.
     */
    private fun last(chart: Int) = view<LineChart>(chart).data.dataSets.last().entries.last().let { listOf(it.x, it.y) }
    /**
     * Reads the title view of the AppCompat alert layout; the !! throws if the dialog has no such
     * view.
     */
    private fun dialogTitle(d: AlertDialog) = d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun twentyYearsReachTheEndTextAndTheGradeOfThePenaltyBand() {
        main = Host.start("alice", 1).get()
        main.findViewById<Button>(R.id.bt_simulation).performClick()
        val explication = view<TextView>(R.id.tv_explication)
        val spans = (explication.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Clicks the five spans in text order and reads the title of the dialog each one opens.
        assertEquals(listOf("Banque centrale", "La mission double", "Le taux d'intérêt", "L'inflation", "Les chocs"),
            spans.map { it.onClick(explication); dialogTitle(ShadowDialog.getLatestDialog() as AlertDialog) })
        view<Button>(R.id.bt_simulation_start).performClick()
        val game = shown() as SimulationGameFragment

        // 7 % keeps the economy at rest until the shock of year 7; then, as a player would, the rate that brings
        // GDP back to its potential (a constant 7 % ends the game early whatever the shock: see earlyEnd below).
        for (year in 1..20) {
            // From year 8 the rate is computed again each year from the fragment's current fields,
            // so it follows the model after every play. The validate button stays visible until
            // year 20.
            play(if (year <= 7) 7.0 else game.a1 - game.ye + game.pi)
            assertEquals(year < 20, view<Button>(R.id.bt_simulation_valider).visibility == View.VISIBLE)
        }
        assertEquals("Fin du jeu !!", text(R.id.tv_taux_interet_simulation))
        val total = text(R.id.tv_penalite_totale).substringAfter(": ").toDouble()
        // Grade bands by total penalty: 10000 and above, 5000 and above, 100 and above, and below
        // 100. A total of 662 would fall in the penalite_avance band.
        val band = when {
            total >= 10000 -> R.string.penalite_debutant
            total >= 5000 -> R.string.penalite_intermediaire
            total >= 100 -> R.string.penalite_avance
            else -> R.string.penalite_expert
        }
        assertEquals(main.getString(band), text(R.id.tv_taux_interet_saisie))
        view<Button>(R.id.bt_simulation_quit).performClick()
        assertTrue(shown() is AccueilFragment)
    }

    @Test
    fun theSliderMapsItsHalvesAndOneYearMovesChartsPenaltyAndAxes() {
        start()
        val seek = view<SeekBar>(R.id.seekbar_simulation)
        // Progress 0, 250, 500, 750 and 1000 gives 0, 5, 10, 55 and 100 %, matching the two halves
        // used in play.
        assertEquals(listOf("0.0 %", "5.0 %", "10.0 %", "55.0 %", "100.0 %"),
            listOf(0, 250, 500, 750, 1000).map { seek.progress = it; text(R.id.tv_slider) })
        // 28 %: r = 28 - 2 = 26, y = 105 - 26 = 79, pi = 2 + 0.5 * (79 - 100) = -8.5, penalty 21² + 2 * 10.5² = 661.5 -> 662.
        seek.progress = 600
        assertEquals("28.0 %", text(R.id.tv_slider))
        view<Button>(R.id.bt_simulation_valider).performClick()
        assertEquals(listOf(1f, -8.5f), last(R.id.chart_inflation))
        assertEquals(listOf(1f, 79f), last(R.id.chart_pib))
        assertEquals(listOf(1f, 28f), last(R.id.chart_taux_interet))
        // A penalty of 661.5 is shown as 662.0, so the total is rounded before it is formatted.
        assertEquals("Pénalité totale : 662.0", text(R.id.tv_penalite_totale))
        // The axes widen to the new values and keep their other bound.
        view<LineChart>(R.id.chart_inflation).axisLeft.let { assertEquals(listOf(-8.5f, 10f), listOf(it.axisMinimum, it.axisMaximum)) }
        view<LineChart>(R.id.chart_pib).axisLeft.let { assertEquals(listOf(79f, 105f), listOf(it.axisMinimum, it.axisMaximum)) }
    }

    @Test
    fun theSliderStartsAtTheRateThatKeepsTheEconomyAtRest() {
        start()
        // The default of 7 % played once keeps GDP at 100 and the penalty at 0.
        assertEquals("7.0 %", text(R.id.tv_slider))
        view<Button>(R.id.bt_simulation_valider).performClick()
        assertEquals(listOf(1f, 7f), last(R.id.chart_taux_interet))
        assertEquals(listOf(1f, 100f), last(R.id.chart_pib))
        assertEquals("Pénalité totale : 0.0", text(R.id.tv_penalite_totale))
    }

    @Test
    fun earlyEndOnNegativeGdpOrRunawayInflationThenReplay() {
        start()
        // 100 %: y = 7 the first year, then r = 100 + 44.5 gives y = -39.5 < 0 the second.
        play(100.0); play(100.0)
        // An early end hides the validate button, removes the slider with GONE, and shows the
        // replay button.
        assertEquals(View.INVISIBLE, view<Button>(R.id.bt_simulation_valider).visibility)
        assertEquals(View.GONE, view<SeekBar>(R.id.seekbar_simulation).visibility)
        assertEquals(View.VISIBLE, view<Button>(R.id.bt_simulation_replay).visibility)
        assertTrue(text(R.id.tv_taux_interet_saisie).contains("chômage de masse"))

        // "Rejouer" goes back to the explanation; a constant 7 % lets the year-7 shock run away before year 20.
        view<Button>(R.id.bt_simulation_replay).performClick()
        assertTrue(shown() is SimulationExplicationFragment)
        view<Button>(R.id.bt_simulation_start).performClick()
        val game = shown() as SimulationGameFragment
        // There is no year cap in this loop; it ends only because a constant 7 % stops the game
        // between years 15 and 18.
        while (view<Button>(R.id.bt_simulation_valider).visibility == View.VISIBLE) play(7.0)
        assertTrue(game.annee in 15..18)
        assertEquals("C'est un échec cuisant !", text(R.id.tv_taux_interet_simulation).lines()[0].trim())
        // The sign of game.y chooses the message: below 0 gives "chômage de masse", otherwise
        // "Hyper inflation".
        assertTrue(text(R.id.tv_taux_interet_saisie).contains(if (game.y < 0) "chômage de masse" else "Hyper inflation"))
    }

    @Test
    fun theShockOfYearSevenShowsItsDialogAndChangesTheModel() {
        start()
        repeat(6) { play(7.0) }
        // No dialog appears in years 1 to 6; the one in year 7 carries an image and a shock title.
        assertEquals(null, ShadowDialog.getLatestDialog())
        play(7.0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(dialog.findViewById<ImageView>(R.id.iv_choc)!!.drawable)
        val choc = dialog.findViewById<TextView>(R.id.tv_titre_choc)!!.text.toString()
        // Year 8 at 7 %: r = 5, so y = a1 - 5 and pi = 2 + 0.5 * (y - ye); the GDP target line moves with ye.
        val (y, pi, ye) = mapOf(
            "Choc financier" to listOf(98f, 1f, 100f), "Choc pétrolier" to listOf(100f, 4f, 96f),
            "Réforme anti-trust" to listOf(100f, 0.5f, 103f), "Boom touristique" to listOf(102f, 3f, 100f))[choc]!!
        play(7.0)
        assertEquals(listOf(8f, y), last(R.id.chart_pib))
        assertEquals(listOf(8f, pi), last(R.id.chart_inflation))
        // Entries 7 and 8 of the first GDP dataset hold 100 and then this shock's value, so that
        // line changes only from year 8.
        assertEquals(listOf(100f, ye), view<LineChart>(R.id.chart_pib).data.dataSets[0].entries.let { listOf(it[7].y, it[8].y) })
    }
}
