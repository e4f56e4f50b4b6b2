package com.jaltevex.perception

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jaltevex.R
import com.jaltevex.classe.Properties
import com.jaltevex.classe.QuestionPerception
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.google.gson.Gson
import kotlin.math.log10
import kotlin.math.pow

/**
 * These keys match the ones the directions put in the Bundle.
 */
private const val ARG_PARAM1 = "questions"
private const val ARG_PARAM2 = "question_index"

/**
 * [PerceptionScatterFragment] :
 * Scatter fragment for the Perception activity.
 * Fragment displays the data as scatter points (corresponding question).
 * Fragment user can then click on points to show an informational window (Maker View class) with the data.
 * This colors and labels are according the to the question.
 * The fragment can show a special case if the question type is 'log'
 */
class PerceptionScatterFragment :  androidx.fragment.app.Fragment() {


    private var mListener: OnFragmentInteractionListener? = null

    private val entries = ArrayList<Entry>()
    private val data = ScatterData()

    //colors of each theme, and the palette for six classes questions
    private val couleurs_demo = arrayOf("#F5DDCC", "#FAB98D", "#FF944D", "#EA7427",
        "#B54902", "#6C2B00", "#D6DAE0" )
    private val couleurs_eco = arrayOf("#CAF2E9", "#86EDD6", "#50E3C2", "#3DAD94",
        "#1E7260", "#104539", "#D6DAE0" )
    private val couleurs_tourisme= arrayOf("#FABFCF", "#FD97B3", "#FF2B65", "#D61B4F",
        "#900028", "#4E0217", "#D6DAE0" )
    private val couleurs_transport = arrayOf("#D6D2F7", "#978DF4", "#6859EA", "#58519A",
        "#322D5F", "#100D2B", "#D6DAE0" )
    /**
     * This is the diverging palette for questions with six classes. The seventh colour is the same
     * grey that ends every theme palette.
     */
    private val couleurs_sixclasse =  arrayOf(  "#4575b5", "#8da5ba", "#cce0e3", "#fcd39a", "#f08159", "#d62f27",
        "#D6DAE0" )

    /**
     * The keys match QuestionPerception.thematique_id turned into a string, plus "sixclasse" for
     * six-class questions.
     */
    private val couleurs =
        mapOf("1" to couleurs_demo, "2" to couleurs_eco, "3" to couleurs_tourisme, "4" to couleurs_transport, "sixclasse" to couleurs_sixclasse)

