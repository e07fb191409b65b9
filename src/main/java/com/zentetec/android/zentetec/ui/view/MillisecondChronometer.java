package com.zentetec.android.zentetec.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Class that implements a simple timer showing hundredths of a second.
 * <p>
 * You can give it a start time in the {@link android.os.SystemClock#elapsedRealtime} timebase,
 * and it counts up from that. If you don't give it a base time, it uses the
 * time at which the view was created.
 */
@RemoteViews.RemoteView
public class MillisecondChronometer extends TextView {
    /**
     * Reference point in the elapsedRealtime timebase; the shown time is always now minus this
     * value.
     */
    private long mBase;
    private boolean mVisible;
    private boolean mStarted;
    /**
     * True only while tick messages are being scheduled, which requires both mVisible and
     * mStarted.
     */
    private boolean mRunning;
    private OnChronometerTickListener mOnChronometerTickListener;
    private StringBuilder mRecycle = new StringBuilder(8);
    private DecimalFormat mDecimalFormat;

    private static final int TICK_WHAT = 2;
    private String mFormat;
    private StringBuilder mFormatBuilder;

    /**
     * Initialize this Chronometer object.
     * Sets the base to the current time.
     */
    private void init() {
        // Pads every field to at least two digits, e.g. 5 becomes "05".
        mDecimalFormat = new DecimalFormat("00");
        mBase = SystemClock.elapsedRealtime();
        updateText(mBase);
    }

    /**
     * Interface definition for a callback to be invoked when the Chronometer
     * changes.
     */
    public interface OnChronometerTickListener {
        void onChronometerTick(MillisecondChronometer chronometer);
    }

    public MillisecondChronometer(Context context) {
        this(context, null, 0);
    }

    public MillisecondChronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MillisecondChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Set the time that the count-up timer is in reference to.
     *
     * @param base Use the {@link android.os.SystemClock#elapsedRealtime} time base.
     */
    public void setBase(long base) {
        mBase = base;
        // Notifies the listener and redraws at once, even when the chronometer is not running.
        dispatchChronometerTick();
        updateText(SystemClock.elapsedRealtime());
    }

    /**
     * Return the base time as set through {@link #setBase}.
     */
    public long getBase() {
        return mBase;
    }

    /**
     * Sets the format string.
     *
     * @param format the format string.
     */
    public void setFormat(String format) {
        mFormat = format;
        if (format != null && mFormatBuilder == null) {
            mFormatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    /**
     * Returns the current format string as set through {@link #setFormat}.
     */
    public String getFormat() {
        return mFormat;
    }

    /**
     * Sets the listener to be called when the chronometer changes.
     *
     * @param listener The listener.
     */
    public void setOnChronometerTickListener(
            OnChronometerTickListener listener) {
        mOnChronometerTickListener = listener;
    }

    /**
     * @return The listener (may be null) that is listening for chronometer change
     *         events.
     */
    public OnChronometerTickListener getOnChronometerTickListener() {
        return mOnChronometerTickListener;
    }

    /**
     * Start counting up.  This does not affect the base as set from {@link #setBase}, just
     * the view display.
     *
     * Ticks are scheduled on the handler while the view is visible; each start() call
     * should have a reciprocal call to {@link #stop}.
     */
    public void start() {
        mStarted = true;
        updateRunning();
    }

    /**
     * Stop counting up.  This does not affect the base as set from {@link #setBase}, just
     * the view display.
     *
     * This stops the messages to the handler, effectively releasing resources that would
     * be held as the chronometer is running, via start().
     */
    public void stop() {
        mStarted = false;
        updateRunning();
    }

    public void setStarted(boolean started) {
        mStarted = started;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view stops ticking so no pending message keeps updating it.
        mVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both pause ticking; only VISIBLE lets it run.
        mVisible = visibility == VISIBLE;
        updateRunning();
    }

    /**
     * Formats now - mBase, in milliseconds, as [HH:]MM:SS.hh. E.g. 3,723,450 ms gives 1 hour, 2
     * minutes, 3 seconds and 45 hundredths, shown as "01:02:03.45"; under an hour the hours field
     * is left out, as in "02:03.45".
     */
    private synchronized void updateText(long now) {
        long elapsed = now - mBase;
        int hours = (int)(elapsed / 3600000);
        int remainder = (int)(elapsed % 3600000);
        int minutes = remainder / 60000;
        int seconds = (remainder % 60000) / 1000;
        // Hundredths are truncated rather than rounded, so 459 ms shows as 45.
        int hundredths = (((int) elapsed) % 1000) / 10;

        // The same builder is cleared and reused on every tick instead of allocating a new one.
        mRecycle.setLength(0);
        if (hours > 0) {
            mRecycle.append(mDecimalFormat.format(hours)).append(':');
        }
        mRecycle.append(mDecimalFormat.format(minutes)).append(':');
        mRecycle.append(mDecimalFormat.format(seconds)).append('.');
        mRecycle.append(mDecimalFormat.format(hundredths));
        setText(mRecycle.toString());


    }

    /**
     * Acts only when the combined state changes, so a second start() while running does not queue
     * a second chain of tick messages.
     */
    private void updateRunning() {
        boolean running = mVisible && mStarted;
        if (running != mRunning) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                // Ticks are spaced 10 ms apart, one hundredth of a second, matching the finest
                // field shown.
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 10);
            } else {
                mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message m) {
            // The re-check ends the self-rescheduling chain once updateRunning has cleared
            // mRunning.
            if (mRunning) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), 10);
            }
        }
    };

    void dispatchChronometerTick() {
        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(this);
        }
    }


    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(MillisecondChronometer.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MillisecondChronometer.class.getName());
    }
}
