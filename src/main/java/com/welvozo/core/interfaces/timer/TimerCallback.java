package com.welvozo.core.interfaces.timer;

/**
 * Countdown callback of a RepeatingTimer.
 */
public interface TimerCallback {
    void onTick(int secondsLeft);

    void onFinished();

    void onCancelled();
}
