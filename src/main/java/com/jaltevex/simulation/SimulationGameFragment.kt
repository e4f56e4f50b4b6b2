/*
 * Runs a monetary policy game of maxAnnee years (20 by default). Each press of the validate button
 * takes the nominal rate from the slider, derives the real rate, output through iscurve and
 * inflation through phcurve, scores the year with penalty and appends the three values to their
 * charts. The fields hold the model parameters and the running state (annee, y, pi, ye, pentot)
 * that each click reads and overwrites, so years are played strictly in order. onCreate builds the
 * LineDataSets on the entry lists, and onCreateView fills the target lines, sets up charts and
 * listeners and sets the starting state. A random shock changes a1 or ye after year anneeChoc, and
 * the game ends at maxAnnee or when output falls below zero or inflation exceeds 100.
 */
package com.jaltevex.simulation

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.jaltevex.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.pow
import kotlin.random.Random

/**
 * The host context must implement OnFragmentInteractionListener; all game state lives in the
 * fields below and is read and written by the validate click handler.
 */
class SimulationGameFragment : Fragment() {
    /**
     * Set in onAttach from the host context and cleared in onDetach; the quit and replay buttons
     * call through it.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Number of years played, incremented once per validate click before the year is computed; the
     * game ends when it reaches maxAnnee, and the shock fires when it equals anneeChoc.
     */
    var annee: Int = 0
    /**
     * nombre d'années avant la fin de courses
     */
    var maxAnnee = 20
    /**
     * annee du choc
     */
    var anneeChoc: Int = 7
    /**
     * y = a1 - a2 r
     */
    var a1: Double = 105.0
    /**
     * Slope of the IS line: with a1 = 105 and a2 = 1, a real rate of 5 gives output 100, which
     * equals ye0.
     */
    var a2: Double = 1.0
    var t: Double =0.0
    /**
     * Real interest rate of the last year played, rn minus the inflation carried over from the
     * year before.
     */
    var r = 0.0
    // taux saisi avec le slider, en %
    var interpretedValue: Double = 0.0
    /**
     * Phillips curve slope: each point of output above ye raises inflation by alpha points in
     * phcurve.
     */
    var alpha: Double = 0.5
    /**
     * Inflation target; penalty measures the distance from it, and the inflation chart draws it as
     * a flat line.
     */
    var pitarg = 2.0
    /**
     * Weight of the squared inflation gap in penalty, relative to the squared output gap.
     */
    var beta: Double = 2.0
    /**
     * Real rate that puts iscurve exactly at ye0, computed in onCreateView as (a1 - ye0) / a2.
     */
    var r0 = 0.0
    /**
     * Starting inflation, which is also the inflation carried into the first year's rr and
     * phcurve.
     */
    var pi0: Double = 2.0
    /**
     * Starting potential output; the output target line starts at this level.
     */
    var ye0: Double = 100.0
    /**
     * Nominal rate of the current year, taken from interpretedValue on each click; it is also the
     * value plotted on the rate chart.
     */
    var rn: Double = 0.0
    /**
     * Running total of yearly penalties, rounded to a whole number after each addition.
     */
    var pentot = 0.0
    var pen = 0.0
    /**
     * y, ye and pi hold the current output, potential output and inflation; pi keeps the previous
     * year's value until phcurve overwrites it in the click handler.
     */
    var y = 0.0
    var ye = 0.0
    var pi = 0.0
    /**
     * borne sup Y
     */
    var borneSupPib: Double = 105.0
    /**
     * Lower limit of the output axis; like the other three bounds, it only moves outward, when a
     * year's value lands beyond it.
     */
    var borneInfPib: Double = 95.0
    /**
     * borne sup PI = 10
     */
    var borneSupInflation = 10.0
    /**
     * Lower limit of the inflation axis, lowered when inflation goes below it.
     */
    var borneInfInflation = 0.0

