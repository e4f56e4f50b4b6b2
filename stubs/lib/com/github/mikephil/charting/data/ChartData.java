// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: the data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets = new ArrayList<>();

    public void addDataSet(T set) {
        if (set != null) dataSets.add(set);
    }

    public List<T> getDataSets() { return dataSets; }

    /** Removes every data set. */
    public void clearValues() { dataSets.clear(); }

    /** Recomputes every set's bounds after its entries changed. */
    public void notifyDataChanged() {
        // Only each set's own bounds are recomputed here, while MPAndroidChart also keeps
        // chart-wide minimum and maximum values.
        for (T set : dataSets) set.calcMinMax();
    }
}
