// Stand-in for the SegmentedControl library (segmented_control.widget.custom.android.com.segmentedcontrol), written
// from the app's calls: one segment as the listeners see it.
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

public class SegmentViewHolder<D> {
    private final D segmentData;

    public SegmentViewHolder(D segmentData) {
        this.segmentData = segmentData;
    }

    public D getSegmentData() { return segmentData; }
}
