/*
 * Shows one perception question as a bar chart of regional values, with bars grouped and colored
 * by the question's class bounds. The host must implement OnFragmentInteractionListener, which
 * onAttach enforces and which the two buttons call. newInstance stores the question array and an
 * index in the arguments, and onCreate reads them back. onCreateView reads records from the
 * properties.json asset and makes one bar per record that has a value, placed by rank. It then
 * sorts those bars into five or six colored data sets, marks the record "FRM0" with a vertical
 * line, and sets up the legend.
 */
package com.jaltevex.perception

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaltevex.R
import com.jaltevex.classe.Properties
import com.jaltevex.classe.QuestionPerception
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.google.gson.Gson

/**
 * Bundle keys written by newInstance; onCreate reads the same keys as literal strings, so renaming
 * one means changing both places.
 */
private const val ARG_PARAM1 = "questions"
private const val ARG_PARAM2 = "question_index"

/**
 * A simple [Fragment] subclass.
 * Use the [PerceptionHistoFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PerceptionHistoFragment : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach, so it can be null and every call goes through ?. .
     */
    private var listener: OnFragmentInteractionListener? = null
    private var questions : Array<QuestionPerception>? = null
    /**
     * Position in questions of the question shown; getInt gives 0 when the argument is absent.
     */
    private var question_index : Int = 0
    private var question:QuestionPerception ? = null
    /**
     * One bar per record, with x as its rank from 1 upward and y as its value; kept as a field and
     * cleared on each onCreateView.
     */
    private  val entries = ArrayList<BarEntry>()
    private val data = BarData()

    /**
     * Seven colors per theme. Five-class questions use indices 0 to 4 of the theme palette, and
     * six-class questions use indices 0 to 5 of couleurs_sixclasse.
     */
    private val couleurs_demo = arrayOf("#F5DDCC","#FAB98D","#FF944D","#EA7427","#B54902","#6C2B00","#D6DAE0")
    private val couleurs_eco = arrayOf("#CAF2E9","#86EDD6","#50E3C2","#3DAD94","#1E7260","#104539","#D6DAE0")
    private val couleurs_tourisme = arrayOf("#FABFCF","#FD97B3","#FF2B65","#D61B4F","#900028","#4E0217","#D6DAE0")
    private val couleurs_transport = arrayOf("#D6D2F7","#978DF4","#6859EA","#58519A","#322D5F","#100D2B","#D6DAE0")
    private val couleurs_sixclasse = arrayOf("#4575b5","#8da5ba","#cce0e3","#fcd39a","#f08159","#d62f27","#D6DAE0")
    /**
     * Keyed by thematique_id as text. A null id is looked up as "null", which matches no entry.
     */
    private var couleurs =  mapOf("1" to couleurs_demo,"2" to couleurs_eco,"3" to couleurs_tourisme,"4" to couleurs_transport,"sixclasse" to couleurs_sixclasse)


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast at attach time, so the click handlers can assume a host that handles quit and
        // next.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach();
        listener = null;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Each Parcelable is cast to QuestionPerception. A missing array makes questions!!
            // throw, and so does an index outside the array.
            questions = it.getParcelableArray("questions")?.map { q -> q as QuestionPerception }?.toTypedArray()
            question_index = it.getInt("question_index")
            question = questions!![question_index]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v =  inflater.inflate(R.layout.fragment_perception_histo, container, false)
        val chart = v.findViewById<BarChart>(R.id.chart_perception)
        val tv_titre = v.findViewById<TextView>(R.id.tv_titre)
        val tv_explication = v.findViewById<TextView>(R.id.tv_explication_perception)
        val tv_quizz_toolbar = v.findViewById<TextView>(R.id.tv_quizz_toolbar)

        val bt_suivant = v.findViewById<Button>(R.id.bt_next_perception)
        val bt_quit = v.findViewById<Button>(R.id.bt_quit_perception)
        bt_suivant.setOnClickListener {
            // Passes the whole array and the current index, so the host decides which question
            // comes next.
            listener?. suivantHistoClick(questions!!,question_index)
        }
        bt_quit.setOnClickListener {
            listener?.quitClick()
        }
        // With a null question the concatenation shows the text "null".
        tv_quizz_toolbar.setText(question?.thematique + " / " + question?.titre)
        // The marker is tied to this chart and shows when a bar is highlighted.
        val mv : PerceptionMarkerView = PerceptionMarkerView(context,R.layout.perception_marker_view)
        mv.setChartView(chart)
        // Built as HTML so the table name becomes a link to url_donnees.
        var expl: String = question?.phrase_histogramme + " <br/>Sources : " + question?.credit_eurostat +
                " <br/>Données : <a href='" +  question?.url_donnees + "'> " + question?.table_eurst + "</a>"
        // API 24 and above take a mode flag; older versions only have the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tv_explication.setText(Html.fromHtml(expl, Html.FROM_HTML_MODE_COMPACT));
        } else{
            tv_explication.setText(Html.fromHtml(expl));
        }

        // Without a LinkMovementMethod the anchor is shown but taps on it do nothing.
        tv_explication.setMovementMethod(LinkMovementMethod.getInstance());

        chart.setMarker(mv)
        val xAxis =  chart.getXAxis()
        xAxis.apply {
            // Ranks start at 1, so a minimum of 0 keeps the first bar fully inside the axis.
            axisMinimum = 0f
            setPosition(XAxis.XAxisPosition.BOTTOM)
        }

        val rightAxis = chart.axisRight
        rightAxis?.isEnabled = false
        tv_titre.setText(question?.bulles_axehorizontal)

        val leftAxis = chart.axisLeft
        leftAxis.xOffset = 5f

        // Questions with at most five classes start the value axis at 0; with more classes the
        // chart picks the minimum from the data.
        if(question!!.nb_classe <= 5) {
            leftAxis.axisMinimum  = 0f
        }

        val tv_titre_x= v.findViewById<TextView>(R.id.tv_titre_x)
        val tv_titre_y = v.findViewById<TextView>(R.id.tv_titre_y)
        tv_titre_x.setText("Rangs")
        tv_titre_y.setText("")

        val description = chart.description
        description.text = ""

        // Opened through the application context; use closes the reader after readText. A null
        // context makes it!! throw.
        val reader = context?.applicationContext?.assets?.open("properties.json")?.bufferedReader(Charsets.UTF_8)
        val json = reader.use { it!!.readText() }
        var properties = Gson().fromJson(json,Array<Properties>::class.java)
        var indemarq = 1f

        // Name of the field read from each record; question!! throws when no question was loaded.
        val key : String = question?.var_geojson!!

        // Drops records without a value for the key and sorts by value ascending, so rank 1 is the
        // smallest value.
        var datas = properties.filter{ it[key] != null}.sortedBy{it[key]}
        // Rank of the record whose NUTS_ID is "FRM0". It stays 0 when no such record has a value.
        var indemarqcorse = 0f
        var enmax = 10000
        // entries and data are fields that outlive a single view, so they are emptied before refilling.
        entries.clear()
        data.clearValues()

        datas.forEach{
            Log.d("perceptionHistoFragment"," property = ${it[key]}")  ;
            if(enmax<it[key]!!){
                enmax = it[key]!!.toInt();
            }
            // Each bar carries the record, the question and the tag "histo" as its data object.
            // Example: with sorted values 4, 9, 15, the bars sit at (1,4), (2,9) and (3,15).
            entries.add(BarEntry(indemarq,it[key]!!.toFloat(), arrayOf(it,question!!,"histo")))
            // Example: if "FRM0" holds the second smallest value, indemarqcorse becomes 2 and the
            // "Corse" line is drawn at x=2.
            if(it.NUTS_ID == "FRM0"){
                indemarqcorse = indemarq
            }
            indemarq++
        }

        val couleur_theme = couleurs[question?.thematique_id?.toString() ?: "null"]
        val couleur_six = couleurs["sixclasse"]

        // Class bounds are written "min-max" for five classes and "min/max" for six classes
        if (question?.label_classe_6!!.isEmpty()){
            // The label is split at "-", and spaces are stripped from each side before parsing.
            // Example: "12.5 - 30" gives min 12.5 and max 30. A null label leaves both bounds
            // null, so that class is skipped.
            val bords5 = question?.label_classe_5?.split("-")
            val min5 = bords5?.get(0)?.replace(" ", "")?.toFloat()
            val max5 = bords5?.get(1)?.replace(" ", "")?.toFloat()
            if (min5 != null && max5 != null) {
                // Ranges are half-open, [min, max). A value equal to a class's max goes to the
                // next class up; the top class also holds its max, the largest value. An entry that
                // matches no range ends up in no data set and is not drawn.
                val affected = entries.filter { it.y >= min5 && it.y <= max5 }
                // Classes are added from 5 down to 1, so the data set order and palette indices
                // run 4 down to 0, darkest first in the themed palettes.
                val set = BarDataSet(affected, question!!.label_classe_5)
                set.color = Color.parseColor(couleur_theme?.get(4))
                set.valueTextColor = Color.BLACK
                // Hides the numeric label above each bar; the values are shown only through the
                // marker.
                set.setDrawValues(false)
                data.addDataSet(set)
            }

            val bords4 = question?.label_classe_4?.split("-")
            val min4 = bords4?.get(0)?.replace(" ", "")?.toFloat()
            val max4 = bords4?.get(1)?.replace(" ", "")?.toFloat()
            if (min4 != null && max4 != null) {
                val affected = entries.filter { it.y >= min4 && it.y < max4 }
                val set = BarDataSet(affected, question!!.label_classe_4)
                set.color = Color.parseColor(couleur_theme?.get(3))
                set.valueTextColor = Color.BLACK
                set.setDrawValues(false)
                data.addDataSet(set)
            }

            val bords3 = question?.label_classe_3?.split("-")
            val min3 = bords3?.get(0)?.replace(" ", "")?.toFloat()
            val max3 = bords3?.get(1)?.replace(" ", "")?.toFloat()
            if (min3 != null && max3 != null) {
                val affected = entries.filter { it.y >= min3 && it.y < max3 }
                val set = BarDataSet(affected, question!!.label_classe_3)
                set.color = Color.parseColor(couleur_theme?.get(2))
                set.valueTextColor = Color.BLACK
                set.setDrawValues(false)
                data.addDataSet(set)
            }

            val bords2 = question?.label_classe_2?.split("-")
            val min2 = bords2?.get(0)?.replace(" ", "")?.toFloat()
            val max2 = bords2?.get(1)?.replace(" ", "")?.toFloat()
            if (min2 != null && max2 != null) {
                val affected = entries.filter { it.y >= min2 && it.y < max2 }
                val set = BarDataSet(affected, question!!.label_classe_2)
                set.color = Color.parseColor(couleur_theme?.get(1))
                set.valueTextColor = Color.BLACK
                set.setDrawValues(false)
                data.addDataSet(set)
            }

            val bords1 = question?.label_classe_1?.split("-")
            val min1 = bords1?.get(0)?.replace(" ", "")?.toFloat()
            val max1 = bords1?.get(1)?.replace(" ", "")?.toFloat()
            if (min1 != null && max1 != null) {
                val affected = entries.filter { it.y >= min1 && it.y < max1 }
                val set = BarDataSet(affected, question!!.label_classe_1)
                set.color = Color.parseColor(couleur_theme?.get(0))
                set.valueTextColor = Color.BLACK
                set.setDrawValues(false)
                data.addDataSet(set)
            }
        } else
        {
            // Six-class labels split at "/", so a negative bound stays whole: "-3.2 / 0" gives min
            // -3.2 and max 0.
            val bords6 = question?.label_classe_6?.split("/")
            val min6 = bords6?.get(0)?.replace(" ", "")?.toFloat()
            val max6 = bords6?.get(1)?.replace(" ", "")?.toFloat()
            if (min6 != null && max6 != null) {
                // As in the five-class branch, only the top class includes its max. The colors
                // come from the fixed six-class palette whatever the theme.
                val affected = entries.filter { it.y >= min6 && it.y <= max6 }
                val set = BarDataSet(affected, question!!.label_classe_6)
                set.color = Color.parseColor(couleur_six?.get(5))
                set.valueTextColor = Color.BLACK
                set.setDrawValues(false)
                data.addDataSet(set)
            }

            val bords5 = question?.label_classe_5?.split("/")
            val min5 = bords5?.get(0)?.replace(" ", "")?.toFloat()
            val max5 = bords5?.get(1)?.replace(" ", "")?.toFloat()
            if (min5 != null && max5 != null) {
                val affected = entries.filter { it.y >= min5 && it.y < max5 }
                val set = BarDataSet(affected, question!!.label_classe_5)
                set.color = Color.parseColor(couleur_six?.get(4))
                set.valueTextColor = Color.BLACK
                set.setDrawValues(false)
                data.addDataSet(set)
            }

            val bords4 = question?.label_classe_4?.split("/")
            val min4 = bords4?.get(0)?.replace(" ", "")?.toFloat()
            val max4 = bords4?.get(1)?.replace(" ", "")?.toFloat()
            if (min4 != null && max4 != null) {
                val affected = entries.filter { it.y >= min4 && it.y < max4 }
                val set = BarDataSet(affected, question!!.label_classe_4)
                set.color = Color.parseColor(couleur_six?.get(3))
                set.valueTextColor = Color.BLACK
                set.setDrawValues(false)
                data.addDataSet(set)
            }

            val bords3 = question?.label_classe_3?.split("/")
            val min3 = bords3?.get(0)?.replace(" ", "")?.toFloat()
            val max3 = bords3?.get(1)?.replace(" ", "")?.toFloat()
            if (min3 != null && max3 != null) {
                val affected = entries.filter { it.y >= min3 && it.y < max3 }
                val set = BarDataSet(affected, question!!.label_classe_3)
                set.color = Color.parseColor(couleur_six?.get(2))
                set.valueTextColor = Color.BLACK
                set.setDrawValues(false)
                data.addDataSet(set)
            }

            val bords2 = question?.label_classe_2?.split("/")
            val min2 = bords2?.get(0)?.replace(" ", "")?.toFloat()
            val max2 = bords2?.get(1)?.replace(" ", "")?.toFloat()
            if (min2 != null && max2 != null) {
                val affected = entries.filter { it.y >= min2 && it.y < max2 }
                val set = BarDataSet(affected, question!!.label_classe_2)
                set.color = Color.parseColor(couleur_six?.get(1))
                set.valueTextColor = Color.BLACK
                set.setDrawValues(false)
                data.addDataSet(set)
            }

            val bords1 = question?.label_classe_1?.split("/")
            val min1 = bords1?.get(0)?.replace(" ", "")?.toFloat()
            val max1 = bords1?.get(1)?.replace(" ", "")?.toFloat()
            if (min1 != null && max1 != null) {
                val affected = entries.filter { it.y >= min1 && it.y < max1 }
                val set = BarDataSet(affected, question!!.label_classe_1)
                set.color = Color.parseColor(couleur_six?.get(0))
                set.valueTextColor = Color.BLACK
                set.setDrawValues(false)
                data.addDataSet(set)
            }
        }

        // When no "FRM0" record exists, the line falls at x=0, the left edge of the axis.
        val limitLine = LimitLine(indemarqcorse,"Corse")
        limitLine.apply {
            lineColor = Color.BLACK
            lineWidth = 1f
        }
        chart.xAxis!!.addLimitLine(limitLine)
        // Assigns the field data, which was emptied before the data sets were added again.
        chart.data = data

        // The legend lists one entry per data set, labeled with the class label text.
        val l: Legend = chart.getLegend()
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP // top position
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        l.orientation = Legend.LegendOrientation.VERTICAL // vertically
        l.setDrawInside(false)
        Log.d("perceptionHisto", l.isDrawInsideEnabled.toString())
        l.yEntrySpace = 0f // set the space between the legend entries on the y-axis
        l.yOffset = 0f
        l.isWordWrapEnabled = true
        // The legend may take at most 20% of the chart's size. Word wrap lets long class labels
        // break instead of being cut off.
        l.maxSizePercent = 0.2f
        // Adds 50 of extra space above the chart's content area.
        chart.extraTopOffset = 50f

        val set_data =  chart.data
        // The data recomputes its bounds, the chart then recomputes its axes and legend, and
        // invalidate redraws with the new sets.
        set_data.notifyDataChanged()
        chart.notifyDataSetChanged()
        chart.invalidate()

        return  v
    }


    /**
     * Implemented by the host context: quitClick leaves the quiz, and suivantHistoClick gets the
     * array and current index to move on.
     */
    interface OnFragmentInteractionListener {
        fun quitClick()
        fun suivantHistoClick(questions : Array<QuestionPerception>,question_index : Int): Unit
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Array<QuestionPerception>, param2: Int) =
            PerceptionHistoFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArray(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                }
            }
    }
}
