/*
 * Declares the navigation voice prompts: distance callouts, maneuver prompts, fixed sound kinds,
 * and a two-step sequence that reports to a callback, plus switches to mute and unmute.
 */
package com.welvozo.audio;

import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.route.RouteStep;

public interface NavigationSound {
    void disable ();
    void playDistance(long meterDistance) ;
    void playDistanceStep(long meterDistance,RouteStep step);
    void playSound(NavigationSoundPlayer.SoundKind soundKind) ;
    void playManeuver(RouteStep step) ;
    void playStepsInSequence(RouteStep step1, RouteStep step2,IBasicResult basicResult);
    void enable ();
}
