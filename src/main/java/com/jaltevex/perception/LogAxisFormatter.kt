/*
 * Labels a chart axis whose values are base-10 logarithms by turning each back into a rounded
 * whole number with French digit grouping.
 */
package com.jaltevex.perception

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.pow
import kotlin.math.round

class LogAxisFormatter() : ValueFormatter() {

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        // Example: 2.5 gives about 316.2, which rounds to 316.
        val pow = 10.0.pow(value.toDouble())
        val round = round(pow)
        return NumberFormat.getIntegerInstance(Locale.FRANCE).format(round)
    }
}
