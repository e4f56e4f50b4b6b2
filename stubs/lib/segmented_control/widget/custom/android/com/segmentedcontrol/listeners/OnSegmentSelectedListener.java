// Stand-in for the SegmentedControl library (segmented_control.widget.custom.android.com.segmentedcontrol), written
// from the app's calls: told when a segment becomes selected or unselected.
package segmented_control.widget.custom.android.com.segmentedcontrol.listeners;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

public interface OnSegmentSelectedListener<D> {
    void onSegmentSelected(SegmentViewHolder<D> segmentViewHolder, boolean isSelected, boolean isUserAction);
}
