// Stand-in for CircularTimerView (com.view.circulartimerview), written from the app's calls: the countdown's callbacks.
package com.view.circulartimerview;

public interface CircularTimerListener {
    /** Called on each tick; the returned text is shown in the circle. */
    String updateDataOnTick(long remainingTimeInMs);

    void onTimerFinished();
}
