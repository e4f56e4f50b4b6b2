// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: what axes, legend and
// description share (sizes in dp).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float xOffset = 5f;
    private float yOffset = 5f;
    private float textSize = 10f;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public float getXOffset() { return xOffset; }
    public void setXOffset(float dp) { xOffset = dp; }
    public float getYOffset() { return yOffset; }
    public void setYOffset(float dp) { yOffset = dp; }
    /**
     * Getters give dp as set; the library gives pixels and clamps text size to 6–24 dp.
     */
    public float getTextSize() { return textSize; }
    public void setTextSize(float dp) { textSize = dp; }
}