    /**
     * Built in onCreate over the entry lists below, so adding to a dataset or refilling its list
     * changes what the chart draws.
     */
    private lateinit var dataSetInflation: LineDataSet
    private lateinit var dataSetPib: LineDataSet
    private lateinit var dataSetTaux: LineDataSet
    /**
     * Flat target lines for output and inflation, one point per year from 0 to maxAnnee; they are
     * rebuilt in onCreateView and, for output, again on some shocks.
     */
    var pibLimit: ArrayList<Entry> = ArrayList()
    var inflationLimit = ArrayList<Entry>()
    /**
     * Yearly points appended by the click handler through the datasets, with x equal to annee.
     */
    var pibEntries: ArrayList<Entry> = ArrayList()
    var inflationEntries: ArrayList<Entry> = ArrayList()
    var tauxEntries: ArrayList<Entry> = ArrayList()
    /**
     * Chart data containers; the inflation and output containers hold their target line first and
     * the played series second.
     */
    var dataInflation = LineData()
    var dataPib = LineData()
    var dataTaux = LineData()
    private lateinit var dataSetPibLimite: LineDataSet
    private lateinit var dataSetInflationLimit : LineDataSet

    /**
     * function returning y given r
     * @param r : real interest rate
     * @return y : gdp
     */
    fun iscurve(r:Double):Double {
        // Example: r = 5 gives 105 - 5 = 100.
        val x = a1 - a2*r
        // Rounds half-even to two decimals; BigDecimal(x) takes the exact binary value of the
        // double before rounding.
        val d = BigDecimal(x).setScale(2, RoundingMode.HALF_EVEN).toDouble()
        return d
    }

    /**
     * phcurve function returning pi given
     * @param y = gdp
     * @param ye = potential GDP
     * @param pia = last year inflation rate
     * @return pi = current inflation rate
     */
    fun phcurve(y:Double, ye:Double, pia:Double):Double {
        // Example: y = 102, ye = 100, pia = 2 gives 2 + 0.5 × 2 = 3.
        val pi = pia + alpha * (y - ye)
        return BigDecimal(pi).setScale(2, RoundingMode.HALF_EVEN).toDouble()
    }

    /**
     * function returning the real interest rate given the nominal rate and the inflation rate
     */
    fun rr(rn: Double, pi: Double): Double {
        // Called with last year's pi, before phcurve updates it, so a nominal 7 with pi at 2 gives
        // a real rate of 5.
        return rn-pi
    }

    /**
     * function returning the penalty for each year
     * @param : Y = gdp
     * @param : PI = current inflation rate
     * @return the penalty
     */
    fun penalty(y:Double, ye:Double ,pi: Double):Double {
        // Quadratic loss: y = 102, ye = 100, pi = 3 with pitarg 2 and beta 2 gives 4 + 2 × 1 = 6;
        // a year with y = ye and pi = pitarg scores 0.
        val p = (y - ye).pow(2.0) + beta * (pi - pitarg).pow(2.0)
        return BigDecimal(p).setScale(2, RoundingMode.HALF_EVEN).toDouble()
    }

