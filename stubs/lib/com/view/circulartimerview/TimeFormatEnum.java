// Stand-in for CircularTimerView (com.view.circulartimerview), written from the app's calls: the unit of a duration.
package com.view.circulartimerview;

public enum TimeFormatEnum {
    SECONDS(1000L);

    private final long millis;

    TimeFormatEnum(long millis) { this.millis = millis; }

    public long toMillis(long amount) { return amount * millis; }
}
