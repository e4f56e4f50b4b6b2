// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a line chart
// (entries joined in list order, optional circles with holes).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {
    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<? extends Entry> dataSet) {
        LineDataSet set = (LineDataSet) dataSet;
        List<Entry> entries = set.getEntries();
        paint.setColor(set.getColor());
        // Line width and circle radii are fixed here; the library takes them from each set, along
        // with its drawing mode, such as cubic.
        paint.setStrokeWidth(dp(1.5f));
        for (int i = 1; i < entries.size(); i++) {
            Entry a = entries.get(i - 1), b = entries.get(i);
            canvas.drawLine(px(a.getX()), py(a.getY()), px(b.getX()), py(b.getY()), paint);
        }
        if (!set.isDrawCirclesEnabled()) return;
        for (Entry e : entries) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(px(e.getX()), py(e.getY()), dp(4), paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(2), paint);
            }
        }
    }
}
