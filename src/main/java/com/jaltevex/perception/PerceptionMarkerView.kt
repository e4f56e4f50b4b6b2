/*
 * Fills an MPAndroidChart marker with the country, region and formatted value of a highlighted
 * entry. refreshContent expects each Entry's data to be a three-element array holding Properties,
 * QuestionPerception and a mode string. Mode "scatter" shows the x value and any other mode shows
 * y. getOffset computes the offset once and keeps the marker centred above the point.
 */
package com.jaltevex.perception

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.jaltevex.R
import com.jaltevex.classe.Properties
import com.jaltevex.classe.QuestionPerception
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.pow
import kotlin.math.round

class PerceptionMarkerView(context: Context?,
                            layoutResource: Int) : MarkerView(context, layoutResource) {
    private var myContext : Context?=null

    private val tv_titre_valeur: TextView
    private var tv_valeur: TextView
    private var tv_pays: TextView
    private val tv_region : TextView


    init {

        // find your layout components
        tv_pays = findViewById(R.id.tv_pays)
        tv_titre_valeur = findViewById(R.id.tv_titre_valeur)
        tv_valeur = findViewById(R.id.tv_valeur)
        tv_region = findViewById(R.id.tv_region)
    }


    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry, highlight: Highlight?) {
        // Entry.data must be an array ordered as [Properties, QuestionPerception, String]; any
        // other shape throws ClassCastException or an index error.
        @Suppress("UNCHECKED_CAST")
        val dataset = e.data as Array<Any>
        val carte_choisie = dataset[0] as Properties
        val question_choisie = dataset[1] as QuestionPerception
        val mode = dataset[2] as String

        tv_pays.text = carte_choisie.Pays.toString()
        tv_region.text = carte_choisie.NUTS_NAME.toString()
        if (mode == "scatter") {
            // On a log scale x holds log10 of the value, so it is raised back and rounded: x = 2.5
            // gives 316.2…, shown as 316.
            if (question_choisie.echelle_bulle=="log") {
                tv_valeur.text = NumberFormat.getInstance(Locale.FRANCE)
                        .format(round(10.0.pow(e.x.toDouble()).toFloat()))
            }
            else {
                tv_valeur.text = NumberFormat.getInstance(Locale.FRANCE).format(e.x)
            }
        }
        else{
            // Outside scatter mode the value shown is y, formatted with French separators such as
            // a decimal comma.
            tv_valeur.text = NumberFormat.getInstance(Locale.FRANCE).format(e.y)
        }

        tv_titre_valeur.text = question_choisie.bulles_axehorizontal.toString() + " : "
        super.refreshContent(e, highlight)
    }


    override fun getOffset(): MPPointF {

        // The offset is cached on the first call, so width and height must already be measured
        // then; otherwise the cached offset stays at zero.
        if(mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
        }

        return mOffset!!
    }

    private var mOffset: MPPointF? = null
}
