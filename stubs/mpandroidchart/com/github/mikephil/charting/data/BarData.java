// Stand-in for MPAndroidChart's BarData: what a BarChart draws.
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet dataSet;

    /**
     * Holds one set only; MPAndroidChart's BarData can hold several.
     */
    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }
}
