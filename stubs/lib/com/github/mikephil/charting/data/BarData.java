// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: data of a BarChart.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
}
