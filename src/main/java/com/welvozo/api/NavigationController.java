/*
 * Drives the map camera and voice guidance while a route is being followed. Each location fix
 * arrives in onLocationChange. In Drive mode it recenters and rotates the camera and alternates
 * the zoom. On separate timers it asks the base class to check step progress and nearness to a
 * step's end, and those checks answer through anonymous callbacks that forward to the navigation
 * message, the sound player and the app's map. Boolean flags and a counter shared by these
 * callbacks stop prompts from repeating. A navigation message must be set before Drive-mode fixes
 * arrive, because the callbacks call it without a null check.
 */
package com.welvozo.api;

import android.content.Context;

import com.welvozo.api.client.GeocoderMapApi;
import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.callbacks.IEndStepCallback;
import com.welvozo.api.map.callbacks.IStepCallback;
import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.api.map.handlers.ILocationChangeHandler;
import com.welvozo.api.map.interfaces.IDirection;
import com.welvozo.api.map.interfaces.IDistance;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.INavigationMessage;
import com.welvozo.api.map.interfaces.MapMode;
import com.welvozo.audio.NavigationSound;
import com.welvozo.audio.NavigationSoundPlayer;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.route.Maneuver;
import com.welvozo.route.RouteStep;
import com.app.resources.AppResources;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NavigationController extends BaseMapController implements ILocationChangeHandler {
    /**
     * Static, so it is shared by every instance; a map click turns it off.
     */
    public static boolean autoFollow = true;

    /**
     * Point where the zoom last toggled; it stays null until the first Drive-mode fix.
     */
    ILocation lastStepLocation;

    private final long stepCheckIntervalMs = TimeUnit.SECONDS.toMillis(1);

    /**
     * True once the current step's maneuver has been spoken; it blocks repeats until PassEndOfStep
     * or resetToDrive clears it.
     */
    boolean stepEndReached = false;

    NavigationSound soundPlayer = NavigationSoundPlayer.getInstance();

    /**
     * Deviation alerts given since the last on-path direction update; alerts stop once it reaches
     * two.
     */
    int deviationCount = 0;
    /**
     * True while a two-step spoken sequence is pending; it suppresses the next single-step
     * maneuver prompt.
     */
    boolean shortStepsActive = false;
    /**
     * Last fix that moved the camera; a new fix moves it again only after travelling at least 5
     * from here.
     */
    ILocation lastCheckedLocation = LogicLocation.create(0, 0);
    private INavigationMessage navigationMessage;

    private WelvozoApplication app = WelvozoApplication.getInstance();

    private Date lastStepTime = new Date();

    /**
     * All timestamps start at construction, so no deviation alert can sound within 20 s of
     * creating the controller.
     */
    private Date lastDeviationTime = new Date();

    private Date lastEndCheckTime = new Date();

    /**
     * Starting value of the pair 65/70 that Drive mode alternates between.
     */
    private float zoom = 65;

    private NavigationController(AppController context) {
        // The AppController is cast to Context, so it must be an Android Context or construction
        // throws ClassCastException.
        setMapApi(new GeocoderMapApi((Context) context, "fa"));
        // Registers this object so that location fixes reach onLocationChange.
        setMyLocationChangeHandler(this);
    }

    public static NavigationController create(AppController context) {
        return new NavigationController(context);
    }


    public void resetToDrive() {
        setMode(MapMode.Drive);
        // Clearing the flag allows the current step's maneuver to be announced again.
        stepEndReached = false;
    }


    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setNavigationMessage(INavigationMessage navigationMessage) {
        this.navigationMessage = navigationMessage;
    }

    public float getZoom() {
        return zoom;
    }


    @Override
    public void onClick(ILocation location) {
        super.onClick(location);
        // Manual interaction with the map stops automatic following.
        autoFollow = false;
        animateTo(location);
    }

    @Override
    public void onLocationChange(ILocation fromLocation, final ILocation currentLocation) {
        // Measured from the last camera-moving fix, not from fromLocation, so small moves add up
        // until they pass the threshold.
        IDistance gap = distanceBetween(lastCheckedLocation, currentLocation);
        switch (getMode()) {
            case Drive:
                if (lastStepLocation == null) {
                    lastStepLocation = currentLocation;
                }


                animateGpsCircle(60, 36, currentLocation);
                // Smaller moves leave the camera alone, so jitter below 5 does not redraw it.
                if (gap.getLength() >= 5) {

                    lastCheckedLocation = currentLocation;

                    // The camera heading is the bearing of travel since the last camera-moving
                    // fix.
                    animateTo(currentLocation, gap.getBearing(), 18, getZoom());

                    IDistance step = distanceBetween(currentLocation, lastStepLocation);

                    // alternate between the two values after every 200 m of travel
                    if (step.getLength() > 200) {

                        // Any zoom other than 70, including one set through setZoom, switches to
                        // 70.
                        if (getZoom() == 70) {
                            setZoom(65);
                        } else {
                            setZoom(70);
                        }
                        lastStepLocation = currentLocation;

                    }

                }

                // check step progress about every 25 m at the current speed
                if (((new Date().getTime() - lastStepTime.getTime()) / 1000) >= (25.0 / currentLocation.getSpeed())) {
                    // Reached when whole elapsed seconds (integer division) reach 25 divided by
                    // speed. At speed 10 the bound is 2.5, so checks run every 3 s; at speed 0 the
                    // bound is infinite and no check runs.
                    lastStepTime = new Date();
                    checkStepProgress(fromLocation, currentLocation, new IStepCallback() {
                        @Override
                        public void DeviationNewPath(IDirection newPath) {
                            navigationMessage.DeviationNewPath(newPath);
                        }

                        @Override
                        public void OnDirection(IDistance distance, float bearing, RouteStep stepDetail) {

                            // An on-path update ends a deviation episode, which allows up to two
                            // alerts again.
                            deviationCount = 0;

                            navigationMessage.onDistanceChange(distance, bearing, stepDetail);

                            // The cast truncates, so 4999.7 becomes 4999 and falls in the first
                            // band, while exactly 5000 or 4950 falls outside it.
                            long rounded = (long) distance.getLength();
                            // Voice prompts fire only in the bands just below 5000, 3000, 1000 and
                            // 500; other distances only update the display.
                            if (rounded > 4950 && rounded < 5000) {
                                soundPlayer.playDistanceStep(rounded, stepDetail);
                            } else if (rounded > 2950 && rounded < 3000) {
                                soundPlayer.playDistanceStep(rounded, stepDetail);
                            } else if (rounded > 950 && rounded < 1000) {
                                soundPlayer.playDistanceStep(rounded, stepDetail);
                            } else if (rounded > 450 && rounded < 500) {
                                soundPlayer.playDistanceStep(rounded, stepDetail);
                            }
                        }

                        @Override
                        public void OutOfPath() {
                            // The message hears about every deviation; only the toast and the
                            // sound are throttled.
                            navigationMessage.deviation();

                            // An alert needs 20 s since the previous one and fewer than two alerts
                            // since the last on-path update.
                            if (((new Date().getTime() - lastDeviationTime.getTime()) > TimeUnit.SECONDS.toMillis(20)) && deviationCount < 2) {
                                deviationCount++;
                                lastDeviationTime = new Date();
                                app.showToast(app.getString(AppResources.StringIds.deviation_tag));
                                soundPlayer.playSound(NavigationSoundPlayer.SoundKind.deviation);
                            }
                        }

                        @Override
                        public void PassEndOfStep(RouteStep passed, RouteStep futureStep) {
                            app.logTrace("PassEndOfStep", futureStep);
                            String instruction = futureStep.getInstruction();
                            Maneuver maneuver = futureStep.getManeuver();
                            navigationMessage.beforePivotPoint(instruction, maneuver);
                            // Speaks the passed step's distance together with the upcoming step.
                            soundPlayer.playDistanceStep(passed.getDistance(), futureStep);
                            // Re-arms the close-to-end prompt for the new step.
                            stepEndReached = false;
                        }


                        @Override
                        public void PassLastStep(RouteStep finalStep) {
                            app.logTrace("PassLastStep is : ", finalStep);

                            soundPlayer.playDistance(finalStep.getDistance());

                        }
                    });
                }


                // End-proximity checks run at most once per stepCheckIntervalMs, regardless of
                // speed.
                if (((new Date().getTime() - lastEndCheckTime.getTime()) >= stepCheckIntervalMs)) {
                    checkLocationCloseToEnd(currentLocation, new IEndStepCallback() {
                        @Override
                        public void CloseToEndOfStep(final RouteStep stepDetail) {
                            // Announces once per step, and not while a short-step sequence is
                            // pending.
                            if (stepDetail != null && !stepEndReached && !shortStepsActive) {
                                app.logTrace("in", stepDetail, stepEndReached, shortStepsActive);

                                soundPlayer.playManeuver(stepDetail);
                                stepEndReached = true;

                                ArrayList<ILocation> stepPoints = stepDetail.getPoints();

                                // The arrow sits on the step's last point; getPoints must be
                                // non-empty, or get throws IndexOutOfBoundsException.
                                ILocation pivotPoint = stepPoints.get(stepPoints.size() - 1);
                                app.getMap().drawArrow(pivotPoint, getSelectedRoute());
                            } else {
                                app.logTrace("out", stepDetail, stepEndReached, shortStepsActive);
                            }

                            // Cleared after one close-to-end callback, so a short-step sequence
                            // suppresses one single-step prompt.
                            if (shortStepsActive) {
                                shortStepsActive = false;
                            }


                        }

                        @Override
                        public void CloseToShortConsecutiveSteps(final RouteStep first, final RouteStep second) {
                            // The flag guard keeps an active sequence from being restarted.
                            if (first != null && second != null && !shortStepsActive) {
                                app.logTrace("short distance", first.getManeuver(), second.getManeuver());

                                shortStepsActive = true;
                                // The outcome is only logged; neither success nor failure clears
                                // shortStepsActive.
                                soundPlayer.playStepsInSequence(first, second, new IBasicResult() {
                                    @Override
                                    public void fail(int code, String message) {
                                        app.logTrace("fail");
                                    }

                                    @Override
                                    public void succeed(Object result) {
                                        app.logTrace("success");
                                    }
                                });
                            }
                        }

                        @Override
                        public void ReachEndOfDirection() {
                            soundPlayer.playSound(NavigationSoundPlayer.SoundKind.destination);
                            animateTo(currentLocation, 0, 15, 0);
                            clearLayer(0);
                            // Leaving Drive mode makes later fixes skip this branch, which ends
                            // guidance.
                            setMode(MapMode.Normal);
                            app.getMap().removeCurrentDirection();
                            app.getMap().removeArrows();
                            shortStepsActive = false;
                            navigationMessage.reachDestination();

                        }
                    });
                }
                break;
            // NormalLock only keeps the map centered on the fix; other modes ignore fixes.
            case NormalLock:
                focus(currentLocation);

        }
    }

}
