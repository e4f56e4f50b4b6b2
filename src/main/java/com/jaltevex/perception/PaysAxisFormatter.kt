/*
 * Maps 1-based axis positions to entries of pays, with an empty label outside 1..pays.size or for
 * a null entry.
 */
package com.jaltevex.perception

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class PaysAxisFormatter(val pays: Array<String?>) : ValueFormatter() {

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {

        if(axis!=null) axis.textSize=8F

        // Example: 2.7 passes the check, and (2.7-1).toInt() is 1, so pays[1]; 0 yields "".
        return if(value<=pays.size && value>0){
            pays[(value-1).toInt()] ?: ""
        }else{
            ""
        }
    }
}
