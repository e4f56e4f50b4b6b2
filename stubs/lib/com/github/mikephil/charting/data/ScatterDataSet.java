// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a series of points.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {
    /**
     * The shape starts as CIRCLE here, while MPAndroidChart's ScatterDataSet starts with a square
     * shape.
     */
    private ScatterChart.ScatterShape scatterShape = ScatterChart.ScatterShape.CIRCLE;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public ScatterChart.ScatterShape getScatterShape() { return scatterShape; }
    public void setScatterShape(ScatterChart.ScatterShape shape) { scatterShape = shape; }
}
