// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: data of a ScatterChart.
package com.github.mikephil.charting.data;

public class ScatterData extends ChartData<ScatterDataSet> {
}
