/*
 * Runs a callback every interval milliseconds on a Handler, either forever or for a fixed number
 * of ticks, then reports either finish or cancellation.
 */
package com.welvozo.core;

import android.os.Handler;

import com.welvozo.core.interfaces.timer.TimerCallback;

import java.util.UUID;

public class RepeatingTimer {
    private final UUID token;
    private TimerCallback listener;
    private Handler handler;
    /**
     * With repeat -1, every tick reports -1 and reposts forever. Otherwise each tick decrements
     * the count and reports the time left in whole seconds: interval 1000 with repeat 3 reports 2,
     * 1 and 0, and the next tick calls onFinished. A repeat of 0, or below -1, finishes on the
     * first tick.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                if (remaining == -1) {
                    listener.onTick(-1);
                    handler.postDelayed(tick, interval);
                } else if (remaining > 0) {
                    remaining--;
                    listener.onTick((remaining * interval) / 1000);
                    handler.postDelayed(tick, interval);
                } else {
                    running = false;
                    listener.onFinished();
                }
            }
        }
    };
    private int remaining;
    private int interval;
    private boolean running;

    private RepeatingTimer(int interval, int repeat, TimerCallback listener) {
        token = UUID.randomUUID();
        remaining = repeat;
        this.interval = interval;
        running = false;
        this.listener = listener;
        handler = new Handler();
    }

    public static RepeatingTimer create(int interval, int repeat, TimerCallback listener) {
        return new RepeatingTimer(interval, repeat, listener);
    }

    public UUID getToken() {
        return token;
    }

    public void start() {
        handler.postDelayed(tick, interval);
        running = true;
    }

    /**
     * onCancelled fires on every stop, even if the timer never started. remaining is not reset, so
     * a restart continues the count from where it stopped.
     */
    public void stop() {
        // The posted tick is removed, so a later start begins a single new chain.
        handler.removeCallbacks(tick);
        running = false;
        listener.onCancelled();
    }
}
