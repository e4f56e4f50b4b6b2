// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: the chart's corner text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    /**
     * The library's default text is "Description Label"; here the default draws nothing.
     */
    private String text = "";

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
