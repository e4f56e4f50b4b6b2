// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a line series.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private int circleColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    /**
     * There is one circle colour here, while MPAndroidChart keeps a list read with
     * getCircleColor(index).
     */
    public void setCircleColor(int color) { circleColor = color; }
    public int getCircleColor() { return circleColor; }
}
