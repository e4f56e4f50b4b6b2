// Stand-in for the SegmentedControl library (segmented_control.widget.custom.android.com.segmentedcontrol), written
// from the app's calls. The segments are the layout's android:entries (a string array), one clickable TextView each;
// a click selects its segment and tells the listeners (the old one unselected, then the new one selected).
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class SegmentedControl extends LinearLayout {
    private static final int ACCENT = Color.rgb(0x3F, 0x51, 0xB5);
    private final List<TextView> segmentViews = new ArrayList<>();
    private final List<SegmentViewHolder<String>> holders = new ArrayList<>();
    private final List<OnSegmentSelectedListener<String>> listeners = new ArrayList<>();
    private int selected = -1;

    public SegmentedControl(Context context) { this(context, null); }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setMeasureWithLargestChildEnabled(true);   // equal segments, each as wide as the widest text
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) for (CharSequence entry : entries) addSegment(entry.toString());
    }

    private void addSegment(String data) {
        final int index = segmentViews.size();
        float density = getResources().getDisplayMetrics().density;
        TextView view = new TextView(getContext());
        view.setText(data);
        view.setGravity(Gravity.CENTER);
        view.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        view.setOnClickListener(v -> select(index, true));
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        segmentViews.add(view);
        holders.add(new SegmentViewHolder<>(data));
        style(index);
    }

    private void style(int index) {
        boolean isSelected = index == selected;
        TextView view = segmentViews.get(index);
        GradientDrawable background = new GradientDrawable();
        background.setColor(isSelected ? ACCENT : Color.WHITE);
        background.setStroke((int) Math.max(1, getResources().getDisplayMetrics().density), ACCENT);
        view.setBackground(background);
        view.setTextColor(isSelected ? Color.WHITE : ACCENT);
        view.setSelected(isSelected);
    }

    public void setSelectedSegment(int position) {
        select(position, false);
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener<String> listener) {
        listeners.add(listener);
    }

    private void select(int index, boolean isUserAction) {
        if (index < 0 || index >= segmentViews.size()) {
            throw new IndexOutOfBoundsException("segment " + index + " of " + segmentViews.size());
        }
        if (index == selected) return;
        int old = selected;
        selected = index;
        if (old >= 0) {
            style(old);
            notifyListeners(old, false, isUserAction);
        }
        style(index);
        notifyListeners(index, true, isUserAction);
    }

    private void notifyListeners(int index, boolean isSelected, boolean isUserAction) {
        for (OnSegmentSelectedListener<String> l : new ArrayList<>(listeners)) {
            l.onSegmentSelected(holders.get(index), isSelected, isUserAction);
        }
    }
}
