// Stand-in for CircularTimerView (com.view.circulartimerview), written from the app's calls: a countdown on the main
// looper (android.os.CountDownTimer) drawn as a circle whose arc grows with the elapsed share, with the listener's
// tick text in the middle; the listener is told each tick and at the end.
package com.view.circulartimerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

public class CircularTimerView extends View {
    private static final long TICK_MS = 100L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private CircularTimerListener listener;
    private long durationMs;
    private CountDownTimer timer;
    private float progress;
    private String text = "";

    public CircularTimerView(Context context) { super(context); }
    public CircularTimerView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Elapsed share of the countdown, 0 to 100. */
    public float getProgress() { return progress; }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void setCircularTimerListener(CircularTimerListener listener, long time, TimeFormatEnum format) {
        this.listener = listener;
        this.durationMs = format.toMillis(time);
    }

    public void startTimer() {
        stopTimer();
        if (durationMs <= 0) return;
        timer = new CountDownTimer(durationMs, TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                show(0L);
                if (listener != null) listener.onTimerFinished();
            }
        };
        show(durationMs);
        timer.start();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void show(long remainingMs) {
        if (listener != null) text = listener.updateDataOnTick(remainingMs);
        setProgress(100f * (durationMs - remainingMs) / durationMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        oval.set((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text == null ? "" : text, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3f, paint);
    }
}
