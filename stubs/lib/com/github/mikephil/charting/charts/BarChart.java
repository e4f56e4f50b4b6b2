// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a bar chart
// (bars 0.85 x-units wide, from 0 to the value; a tap selects the bar of its column).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends Chart<BarData> {
    private static final float BAR_WIDTH = 0.85f;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected float xPadding() { return 0.5f; }

    @Override
    protected float touchDistance(float dx, float dy) { return Math.abs(dx); }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<? extends Entry> set) {
        paint.setColor(set.getColor());
        for (Entry e : set.getEntries()) {
            float left = px(e.getX() - BAR_WIDTH / 2f), right = px(e.getX() + BAR_WIDTH / 2f);
            float top = py(Math.max(e.getY(), 0f)), bottom = py(Math.min(e.getY(), 0f));
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
