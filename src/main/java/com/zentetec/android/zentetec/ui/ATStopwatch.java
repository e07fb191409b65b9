/*
 * Drives one tappable timer card for an ActivityItem: each tap on the card alternates start() and
 * stop(), restyles the card and reports to the registered Callbacks. Time builds up across runs
 * because each start shifts the chronometer base by the time since the last stop, measured with
 * SystemClock.elapsedRealtime. Pauses are therefore left out of the displayed total, while
 * onStopwatchStopped receives only the length of the run that just ended. Callbacks are optional
 * and must be registered with setCallbacks to receive events.
 */
package com.zentetec.android.zentetec.ui;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.ActivityItem;
import com.zentetec.android.zentetec.ui.view.MillisecondChronometer;

/**
 * A controller class that wraps the behavior associated with the stopwatches used in the Activity Tracker.
 */
public class ATStopwatch implements ATActivityItemView {

    public interface Callbacks {
        void onStopwatchStarted(ATStopwatch stopwatch, ActivityItem item);
        void onStopwatchStopped(ATStopwatch stopwatch, ActivityItem item, float time);
    }

    private ActivityItem mActivityItem;
    private View mView;
    private TextView mLabel;
    private MillisecondChronometer mChronometer;
    private CardView mCard;

    private boolean mIsRunning;
    /**
     * Chronometer base in elapsedRealtime milliseconds; each pause moves it forward so the display
     * resumes where it stopped.
     */
    private long mStartTime;
    /**
     * The elapsedRealtime moment of the last stop. Until the first start it holds the initial time
     * as a duration instead.
     */
    private long mStopTime;
    /**
     * The moment the current run began, used for the per-run time passed to onStopwatchStopped.
     */
    private long mSegmentStartTime;
    private Callbacks mCallbacks;

    ATStopwatch(LayoutInflater inflater, ActivityItem activityItem, float initialTime) {
        mActivityItem = activityItem;
        mStartTime = 0L;
        mSegmentStartTime = 0L;
        // Seconds to milliseconds: 1.5 becomes 1500.
        mStopTime = Math.round(initialTime * 1000);
        mView = inflater.inflate(R.layout.item_at_timer, null, false);

        mLabel = (TextView) mView.findViewById(R.id.item_at_timer_label);
        mChronometer = (MillisecondChronometer) mView.findViewById(R.id.item_at_timer_chronometer);
        mCard = (CardView) mView.findViewById(R.id.item_at_timer_card);

        mCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleStopwatch();
            }
        });

        // A base of now minus 1500 makes the display show 1.5 s already elapsed before the first
        // start.
        mChronometer.setBase(getSystemElapsedTime() - mStopTime);
    }

    void setLabelText(String text) {
        mLabel.setText(text);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public ActivityItem getItem() {
        return mActivityItem;
    }

    private void toggleStopwatch() {
        if (mIsRunning) {
            stop();
        } else {
            start();
        }
    }

    public void start() {
        mSegmentStartTime = getSystemElapsedTime();
        // Moves the base by the time since the last stop. A first start at time T with an initial
        // 1500 ms gives base T - 1500, which continues from 1.5 s. A later start 4000 ms after a
        // stop moves the base 4000 ms forward, so the pause is not counted.
        mStartTime += timeSinceLastStop();
        mChronometer.setBase(mStartTime);
        mChronometer.start();
        mChronometer.setTextColor(mChronometer.getResources().getColor(R.color.usah_red));
        mCard.setCardBackgroundColor(Color.argb(255, 255, 128, 0));
        mIsRunning = true;

        if (mCallbacks != null) {
            mCallbacks.onStopwatchStarted(this, mActivityItem);
        }
    }

    private long timeSinceLastStop() {
        return getSystemElapsedTime() - mStopTime;
    }

    private long getSystemElapsedTime() {
        return SystemClock.elapsedRealtime();
    }

    void stop() {
        mChronometer.setTextColor(Color.WHITE);
        // The styling is reset even when the stopwatch was not running.
        mCard.setCardBackgroundColor(Color.parseColor("#007AFF"));

        if (mIsRunning) {
            mChronometer.stop();
            mStopTime = getSystemElapsedTime();

            if (mCallbacks != null) {
                // Covers only the run that just ended: a start at 10000 ms and a stop at 12500 ms
                // report 2.5 s.
                float elapsedSeconds = (mStopTime - mSegmentStartTime) / 1000f;
                mCallbacks.onStopwatchStopped(this, mActivityItem, elapsedSeconds);
            }
        }

        mIsRunning = false;
    }

    boolean isRunning() {
        return mIsRunning;
    }
}
