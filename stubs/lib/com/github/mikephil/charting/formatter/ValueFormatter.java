// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: turns axis values into
// labels; the app subclasses it and overrides getAxisLabel.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public class ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("#,##0.##");

    /**
     * This shows at most two decimals with grouping, while MPAndroidChart returns
     * String.valueOf(value).
     */
    public String getFormattedValue(float value) {
        return format.format(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
