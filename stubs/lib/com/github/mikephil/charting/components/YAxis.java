// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a vertical axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float spaceTop = 10f;

    /** Room above the highest value, in percent of the range, when no maximum is set. */
    public float getSpaceTop() { return spaceTop; }
    public void setSpaceTop(float percent) { spaceTop = percent; }
}
