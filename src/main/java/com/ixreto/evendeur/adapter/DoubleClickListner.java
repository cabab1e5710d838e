/*
 * Tells single clicks from double clicks. A click less than 300 ms after the previous one is a
 * double click. Otherwise onSingleClick is scheduled 400 ms later and is cancelled if a double
 * click comes first. Subclasses supply the two callbacks.
 */
package com.ixreto.evendeur.adapter;

import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DoubleClickListner implements View.OnClickListener {
    /**
     * Must exceed DOUBLE_CLICK_TIME so a second tap can still cancel the pending single click;
     * with taps at 0 and 250 ms, 250 < 300 makes a double click and the timer set at 0 is
     * cancelled.
     */
    private int DELAY = 400;
    private Timer timer = null;

    private static final long DOUBLE_CLICK_TIME = 300;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME) {
            processOnDoubleClick(v);
        } else {
            processOnSingleClick(v);
        }
        lastClickTime = clickTime;
    }

    public void processOnDoubleClick(View view) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        onDoubleClick(view);
    }

    public void processOnSingleClick(final View view) {
        // The Handler binds to the clicking thread's looper, so onSingleClick runs there and not
        // on the Timer thread.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onSingleClick(view);
            }
        };
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, DELAY);
    }

    public abstract void onSingleClick(View view);
    public abstract void onDoubleClick(View view);

    /**
     * Starts at 0, so the first click always counts as a single click.
     */
    long lastClickTime = 0;
}
