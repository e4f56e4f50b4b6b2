// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: where and how the data
// sets' labels are listed.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * These enums have fewer constants than the library's, which add forms such as CIRCLE, NONE
     * and DEFAULT, a CENTER vertical alignment and a RIGHT horizontal one.
     */
    public enum LegendForm { SQUARE, LINE }
    public enum LegendVerticalAlignment { TOP, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    private float yEntrySpace;
    private boolean wordWrap;
    private float maxSizePercent = 0.95f;

    public LegendForm getForm() { return form; }
    public void setForm(LegendForm form) { this.form = form; }
    public float getFormSize() { return formSize; }
    public void setFormSize(float dp) { formSize = dp; }
    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(LegendVerticalAlignment a) { verticalAlignment = a; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { horizontalAlignment = a; }
    public LegendOrientation getOrientation() { return orientation; }
    public void setOrientation(LegendOrientation o) { orientation = o; }
    public boolean isDrawInsideEnabled() { return drawInside; }
    public void setDrawInside(boolean inside) { drawInside = inside; }
    public float getYEntrySpace() { return yEntrySpace; }
    public void setYEntrySpace(float dp) { yEntrySpace = dp; }
    /** Horizontal legends wrap onto more rows when enabled, else stay on one row. */
    public boolean isWordWrapEnabled() { return wordWrap; }
    public void setWordWrapEnabled(boolean enabled) { wordWrap = enabled; }
    /** Share of the chart's height the legend may take from the plot area. */
    public float getMaxSizePercent() { return maxSizePercent; }
    public void setMaxSizePercent(float percent) { maxSizePercent = percent; }
}