    /**
     * Throws a RuntimeException when the host context does not implement
     * OnFragmentInteractionListener, so mListener is non-null while the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference; after this, the button handlers' safe calls do nothing.
        mListener = null                }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {


        }
        // Runs after onAttach, so getString can resolve the legend labels; each dataset wraps the
        // list it is given, which is why those lists are later cleared and refilled rather than
        // reassigned.
        dataSetPibLimite = LineDataSet(pibLimit, getString(R.string.objectif))
        dataSetInflationLimit = LineDataSet(inflationLimit, getString(R.string.objectif))
        dataSetInflation = LineDataSet(inflationEntries, getString(R.string.inflation))
        dataSetPib = LineDataSet(pibEntries, getString(R.string.pib))
        dataSetTaux  = LineDataSet(tauxEntries, getString(R.string.taux))
    }

    /**
     * Each call re-inflates the layout and resets y, ye, pi, rn and the target lines, while annee,
     * pentot, a1 and the played entries keep their values.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_simulation_game, container, false)

        val tvTitre = view.findViewById<TextView>(R.id.tv_taux_interet_simulation)
        val tvSousTitre = view.findViewById<TextView>(R.id.tv_taux_interet_saisie)
        val tvPentot = view.findViewById<TextView>(R.id.tv_penalite_totale)
        val validerButton = view.findViewById<Button>(R.id.bt_simulation_valider)
        val seekBar = view.findViewById<SeekBar>(R.id.seekbar_simulation)
        val tvValueSeek = view.findViewById<TextView>(R.id.tv_slider)
        val chartInflation = view.findViewById<LineChart>(R.id.chart_inflation)
        val chartPib = view.findViewById<LineChart>(R.id.chart_pib)
        val chartTaux = view.findViewById<LineChart>(R.id.chart_taux_interet)
        val quitButton = view.findViewById<Button>(R.id.bt_simulation_quit)
        val replayButton = view.findViewById<Button>(R.id.bt_simulation_replay)

        // Quit and replay are handed to the host; the click handler makes these buttons visible
        // when the game ends.
        quitButton.setOnClickListener {
            mListener?.quitGame()
        }
        replayButton.setOnClickListener {
            mListener?.replayGame()
        }

        // Attached before seekBar.progress is set below, so that assignment also runs
        // onProgressChanged and fills interpretedValue and the label.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                //  nothing here
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // ici la position du bouton de la seekbar est de 0 à 1000
                var position = 0.0
                interpretedValue = 0.0
                position = progress/1000.0
                Log.d("simulationGame", "Slider value = $position")
                // Two linear pieces: progress 0 to 500 covers 0 to 10 % and 500 to 1000 covers 10
                // to 100 %, so low rates get finer steps. Example: progress 750 gives 0.25 × 90 /
                // 0.5 + 10 = 55 %.
                if (position < 0.5) {
                    interpretedValue = (position * 10) / 0.5
                } else {
                    interpretedValue = ((position-0.5) * 90) / 0.5
                    interpretedValue += 10
                }
                // Keeps one decimal, rounding half-down: on the first half each progress step is
                // 0.02 points, so progress 351 gives 7.02, which shows as 7.0.
                interpretedValue = BigDecimal(interpretedValue).setScale(1, RoundingMode.HALF_DOWN).toDouble()
                tvValueSeek.text = "${interpretedValue} %"
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                //  nothing here
            }
        })


        val axisInfInflation: YAxis
        val axisSupInflation: YAxis
        val axisSupPib: YAxis
        val axisInfPib: YAxis
        val axisSupTauxInteret: YAxis
        val axisInfTauxInteret: YAxis

        // initialize values
        r0 = (a1-ye0) /a2
        rn = r0 +pi0
        // The slider starts on that rate (7 % is at 350 on its first half), so a first year played
        // without moving it keeps the economy at rest.
        seekBar.progress = (rn * 50).toInt()
        y=ye0
        ye=ye0
        pi=pi0

        // chart descriptions
        chartInflation.description.setText("")
        chartPib.description.setText("")
        chartTaux.description.setText("")

        //add entries
        pibLimit.clear()
        // One point per year including year 0, so there are 21 points when maxAnnee is 20.
        for (i in 0..maxAnnee) {
            val entry= Entry(i.toFloat(), ye0.toFloat())
            pibLimit.add(entry)
        }
        inflationLimit.clear()
        for (i in 0..maxAnnee) {
            val entry= Entry(i.toFloat(), pitarg.toFloat())
            inflationLimit.add(entry)
        }

        // Tells the target datasets that their lists were refilled, so their cached minimum and
        // maximum match the new points.
        dataSetPibLimite.notifyDataSetChanged()

        dataSetInflationLimit.notifyDataSetChanged()


        // color of datasets
        dataSetInflation.color = Color.BLUE
        dataSetPib.color = Color.GREEN
        dataSetTaux.color = Color.DKGRAY

        // color of datasetslimits
        dataSetPibLimite.color = Color.RED
        // Target lines are drawn as bare lines, with no circles or value labels.
        dataSetPibLimite.setDrawCircleHole(false)
        dataSetPibLimite.setDrawCircles(false)
        dataSetPibLimite.setDrawValues(false)

        dataSetInflationLimit.color = Color.RED
        dataSetInflationLimit.setDrawCircleHole(false)
        dataSetInflationLimit.setDrawCircles(false)
        dataSetInflationLimit.setDrawValues(false)

        // color of datapoints
        dataSetInflation.setCircleColor(Color.TRANSPARENT)
        dataSetPib.setCircleColor(Color.TRANSPARENT)
        dataSetTaux.setCircleColor(Color.TRANSPARENT)

        // add datasets to dataGraph
        dataInflation.addDataSet(dataSetInflationLimit)
        dataPib.addDataSet(dataSetPibLimite)
        dataTaux.addDataSet(dataSetTaux)

        // add dataGraph to chart
        chartInflation.data = dataInflation
        chartPib.data = dataPib
        chartTaux.data = dataTaux

        // set the line chart
        // get the data from Dataset
        val data = chartPib.data
        data.addDataSet(dataSetPib)

        // get the data from Dataset
        val data1 = chartInflation.data
        data1.addDataSet(dataSetInflation)


        // get the legend (only possible after setting data)
        var legend: Legend = chartInflation.legend
        // draw legend entries as lines
        legend.form = Legend.LegendForm.LINE  // line for graph

        var legend1: Legend = chartTaux.legend
        // draw legend entries as lines
        legend1.form = Legend.LegendForm.LINE  // line for graph

        var legend2: Legend = chartPib.legend
        // draw legend entries as lines
        legend2.form = Legend.LegendForm.LINE


        // let the chars know it's data has changed
        chartInflation.invalidate()
        chartPib.invalidate()
        chartTaux.invalidate()

        // axes parameter setup
        // x-axis limit
        val xAxisInflation: XAxis = chartInflation.xAxis
        // Each x axis spans years 0 to maxAnnee; granularity 1 keeps the labels on whole years.
        xAxisInflation.position = XAxis.XAxisPosition.BOTTOM
        xAxisInflation.axisMinimum = 0f // start at zero
        xAxisInflation.axisMaximum = maxAnnee.toFloat() // the axis maximum is 20
        xAxisInflation.granularity = 1f
        xAxisInflation.labelCount = maxAnnee


        // left axis inflation
        axisInfInflation = chartInflation.axisLeft
        // Starting bounds; the click handler widens them when values leave this range.
        axisInfInflation.axisMinimum = borneInfInflation.toFloat()
        axisInfInflation.axisMaximum = borneSupInflation.toFloat()

        // disable right axis inflation
        axisSupInflation = chartInflation.axisRight
        axisSupInflation.setEnabled(false)

        // x-axis limit pib
        val xAxisPib: XAxis = chartPib.xAxis
        xAxisPib.position = XAxis.XAxisPosition.BOTTOM
        xAxisPib.axisMinimum = 0f // start at zero
        xAxisPib.axisMaximum = maxAnnee.toFloat() // the axis maximum is 20
        xAxisPib.granularity = 1f
        xAxisPib.labelCount=maxAnnee


        // right axis pib
        axisSupPib = chartPib.axisRight
        axisSupPib.setEnabled(false)

        //left axis pib
        axisInfPib = chartPib.axisLeft
        axisInfPib.axisMinimum = borneInfPib.toFloat()
        axisInfPib.axisMaximum = borneSupPib.toFloat()

        // x-axis limit taux d'intereet
        val xAxisInteret: XAxis = chartTaux.xAxis
        xAxisInteret.position = XAxis.XAxisPosition.BOTTOM
        xAxisInteret.axisMinimum = 0f // start at zero
        xAxisInteret.axisMaximum = maxAnnee.toFloat() // the axis maximum is 20
        xAxisInteret.granularity = 1f
        xAxisInteret.labelCount=maxAnnee


        // right axis taux d'interet
        axisSupTauxInteret= chartTaux.axisRight
        axisSupTauxInteret.setEnabled(false)

        //left axis taux d'interet
        axisInfTauxInteret= chartTaux.axisLeft
        // Fixed range from 0 to 120, wider than the slider's 100 % maximum; it is not adjusted
        // during play.
        axisInfTauxInteret.axisMinimum = 0f
        axisInfTauxInteret.axisMaximum = 120f


        // type d'interaction de l'utilisateur
        validerButton.setOnClickListener {
            // on passe à l'année suivante
            annee+=1
            // calcul de rn
            rn = interpretedValue

            // Order matters: rr uses last year's inflation, iscurve uses that real rate, and
            // phcurve then replaces pi using the new y and that same earlier pi. Example from rest
            // with the slider at 5 %: r = 3, y = 102, pi = 3.
            r = rr(rn, pi)
            // calcul de y
            y = iscurve(r)
            // calcul de pi
            pi = phcurve(y, ye, pi)
            // ajuster les axes si nécessaire
            if (pi > borneSupInflation) {
                // The bounds only grow, and the axis limits are reassigned right after, so a value
                // outside the old range stretches the axis to include it.
                borneSupInflation = pi
            }
            else if (pi < borneInfInflation) {
                borneInfInflation = pi
            }
            if (y > borneSupPib) {
                borneSupPib = y
            }
            else if (y < borneInfPib) {
                borneInfPib = y
            }
            axisInfInflation.axisMinimum = borneInfInflation.toFloat()
            axisInfInflation.axisMaximum = borneSupInflation.toFloat()

            axisInfPib.axisMinimum = borneInfPib.toFloat()
            axisInfPib.axisMaximum = borneSupPib.toFloat()
            // ajouter les entries
            val inflationEntry = Entry(annee.toFloat(), pi.toFloat())
            val pibEntry= Entry(annee.toFloat(), y.toFloat())
            val tauxEntry= Entry(annee.toFloat(), rn.toFloat())


            // add the entries to Dataset
            dataSetInflation.addEntry(inflationEntry)
            dataSetPib.addEntry(pibEntry)
            dataSetTaux.addEntry(tauxEntry)

            // calcul de la penalité dans l'année
            pen = penalty(y, ye, pi)
            // ajout à la penalité annuelle
            pentot = Math.rint(pentot + pen)
            // mettre à jour la textview
            val penaliteTotale = getString(R.string.penalite_totale)
            tvPentot.text = "$penaliteTotale" + " : " + "$pentot"

            // terminer le jeu si le pib est négatif
            if (y < 0 ) {
                tvTitre.visibility = View.VISIBLE
                tvSousTitre.visibility = View.VISIBLE
                validerButton.visibility = View.INVISIBLE
                seekBar.visibility = View.GONE
                validerButton.visibility = View.INVISIBLE
                tvValueSeek.visibility = View.GONE
                replayButton.visibility = View.VISIBLE
                quitButton.visibility = View.VISIBLE
                tvTitre.text = "C'est un échec cuisant ! \n Vous êtes renvoyé !"
                tvSousTitre.text = "Vous avez plongé la zone euro dans le chômage de masse : " +
                        "vous avez fait pire que la grande dépression ! Votre taux d'intérêt était bien trop élevé, " +
                        "vous avez asphyxié l'économie de la zone Euro."
            }

            // Inflation above 100 ends play in the same way, with the hyperinflation message.
            if (pi > 100) {
                validerButton.visibility = View.INVISIBLE
                tvValueSeek.visibility = View.GONE
                seekBar.visibility = View.GONE
                tvTitre.visibility = View.VISIBLE
                tvSousTitre.visibility = View.VISIBLE
                replayButton.visibility = View.VISIBLE
                quitButton.visibility = View.VISIBLE
                tvTitre.text = "C'est un échec cuisant !\n" +
                        "Vous êtes renvoyé !"
                tvSousTitre.text = "Vous avez plongé la zone Euro dans l'Hyper inflation. " +
                        "Alors que l'inflation, vous n'avez pas eu le courage d'accroître le taux d'intérêt " +
                        "au-dessus de l'inflation pour l'endiguer. " +
                        "Par votre faute, la zone euro rejoint le club des pays qui ont ruiné leur crédibilité monétaire."
            }


            // terminer le jeu si on arrive à 20 tours
            if (annee == maxAnnee) {
                // After the last year, the slider and button are hidden, and pentot selects one of
                // four result strings.
                pentot=BigDecimal(pentot).setScale(1, RoundingMode.HALF_EVEN).toDouble()
                // faire disparaitre la seekbar
                validerButton.visibility = View.INVISIBLE
                tvValueSeek.visibility = View.INVISIBLE
                seekBar.visibility = View.INVISIBLE
                tvTitre.visibility = View.VISIBLE
                tvSousTitre.visibility = View.VISIBLE
                replayButton.visibility = View.VISIBLE
                quitButton.visibility = View.VISIBLE
                tvTitre.text = "Fin du jeu !!"

                val description: String
                // traitement du résultat
                if (pentot >= 10000) {
                    description = getString(R.string.penalite_debutant)
                }

                else if (pentot < 10000 && pentot >=5000) {
                    description = getString(R.string.penalite_intermediaire)
                }
                else if (pentot < 5000 && pentot >=100) {
                    description = getString(R.string.penalite_avance)
                }
                else  {
                    description = getString(R.string.penalite_expert)

                }
                tvSousTitre.text = description

            } else {
                // un choc survient à annee = anneeChoc (prédéfini à 7)
                if (annee == anneeChoc) {
                    // The upper bound is exclusive, so choc is 1 to 4 and each branch has equal
                    // odds; the shock is drawn after year anneeChoc is computed, so it first
                    // affects year anneeChoc + 1.
                    val choc = Random.nextInt(1, 5)
                    when (choc) {
                        1 -> {
                            // choc financier
                            a1 = 103.0

                            // Boîte de dialogue
                            val dialogLayout = inflater.inflate(R.layout.choc_dialog, null)
                            val image = dialogLayout.findViewById<ImageView>(R.id.iv_choc)
                            val titreChoc = dialogLayout.findViewById<TextView>(R.id.tv_titre_choc)
                            val descriptionChoc = dialogLayout.findViewById<TextView>(R.id.tv_desc_choc)

                            image.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.finance_large))
                            titreChoc.text = getString(R.string.choc_financier_titre)
                            descriptionChoc.text = getString(R.string.choc_financier)

                            val builder = AlertDialog.Builder(requireContext())
                            builder.setView(dialogLayout)

                            // The OK button only closes the dialog; the shock has already taken
                            // effect.
                            builder.setPositiveButton("OK") { dialog, which -> }

                            builder.show()
                        }
                        2 -> {
                            // choc petrolier
                            ye = 96.0
                            // Refills the same list that the target dataset wraps; notifying the
                            // chart data and the chart then redraws that line.
                            pibLimit.clear()
                            for (i in 0..anneeChoc) {
                                val entry= Entry(i.toFloat(), ye0.toFloat())
                                pibLimit.add(entry)
                            }
                            for (i in anneeChoc+1..maxAnnee) {
                                val entry= Entry(i.toFloat(), ye.toFloat())
                                pibLimit.add(entry)
                            }
                            chartPib.data.notifyDataChanged()
                            chartPib.notifyDataSetChanged()
                            chartPib.invalidate()
                            // Boîte de dialogue
                            val dialogLayout = inflater.inflate(R.layout.choc_dialog, null)
                            val image = dialogLayout.findViewById<ImageView>(R.id.iv_choc)
                            val titreChoc = dialogLayout.findViewById<TextView>(R.id.tv_titre_choc)
                            val descriptionChoc = dialogLayout.findViewById<TextView>(R.id.tv_desc_choc)

                            image.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.choc_petrol))
                            titreChoc.text = getString(R.string.choc_petrolier_titre)
                            descriptionChoc.text = getString(R.string.choc_petrolier)

                            val builder = AlertDialog.Builder(requireContext())
                            builder.setView(dialogLayout)

                            builder.setPositiveButton("OK") { dialog, which -> }

                            builder.show()

                        }
                        3 -> {
                            // anti-trust
                            if (borneSupPib < 105.0) {
                                // Keeps the upper output bound at least 105 for the higher target;
                                // the axis itself takes this up when the next year reassigns the
                                // limits.
                                borneSupPib = 105.0
                            }

                            // Potential output rises to 103, above the resting output of 100, so
                            // at the old rate phcurve pulls inflation down by 0.5 × 3 = 1.5 points
                            // a year.
                            ye = 103.0
                            pibLimit.clear()
                            for (i in 0..anneeChoc) {
                                val entry= Entry(i.toFloat(), ye0.toFloat())
                                pibLimit.add(entry)
                            }

                            for (i in anneeChoc+1..maxAnnee) {
                                val entry= Entry(i.toFloat(), ye.toFloat())
                                pibLimit.add(entry)
                            }
                            chartPib.data.notifyDataChanged()
                            chartPib.notifyDataSetChanged()
                            chartPib.invalidate()
                            // Boîte de dialogue
                            val dialogLayout = inflater.inflate(R.layout.choc_dialog, null)
                            val image = dialogLayout.findViewById<ImageView>(R.id.iv_choc)
                            val titreChoc = dialogLayout.findViewById<TextView>(R.id.tv_titre_choc)
                            val descriptionChoc = dialogLayout.findViewById<TextView>(R.id.tv_desc_choc)

                            image.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.trust_large))
                            titreChoc.text = getString(R.string.choc_anti_trust_titre)
                            descriptionChoc.text = (getString(R.string.choc_anti_trust))

                            val builder = AlertDialog.Builder(requireContext())
                            builder.setView(dialogLayout)

                            builder.setPositiveButton("OK") { dialog, which -> }

                            builder.show()

                        }

                        4 -> {
                            // boom touristique
                            a1 = 107.0


                            // Boîte de dialogue
                            val dialogLayout = inflater.inflate(R.layout.choc_dialog, null)
                            val image = dialogLayout.findViewById<ImageView>(R.id.iv_choc)
                            val titreChoc = dialogLayout.findViewById<TextView>(R.id.tv_titre_choc)
                            val descriptionChoc = dialogLayout.findViewById<TextView>(R.id.tv_desc_choc)

                            image.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.tourist_large))
                            titreChoc.text = getString(R.string.choc_boom_touristique_titre)
                            descriptionChoc.text =  getString(R.string.choc_boom_touristique)

                            val builder = AlertDialog.Builder(requireContext())
                            builder.setView(dialogLayout)

                            builder.setPositiveButton("OK") { dialog, which -> }

                            builder.show()

                        }
                    }

                }
            }

            // rafraîchir les graphes
            chartInflation.data?.notifyDataChanged()
            // Each chart recomputes its data and redraws once all of this year's changes,
            // including any shock, are in place.
            chartInflation.notifyDataSetChanged()
            chartInflation.invalidate()
            chartPib.data?.notifyDataChanged()
            chartPib.notifyDataSetChanged()
            chartPib.invalidate()
            chartTaux.data?.notifyDataChanged()
            chartTaux.notifyDataSetChanged()
            chartTaux.invalidate()

            Log.d("simulationGame","année : " + annee + " inflation : " + pi + " pib : " + y + " interet : " + rn )

            Log.d("simulationGame","Année $annee jouée")
        }

        return view
    }





    companion object {

        /**
         * Builds the fragment with an empty arguments Bundle.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SimulationGameFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }

    /**
     * Implemented by the host activity; quitGame and replayGame are called from the two buttons
     * shown when the game ends.
     */
    interface OnFragmentInteractionListener {
        fun quitGame()
        fun replayGame()

    }

    private fun applySpan(spannable: SpannableString, target: String, span: ClickableSpan) {
        val text = spannable.toString()
        val startIndex = text.indexOf(target)
        spannable.setSpan(span, startIndex, target.length + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
