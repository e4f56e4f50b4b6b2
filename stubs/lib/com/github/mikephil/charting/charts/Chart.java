// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: the common chart view.
// It holds the data, axes, legend, description and marker, draws them plainly (axis ranges follow the data unless
// set), and routes a tap to the nearest entry, which refreshes and shows the marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ValueFormatter valueFormatter = new ValueFormatter();
    private MarkerView marker;
    private float extraTopOffset;
    private float maxHighlightDistance = 500f;
    private Entry highlightedEntry;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    protected float xMin, xMax, yMin, yMax;
    private final List<List<DataSet<? extends Entry>>> legendRows = new ArrayList<>();
    private float legendRowHeight;

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }
    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public T getData() { return data; }

    /**
     * Redraws by itself; the library's setData only recomputes and leaves the redraw to a call of
     * invalidate().
     */
    public void setData(T data) {
        this.data = data;
        highlightedEntry = null;
        notifyDataSetChanged();
        invalidate();
    }

    /** Takes the data's changed entries into account (bounds recomputed; a vanished selection is dropped). */
    public void notifyDataSetChanged() {
        if (data == null) return;
        data.notifyDataChanged();
        if (highlightedEntry != null && indexOfSet(highlightedEntry) < 0) highlightedEntry = null;
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public MarkerView getMarker() { return marker; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public float getExtraTopOffset() { return extraTopOffset; }
    public void setExtraTopOffset(float dp) { extraTopOffset = dp; }
    /** Farthest a tap may be from an entry (dp) to select it. */
    public float getMaxHighlightDistance() { return maxHighlightDistance; }
    public void setMaxHighlightDistance(float dp) { maxHighlightDistance = dp; }

    /** Draws one data set inside the plot area (clipped to it). */
    protected abstract void drawDataSet(Canvas canvas, DataSet<? extends Entry> set);

    /** Half the room an entry takes on the x axis (bars are wider than points). */
    protected float xPadding() { return 0f; }

    /** Distance from a tap to an entry, in pixels. */
    protected float touchDistance(float dx, float dy) { return (float) Math.hypot(dx, dy); }

    protected float dp(float v) { return v * getResources().getDisplayMetrics().density; }
    protected float px(float x) { return content.left + (x - xMin) / (xMax - xMin) * content.width(); }
    protected float py(float y) { return content.bottom - (y - yMin) / (yMax - yMin) * content.height(); }

    private boolean hasEntries() {
        if (data == null) return false;
        for (DataSet<? extends Entry> set : data.getDataSets()) if (!set.getEntries().isEmpty()) return true;
        return false;
    }

    private int indexOfSet(Entry e) {
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) if (sets.get(i).getEntries().contains(e)) return i;
        return -1;
    }

    /** Computes the value ranges, the legend rows and the plot area for the current size. */
    private void prepare() {
        float dxMin = Float.MAX_VALUE, dxMax = -Float.MAX_VALUE, dyMin = Float.MAX_VALUE, dyMax = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                dxMin = Math.min(dxMin, e.getX());
                dxMax = Math.max(dxMax, e.getX());
                dyMin = Math.min(dyMin, e.getY());
                dyMax = Math.max(dyMax, e.getY());
            }
        }
        xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : dxMin - xPadding();
        xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : dxMax + xPadding();
        if (!(xMax > xMin)) xMax = xMin + 1f;
        float range = dyMax - dyMin;
        // With every value 5, range becomes 5 and yMin 4.5; the library instead widens a flat
        // range by 1 on each side before adding its spaces.
        if (range == 0f) range = Math.max(1f, Math.abs(dyMax));
        // Only the left axis's custom bounds and space-top set the y range, and the right axis
        // labels that same range; the library gives each y axis its own bounds and spaces.
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : dyMin - range * 0.1f;
        yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : dyMax + range * axisLeft.getSpaceTop() / 100f;
        if (!(yMax > yMin)) yMax = yMin + 1f;

        float top = getPaddingTop() + dp(extraTopOffset) + dp(6);
        float bottom = getHeight() - getPaddingBottom() - dp(6);
        float legendHeight = layoutLegend();
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            float reserved = Math.min(legendHeight, legend.getMaxSizePercent() * getHeight());
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) top += reserved;
            else bottom -= reserved;
        }
        if (xAxis.isEnabled()) {
            float h = dp(xAxis.getTextSize()) * 1.5f + dp(xAxis.getYOffset());
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= h;
            else top += h;
        }
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? labelsWidth(axisLeft) + dp(axisLeft.getXOffset()) : 0) + dp(8);
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelsWidth(axisRight) + dp(axisRight.getXOffset()) : 0) - dp(12);
        content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    /** Splits the labelled data sets into legend rows; returns the legend's height. */
    private float layoutLegend() {
        legendRows.clear();
        paint.setTextSize(dp(legend.getTextSize()));
        legendRowHeight = Math.max(dp(legend.getTextSize()), dp(legend.getFormSize())) * 1.3f + dp(legend.getYEntrySpace());
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight() - dp(legend.getXOffset()) * 2;
        List<DataSet<? extends Entry>> row = new ArrayList<>();
        float rowWidth = 0;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() == null) continue;
            float w = legendEntryWidth(set);
            boolean newRow = legend.getOrientation() == Legend.LegendOrientation.VERTICAL
                    || (legend.isWordWrapEnabled() && rowWidth + w > maxWidth);
            if (newRow && !row.isEmpty()) {
                legendRows.add(row);
                row = new ArrayList<>();
                rowWidth = 0;
            }
            row.add(set);
            rowWidth += w;
        }
        if (!row.isEmpty()) legendRows.add(row);
        return legendRows.isEmpty() ? 0 : legendRows.size() * legendRowHeight + dp(legend.getYOffset());
    }

    private float legendEntryWidth(DataSet<? extends Entry> set) {
        return dp(legend.getFormSize()) + dp(4) + paint.measureText(set.getLabel()) + dp(8);
    }

    /** Label values of an axis between min and max: about labelCount steps, a round step, not below granularity. */
    private List<Float> axisValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        double interval = roundToNextSignificant((max - min) / (double) axis.getLabelCount());
        if (axis.isGranularityEnabled()) interval = Math.max(interval, axis.getGranularity());
        if (!(interval > 0) || Double.isInfinite(interval)) return values;
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        if (interval / magnitude > 5) interval = Math.floor(10 * magnitude);
        double first = Math.ceil(min / interval) * interval;
        for (double v = first; v <= max + interval * 1e-4 && values.size() < 100; v += interval) {
            values.add((float) (Math.abs(v) < interval * 1e-6 ? 0 : v));
        }
        return values;
    }

    private static double roundToNextSignificant(double v) {
        if (v == 0 || Double.isNaN(v) || Double.isInfinite(v)) return 0;
        double magnitude = Math.pow(10, 1 - (int) Math.ceil(Math.log10(Math.abs(v))));
        return Math.round(v * magnitude) / magnitude;
    }

    private float labelsWidth(YAxis axis) {
        float width = 0;
        for (float v : axisValues(axis, yMin, yMax)) {
            String label = axis.getValueFormatter().getAxisLabel(v, axis);
            paint.setTextSize(dp(axis.getTextSize()));
            width = Math.max(width, paint.measureText(label == null ? "" : label));
        }
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        prepare();
        drawAxes(canvas);

        int save = canvas.save();
        canvas.clipRect(content);
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            paint.setStyle(Paint.Style.FILL);
            drawDataSet(canvas, set);
        }
        canvas.restoreToCount(save);
        paint.setStyle(Paint.Style.FILL);

        drawValues(canvas);
        drawLimitLines(canvas);
        drawLegend(canvas);
        drawDescription(canvas);

        // Only the marker shows the selection here; the library also draws highlight indicators,
        // such as crosshair lines on a line chart or a shaded bar, and calls refreshContent on
        // every draw rather than only on a tap.
        if (marker != null && highlightedEntry != null) {
            marker.draw(canvas, px(highlightedEntry.getX()), py(highlightedEntry.getY()));
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dp(0.5f));
        if (xAxis.isEnabled()) {
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            for (float v : axisValues(xAxis, xMin, xMax)) {
                float x = px(v);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
                String label = xAxis.getValueFormatter().getAxisLabel(v, xAxis);
                paint.setColor(Color.BLACK);
                paint.setTextSize(dp(xAxis.getTextSize()));
                paint.setTextAlign(Paint.Align.CENTER);
                float y = bottom ? content.bottom + dp(xAxis.getYOffset()) + paint.getTextSize()
                        : content.top - dp(xAxis.getYOffset());
                canvas.drawText(label == null ? "" : label, x, y, paint);
            }
            paint.setColor(Color.GRAY);
            float y = bottom ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        for (float v : axisValues(axis, yMin, yMax)) {
            float y = py(v);
            if (left) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            String label = axis.getValueFormatter().getAxisLabel(v, axis);
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(axis.getTextSize()));
            paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? content.left - dp(axis.getXOffset()) : content.right + dp(axis.getXOffset());
            canvas.drawText(label == null ? "" : label, x, y + paint.getTextSize() / 3f, paint);
        }
        paint.setColor(Color.GRAY);
        float x = left ? content.left : content.right;
        canvas.drawLine(x, content.top, x, content.bottom, paint);
    }

    private void drawValues(Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(9));
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            // The 100-entry cut is made per set here; the library compares the chart's total entry
            // count with its max visible count, scaled by zoom.
            if (!set.isDrawValuesEnabled() || set.getEntries().size() > 100) continue;
            paint.setColor(set.getValueTextColor());
            for (Entry e : set.getEntries()) {
                float x = px(e.getX()), y = py(e.getY());
                if (!content.contains(x, y)) continue;
                // One chart-wide formatter serves every set; the library formats each set's values
                // with that set's own formatter.
                canvas.drawText(valueFormatter.getFormattedValue(e.getY()), x, y - dp(5), paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLimitLines(Canvas canvas) {
        for (LimitLine l : xAxis.getLimitLines()) {
            float x = px(l.getLimit());
            if (x < content.left || x > content.right) continue;
            paint.setColor(l.getLineColor());
            paint.setStrokeWidth(dp(l.getLineWidth()));
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            drawLimitLabel(canvas, l, x + dp(4), content.top + dp(l.getTextSize()));
        }
        // Limit lines added to the right axis are never drawn here, unlike the library.
        for (LimitLine l : axisLeft.getLimitLines()) {
            float y = py(l.getLimit());
            if (y < content.top || y > content.bottom) continue;
            paint.setColor(l.getLineColor());
            paint.setStrokeWidth(dp(l.getLineWidth()));
            canvas.drawLine(content.left, y, content.right, y, paint);
            drawLimitLabel(canvas, l, content.left + dp(4), y - dp(3));
        }
    }

    private void drawLimitLabel(Canvas canvas, LimitLine l, float x, float y) {
        if (l.getLabel() == null) return;
        paint.setColor(Color.BLACK);
        paint.setTextSize(dp(l.getTextSize()));
        canvas.drawText(l.getLabel(), x, y, paint);
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled() || legendRows.isEmpty()) return;
        paint.setTextSize(dp(legend.getTextSize()));
        float form = dp(legend.getFormSize());
        float blockWidth = 0;
        for (List<DataSet<? extends Entry>> row : legendRows) blockWidth = Math.max(blockWidth, rowWidth(row));
        float startX = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER
                ? (getWidth() - blockWidth) / 2f : getPaddingLeft() + dp(legend.getXOffset());
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? getPaddingTop() + dp(legend.getYOffset())
                : getHeight() - getPaddingBottom() - dp(legend.getYOffset()) - legendRows.size() * legendRowHeight;
        for (List<DataSet<? extends Entry>> row : legendRows) {
            float x = startX;
            float centerY = y + legendRowHeight / 2f;
            for (DataSet<? extends Entry> set : row) {
                paint.setColor(set.getColor());
                if (legend.getForm() == Legend.LegendForm.LINE) {
                    paint.setStrokeWidth(dp(3));
                    canvas.drawLine(x, centerY, x + form, centerY, paint);
                } else {
                    canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, paint);
                }
                paint.setColor(Color.BLACK);
                canvas.drawText(set.getLabel(), x + form + dp(4), centerY + paint.getTextSize() / 3f, paint);
                x += legendEntryWidth(set);
            }
            y += legendRowHeight;
        }
    }

    private float rowWidth(List<DataSet<? extends Entry>> row) {
        float w = 0;
        for (DataSet<? extends Entry> set : row) w += legendEntryWidth(set);
        return w;
    }

    private void drawDescription(Canvas canvas) {
        String text = description.getText();
        if (!description.isEnabled() || text == null || text.isEmpty()) return;
        paint.setColor(Color.BLACK);
        paint.setTextSize(dp(description.getTextSize()));
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - getPaddingRight() - dp(description.getXOffset()),
                getHeight() - getPaddingBottom() - dp(description.getYOffset()), paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) return super.onTouchEvent(event);
        // Only a finger lift counts and every event is consumed: there is no drag, pinch zoom or
        // double-tap zoom as in the library, and tapping the selected entry again keeps it rather
        // than clearing it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    /** Selects the entry nearest to a tap within maxHighlightDistance and refreshes the marker; else clears. */
    private void highlightNearest(float tapX, float tapY) {
        prepare();
        Entry best = null;
        int bestSet = -1;
        float bestDistance = dp(maxHighlightDistance);
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                float d = touchDistance(px(e.getX()) - tapX, py(e.getY()) - tapY);
                if (d <= bestDistance) {
                    bestDistance = d;
                    best = e;
                    bestSet = i;
                }
            }
        }
        highlightedEntry = best;
        if (best != null && marker != null) {
            marker.refreshContent(best, new Highlight(best.getX(), best.getY(), bestSet));
        }
        invalidate();
    }
}
