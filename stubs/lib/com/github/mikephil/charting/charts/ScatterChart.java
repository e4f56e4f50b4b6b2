// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a scatter chart
// (15 dp shapes at each entry; half an x-unit of room at both ends, as the library's ScatterChart gives its x axis).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends Chart<ScatterData> {
    public enum ScatterShape { CIRCLE }

    public ScatterChart(Context context) { super(context); }
    public ScatterChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public ScatterChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected float xPadding() { return 0.5f; }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<? extends Entry> set) {
        paint.setColor(set.getColor());
        // Every entry becomes a circle; the library's default shape is a square, and its
        // ScatterShape has more constants.
        for (Entry e : set.getEntries()) {
            canvas.drawCircle(px(e.getX()), py(e.getY()), dp(7.5f), paint);
        }
    }
}