    private var questions: Array<QuestionPerception>? = null //all questions (to change activity if clicking suivant)
    private var question_index = 0
    private var question: QuestionPerception? = null //one question (all information for the current one)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // The host must implement the listener, because both buttons report to it.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The listener is cleared so the buttons cannot reach a detached host; the click handlers
        // check for null.
        mListener = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            questions = it.getParcelableArray("questions")?.map { q -> q as QuestionPerception }?.toTypedArray()
            question_index = it.getInt("question_index")
            // This expects the arguments to hold a "questions" parcelable array, and
            // question_index must be a valid index into it. Otherwise this throws.
            question = questions!![question_index]
        }
    }

    /**
     * Method to create the score plot in the fragment.
     * - Setup label for the view, explanations and all footers for the chart (scores of each classes)
     * - reads geojson properties file (to change extract propreties for question variable
     * - color the differents classes with a scatter plot (or six classes one for a 6 classes question)
     * - If the question is log scale chart, the values are shown in log scale with a log axis formatter
     *
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_perception_scatter, container, false)
        val chart = view.findViewById<ScatterChart>(R.id.chart_perception)

        val tv_explanation = view.findViewById<TextView>(R.id.tv_explication_perception)
        val tv_title = view.findViewById<TextView>(R.id.tv_titre)
        val tv_quizz = view.findViewById<TextView>(R.id.tv_quizz_toolbar)

        val btsuivant = view.findViewById<Button>(R.id.bt_next_perception)
        btsuivant.setOnClickListener {
            // The whole question list and the current index go back to the host, which chooses
            // what comes next.
            if(mListener != null) mListener!!.suivantScatterClick(questions!!, question_index)

        }
        val btquit = view.findViewById<Button>(R.id.bt_quit_perception)
        btquit.setOnClickListener {
            if(mListener != null) mListener!!.quitClick()

        }

        tv_quizz.text = question?.thematique + " / " + question?.titre
        //cursor mark view on click
        val mv = PerceptionMarkerView(context, R.layout.perception_marker_view)
        mv.setChartView(chart)


        val explan =
            question?.phrase_histogramme + " <br/>Sources : " + question?.credit_eurostat + " <br/>Données : <a href='"+question?.url_donnees+"'> " + question?.table_eurst+"</a>"
        // Html.fromHtml(String) is deprecated from API 24, so newer devices pass an explicit mode.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            tv_explanation.text = Html.fromHtml(explan, Html.FROM_HTML_MODE_COMPACT)
        } else {
            tv_explanation.text = Html.fromHtml(explan)
        }
        // Without LinkMovementMethod the data link in the explanation text would not respond to
        // taps.
        tv_explanation.movementMethod = LinkMovementMethod.getInstance()


        chart.apply {
            marker = mv //custom marker view

            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM //draw labels under axis (instead of top)
                textSize = 8f

                // The x values are log10 values in this mode, so the labels need a formatter to
                // show them in readable units.
                if (question?.echelle_bulle == "log") { //if log custome the val axis labels to easy readable format (with scala)
                    valueFormatter =
                        LogAxisFormatter()
                }
            }

            axisRight.isEnabled = false
            axisLeft.apply {
                tv_title.text = question?.bulles_axehorizontal

                xOffset = 5f //+5 space between the labels and the y axis

                axisMinimum = 0f
                // A granularity of 1 keeps exactly one label per country row.
                granularity = 1f //each label has data +1 more than the other
                spaceTop = 15f //space in percentage above the highest value
                textSize = 8f



            }


            description.apply {
                text = ""
            }

            // A tap up to 100 dp away from a point still selects it and shows the marker.
            maxHighlightDistance = 100f
        }


        //read all geojson properties
        val properties: Array<Properties> =
            context?.applicationContext!!.assets.open("properties.json")
                .bufferedReader()
                .use {
                    Gson().fromJson(
                        it.readText(),
                        Array<Properties>::class.java
                    )
                }

        //we extract properties that will be used for question
        val var_geojson = question?.var_geojson!!
        // Only properties that have a value for var_geojson are kept. Sorting them by that value
        // keeps the entries in ascending x order, which MPAndroidChart's entry lookup by x relies
        // on. log10 keeps that order in log mode.
        val datas = properties.filter { it[var_geojson] != null }.toTypedArray()

        if (datas.size > 1) {
            datas.sortBy { it[var_geojson] }
        }
        // A country that appears in several properties collapses to one row, and all of its points
        // are drawn on that row.
        val pays = datas.map { it.Pays }.toSet().toTypedArray() //set because country can be twice

        if(pays.size > 1){
            // Sorting in descending order puts the alphabetically first country on the highest
            // row, because rows are numbered from the bottom up.
            pays.sortByDescending { it }
        }

        // Each country gets its own row at y = index + 1, so y = 0 stays empty and the maximum
        // leaves one spare row at the top. For example, 3 countries sit at y = 1, 2 and 3, with
        // the axis running from 0 to 4 and showing 4 labels.
        chart.axisLeft.axisMaximum = (pays.size +1).toFloat()
        chart.axisLeft.labelCount = pays.size + 1

        // The formatter gets the same pays array that sets each entry's y value, so both must keep
        // the same order for the labels to match the points.
        chart.axisLeft.valueFormatter = PaysAxisFormatter(pays)

        // The entries and data sets are cleared so a rebuilt view does not keep points from an earlier pass.
        entries.clear()
        data.clearValues()
        for (prop in datas) {
            Log.d("perceptionScatter", " property = ${prop[var_geojson].toString()}")
            // The position in the descending pays array sets the row. Index 0, the last name
            // alphabetically, lands at y = 1 at the bottom, so names read alphabetically from the
            // top down.
            val row = pays.indexOf(prop.Pays)
            if(question?.echelle_bulle == "log"){
                // In log mode x holds log10 of the value, so 1000 is stored as 3. The value must
                // be positive for x to be finite.
                val prop_in_log = log10(prop[var_geojson]!!.toFloat())
                entries.add(Entry(prop_in_log, (row+1).toFloat()))
                // Each entry carries its property, the question and a "scatter" tag as its data
                // payload.
                entries.last().data =  arrayOf(prop, question!!, "scatter")
                Log.d("scatterFragment", "Question is log")
            } else {
                entries.add(Entry(prop[var_geojson]!!.toFloat(), (row+1).toFloat()))
                entries.last().data = arrayOf(prop, question!!, "scatter")
            }
        }

        //without a 6th class the limits are split by "-" and colored with the theme colors,
        //otherwise they are split by "/" and colored with the six classes palette
        if(question?.label_classe_6!!.isNullOrEmpty()){

            //class 5
            var limit_classe5 = question?.label_classe_5?.split("-")
            // The label must read "min-max". Spaces are removed before parsing, so "10 - 20" gives
            // 10 and 20. Text without a "-" or without numbers throws instead of skipping the
            // class.
            var limit_min5 = limit_classe5?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max5= limit_classe5?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min5!= null && limit_max5 != null){
                // Classes are half-open intervals [min, max), but the top class also holds its
                // maximum, the largest value. A value equal to a class maximum goes to the class
                // whose minimum it equals, and a value outside every interval is left out of all
                // datasets.
                var greatPoints = entries.filter{ it.x>= limit_min5 && it.x <= limit_max5 }
                // The class limits are in raw units, so in log mode each x is raised back with
                // 10^x before comparing, for example x = 3 gives 1000.
                if(question!!.echelle_bulle == "log") {
                    greatPoints =
                        entries.filter {
                            Log.d("scatter fragment", "in log good entry with " + 10.0.pow(it.x.toDouble()).toFloat() + " ")
                            10.0.pow(it.x.toDouble()).toFloat() >= limit_min5 && 10.0.pow(it.x.toDouble()).toFloat() <= limit_max5 }
                }
                for(elem in greatPoints){
                    Log.d("scatterFragment", "entry in good entry 1 = " + elem.x)
                }

                //we create the data set with the points of this class
                val dataSet5 = ScatterDataSet(greatPoints, question!!.label_classe_5)
                // The palette is chosen by thematique_id as a string key ("1" to "4"), and index 4
                // colours class 5. Index 6, the grey, is never used by any class.
                dataSet5.color = Color.parseColor(couleurs.get(question?.thematique_id.toString())?.get(4))
                dataSet5.valueTextColor = Color.BLACK
                dataSet5.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet5.setDrawValues(false)
                // Datasets are added from class 5 down to class 1, so the legend lists the highest
                // class first.
                data.addDataSet(dataSet5)
            }

            var limit_classe4 = question?.label_classe_4?.split("-")
            var limit_min4 = limit_classe4?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max4= limit_classe4?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min4 != null && limit_max4 != null){
                var greatPoints = entries.filter{ it.x >= limit_min4 && it.x < limit_max4 }
                if(question!!.echelle_bulle == "log") {
                    greatPoints =
                        entries.filter { 10.0.pow(it.x.toDouble()).toFloat() >= limit_min4 && 10.0.pow(it.x.toDouble()).toFloat() < limit_max4 }
                }
                for(elem in greatPoints){
                    Log.d("scatterFragment", "entry in good entry 2 = " + elem.x)
                }
                //we create the data set with the points of this class
                val dataSet4 = ScatterDataSet(greatPoints, question!!.label_classe_4)
                dataSet4.color = Color.parseColor(couleurs.get(question?.thematique_id.toString())?.get(3))
                dataSet4.valueTextColor = Color.BLACK
                dataSet4.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet4.setDrawValues(false)
                data.addDataSet(dataSet4)
            }

            var limit_classe3 = question?.label_classe_3?.split("-")
            var limit_min3 = limit_classe3?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max3= limit_classe3?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min3 != null && limit_max3 != null){
                var greatPoints = entries.filter{ it.x >= limit_min3 && it.x < limit_max3 }
                if(question!!.echelle_bulle == "log") {
                    greatPoints =
                        entries.filter { 10.0.pow(it.x.toDouble()).toFloat() >= limit_min3 && 10.0.pow(it.x.toDouble()).toFloat() < limit_max3 }
                }
                //we create the data set with the points of this class
                val dataSet3 = ScatterDataSet(greatPoints, question!!.label_classe_3)
                dataSet3.color = Color.parseColor(couleurs.get(question?.thematique_id.toString())?.get(2))
                dataSet3.valueTextColor = Color.BLACK
                dataSet3.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet3.setDrawValues(false)
                data.addDataSet(dataSet3)
            }

            var limit_classe2 = question?.label_classe_2?.split("-")
            var limit_min2 = limit_classe2?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max2= limit_classe2?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min2 != null && limit_max2 != null){
                var greatPoints = entries.filter{ it.x >= limit_min2 && it.x < limit_max2 }
                if(question!!.echelle_bulle == "log") {
                    greatPoints =
                        entries.filter { 10.0.pow(it.x.toDouble()).toFloat() >= limit_min2 && 10.0.pow(it.x.toDouble()).toFloat() < limit_max2 }
                }
                //we create the data set with the points of this class
                val dataSet2 = ScatterDataSet(greatPoints, question!!.label_classe_2)
                dataSet2.color = Color.parseColor(couleurs.get(question?.thematique_id.toString())?.get(1))
                dataSet2.valueTextColor = Color.BLACK
                dataSet2.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet2.setDrawValues(false)
                data.addDataSet(dataSet2)
            }

            var limit_classe1 = question?.label_classe_1?.split("-")
            var limit_min = limit_classe1?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max= limit_classe1?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min != null && limit_max != null){
                var greatPoints = entries.filter{ it.x >= limit_min && it.x < limit_max }
                if(question!!.echelle_bulle == "log") {
                    greatPoints =
                        entries.filter { 10.0.pow(it.x.toDouble()).toFloat() >= limit_min && 10.0.pow(it.x.toDouble()).toFloat() < limit_max }
                }
                //we create the data set with the points of this class
                val dataSet1 = ScatterDataSet(greatPoints, question!!.label_classe_1)
                dataSet1.color = Color.parseColor(couleurs.get(question?.thematique_id.toString())?.get(0))
                dataSet1.valueTextColor = Color.BLACK
                dataSet1.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet1.setDrawValues(false)
                data.addDataSet(dataSet1)
            }

        } else {

            //6 classes corresponding 1 into 1 (values and colors)

            //class 6
            var limit_classe6 = question?.label_classe_6?.split("/")
            // Six-class labels use "/" as the separator, and x is compared as stored, with no log
            // conversion.
            var limit_min6 = limit_classe6?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max6= limit_classe6?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min6 != null && limit_max6 != null){
                var greatPoints = entries.filter{ it.x >= limit_min6 && it.x <= limit_max6 }

                //we create the data set with the points of this class
                val dataSet6 = ScatterDataSet( greatPoints, question!!.label_classe_6)
                // In this branch every class takes its colour from the six-class palette by
                // position (class 6 uses index 5, and so on), whatever the theme.
                dataSet6.color = Color.parseColor(couleurs.get("sixclasse")?.get(5))
                dataSet6.valueTextColor = Color.BLACK
                dataSet6.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet6.setDrawValues(false)
                data.addDataSet(dataSet6)
            }



            //class 5
            var limit_classe5 = question?.label_classe_5?.split("/")
            var limit_min5 = limit_classe5?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max5= limit_classe5?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min5!= null && limit_max5 != null){
                var greatPoints = entries.filter{ it.x>= limit_min5 && it.x < limit_max5 }

                //we create the data set with the points of this class
                val dataSet5 = ScatterDataSet(greatPoints, question!!.label_classe_5)
                dataSet5.color = Color.parseColor(couleurs.get("sixclasse")?.get(4))
                dataSet5.valueTextColor = Color.BLACK
                dataSet5.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet5.setDrawValues(false)
                data.addDataSet(dataSet5)
            }

            var limit_classe4 = question?.label_classe_4?.split("/")
            var limit_min4 = limit_classe4?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max4= limit_classe4?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min4 != null && limit_max4 != null){
                var greatPoints = entries.filter{ it.x >= limit_min4 && it.x < limit_max4 }

                //we create the data set with the points of this class
                val dataSet4 = ScatterDataSet(greatPoints, question!!.label_classe_4)
                dataSet4.color = Color.parseColor(couleurs.get("sixclasse")?.get(3))
                dataSet4.valueTextColor = Color.BLACK
                dataSet4.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet4.setDrawValues(false)
                data.addDataSet(dataSet4)
            }

            var limit_classe3 = question?.label_classe_3?.split("/")
            var limit_min3 = limit_classe3?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max3= limit_classe3?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min3 != null && limit_max3 != null){
                var greatPoints = entries.filter{ it.x >= limit_min3 && it.x < limit_max3 }

                //we create the data set with the points of this class
                val dataSet3 = ScatterDataSet(greatPoints, question!!.label_classe_3)
                dataSet3.color = Color.parseColor(couleurs.get("sixclasse")?.get(2))
                dataSet3.valueTextColor = Color.BLACK
                dataSet3.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet3.setDrawValues(false)
                data.addDataSet(dataSet3)
            }

            var limit_classe2 = question?.label_classe_2?.split("/")
            var limit_min2 = limit_classe2?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max2= limit_classe2?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min2 != null && limit_max2 != null){
                var greatPoints = entries.filter{ it.x >= limit_min2 && it.x < limit_max2 }

                //we create the data set with the points of this class
                val dataSet2 = ScatterDataSet(greatPoints, question!!.label_classe_2)
                dataSet2.color = Color.parseColor(couleurs.get("sixclasse")?.get(1))
                dataSet2.valueTextColor = Color.BLACK
                dataSet2.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet2.setDrawValues(false)
                data.addDataSet(dataSet2)
            }

            var limit_classe1 = question?.label_classe_1?.split("/")
            var limit_min = limit_classe1?.get(0)?.replace(" ", "")?.toFloat()
            var limit_max= limit_classe1?.get(1)?.replace(" ", "")?.toFloat()

            if(limit_min != null && limit_max != null){
                var greatPoints = entries.filter{ it.x >= limit_min && it.x < limit_max }

                //we create the data set with the points of this class
                val dataSet1 = ScatterDataSet(greatPoints, question!!.label_classe_1)
                dataSet1.color = Color.parseColor(couleurs.get("sixclasse")?.get(0))
                dataSet1.valueTextColor = Color.BLACK
                dataSet1.scatterShape = ScatterChart.ScatterShape.CIRCLE
                dataSet1.setDrawValues(false)
                data.addDataSet(dataSet1)
            }
        }

        chart.data = data
        val l = chart.legend
        l.apply {
            verticalAlignment = Legend.LegendVerticalAlignment.TOP
            horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            orientation = Legend.LegendOrientation.VERTICAL
            textSize = 8F
            formSize = 8F
        }
        chart.legend.apply {
            setDrawInside(false)
            yEntrySpace = 0f
            yOffset = 0f
            isWordWrapEnabled = true
            // The legend can take at most 20% of the chart before it wraps.
            maxSizePercent = 0.20f
        }


        // This leaves extra space above the plot area.
        chart.extraTopOffset = 50f


        //update chart
        chart.data.notifyDataChanged()
        chart.notifyDataSetChanged()
        chart.invalidate()

        return view
    }

    interface OnFragmentInteractionListener {
        fun suivantScatterClick(questions: Array<QuestionPerception>, question_index : Int)
        fun quitClick()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Array<QuestionPerception>, param2: Int) =
            PerceptionScatterFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArray(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                }
            }
    }
}
