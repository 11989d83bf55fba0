/*
 * Plays navigation voice prompts from mp3 assets chosen by the narrator's current sound set.
 * playSoundFile is the single place that builds a MediaPlayer, starts it once prepared and stores
 * it in the shared player field. The public methods call it and then, when player is non-null,
 * replace its completion listener to chain the next prompt. The chains are: distance then the
 * unknown sound (playDistance), distance then maneuver (playDistanceStep), and maneuver, then
 * "then", then maneuver (playStepsInSequence). Both the enabled flag and a NoSound narrator
 * suppress prompts and leave player null, which ends any chain.
 */
package com.welvozo.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.NarratorManager;
import com.welvozo.route.Maneuver;
import com.welvozo.route.RouteStep;

import java.util.Random;

/**
 * Process-wide singleton that plays prompt files from assets. The instance is built when the class
 * first loads, so WelvozoApplication.getInstance() must already return the app by then.
 */
public class NavigationSoundPlayer implements NavigationSound {

    /**
     * Built eagerly when the class loads; getInstance returns this one object and nothing in this
     * class reassigns it.
     */
    private static NavigationSound instance=new NavigationSoundPlayer();
    public static NavigationSound getInstance(){
        return instance;
    }

    /**
     * Captured once at construction, so every later call uses the application object that existed
     * when the class loaded.
     */
    private WelvozoApplication core=WelvozoApplication.getInstance();

    /**
     * Holds the most recent player, or null when the last prompt did not start. Callers chain
     * prompts by replacing its completion listener right after playSoundFile returns.
     */
    MediaPlayer player=null;

    private NavigationSoundPlayer(){}

    /**
     * Starts true, so prompts play until disable is called; enable and disable only flip it, and
     * playSoundFile checks it on each call.
     */
    boolean enabled=true;

    /**
     * The asset path is sounds/navigation/<narrator sound name>/<lowercased name>.mp3, e.g.
     * playSound(SoundKind.deviation) opens deviation.mp3 in the current narrator's folder. The
     * method returns before audio starts, with player holding the new MediaPlayer.
     */
    private void playSoundFile(String name)
    {

        if(enabled&&core.getNarrator().getSound()!=NarratorManager.NarratorSound.NoSound) {

            core.logTrace("playStepSound name is: ", name);

            // Assigned before anything that can throw, so the catch block can release it.
            player = new MediaPlayer();
            String narratorSoundFile = "sounds/navigation/" + core.getNarrator().getSound().name() + "/";

            try {
                AssetFileDescriptor fd = core.getResources().getAssets().openFd(narratorSoundFile + name.toLowerCase() + ".mp3");
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // Closed right away, since setDataSource lets the caller close the descriptor once
                // it returns.
                fd.close();

                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // Preparation runs in the background and the prepared listener starts playback.
                // The completion listener set next is therefore in place before any audio can end.
                player.prepareAsync();

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Default cleanup. The field is cleared only if it still points at this
                        // player, so a newer prompt started meanwhile is not dropped.
                        mp.reset();
                        mp.release();
                        if(player==mp)
                            player=null;
                    }
                });

            } catch (Exception e) {
                // A missing asset or a bad data source is only printed, and the player is released.
                e.printStackTrace();
                // Released and cleared so callers see null and chain nothing onto a player that
                // never started.
                player.release();
                player = null;
            }
        }else {
            core.logTrace("Step Sound Disabled");
            // Null tells the chaining callers that nothing will play, so they add no follow-up.
            player = null;
        }
    }

    @Override
    public void disable (){
        core.logTrace("disable the navigation sounds");
        this.enabled = false;
    }

    @Override
    public void playDistance(long meterDistance) {

        // A null name (under 180 m or over 5500 m) means no callout and no follow-up sound.
        String name =distanceToText(meterDistance);
        if(name!=null) {
          playSoundFile(name);
            if(player!=null){
                // This listener replaces the default one, so it releases the player itself and
                // then plays the unknown sound kind.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        playSound(SoundKind.unknown);
                    }
                });

            }

        }

    }

    /**
     * Bands share their endpoints, and the first matching branch wins: 250 gives 200m, 750 gives
     * 500m, 900 gives 1km and 5500 gives 5km. Anything below 180 or above 5500 returns null.
     */
    private String distanceToText(long meterDistance){

        String name=null;

        if (meterDistance >= 180 && meterDistance <= 250) {
            name = "200m";
        } else if (meterDistance >= 250 && meterDistance <= 350) {
            name = "300m";
        } else if (meterDistance >= 350 && meterDistance <= 450) {
            name = "400m";
        } else if (meterDistance >= 450 && meterDistance <= 750) {
            name = "500m";
        } else if (meterDistance>= 750 && meterDistance <= 1500) {
            name = "1km";
        } else if (meterDistance >= 1500 && meterDistance <= 2500) {
            name = "2km";
        } else if (meterDistance >= 2500 && meterDistance <= 3500) {
            name = "3km";
        } else if (meterDistance >= 3500 && meterDistance <= 4500) {
            name = "4km";
        } else if (meterDistance >= 4500 && meterDistance <= 5500) {
            name = "5km";
        } else if (meterDistance >= 5500) {
            core.logTrace("distance bigger than 5500");
        }

        return  name;
    }

    @Override
    public void playDistanceStep(long meterDistance, final RouteStep step) {

        if(step!=null)
            core.logTrace(step.getManeuver(),this);

        // A null step falls back to a plain distance callout followed by the unknown sound.
        if(step ==null){
            core.logWarning("steps is null");
            playDistance(meterDistance);
        }else {

            String name = distanceToText(meterDistance);
            // When the distance maps to no callout, neither the callout nor the maneuver plays.
            if (name != null && !name.matches("unknown")) {

                core.logTrace("before play name is :", name, this);

                playSoundFile(name);

                if (player != null) {
                    // Once the callout finishes, the maneuver prompt for the captured step plays.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            playManeuver(step);
                        }
                    });
                }
            }
        }
    }

    /**
     * The constant names serve directly as sound file names, e.g. destination plays
     * destination.mp3.
     */
    public enum SoundKind
    {
        deviation,
        destination,
        unknown
    }
    @Override
    public  void  playSound(SoundKind kind)
    {
        playSoundFile(kind.name());
    }

    /**
     * step must be non-null. Left and right turns pick one of two recordings with equal odds,
     * since nextInt(2)+1 gives 1 or 2. Any other maneuver plays its lowercased constant name, e.g.
     * Roundabout3 plays roundabout3.mp3.
     */
    @Override
    public void playManeuver(RouteStep step) {
        if (step.getManeuver() == Maneuver.TurnRight) {

            Random random = new Random();
            int rand = random.nextInt(2) + 1;

            if (rand == 1)
                playSoundFile("turnright");
            else
                playSoundFile("turnright2");
        }
        else if (step.getManeuver() == Maneuver.TurnLeft) {
            Random random = new Random();
            int rand = random.nextInt(2) + 1;

            if (rand == 1)
                playSoundFile("turnleft");
            else
                playSoundFile("turnleft2");
        }
        else {
            playSoundFile(step.getManeuver().name().toLowerCase());
        }
    }

    @Override
    public void playStepsInSequence(final RouteStep step1, final RouteStep step2,final IBasicResult result) {

        // Both steps must exist and have known maneuvers. Otherwise fail(0, "") is reported at
        // once and nothing plays.
        if (step1 == null
                ||
                step2 == null
                ||
                step1.getManeuver() == Maneuver.Unknown
                ||
                step2.getManeuver() == Maneuver.Unknown) {

            result.fail(0,"");
            return;
        }

       playManeuver(step1);

        // The result is reported through this completion chain, or fails where a prompt does not
        // start.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    playSoundFile("then");
                    // If "then" does not start, the chain stops and failure is reported instead of
                    // playing step2.
                    if (player == null) {
                        result.fail(0, "");
                        return;
                    }

                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            playManeuver(step2);
                            // Success is reported as soon as step2's prompt is requested, without
                            // waiting for it to finish or checking that it started.
                            result.succeed("");
                        }
                    });

                }
            });
        } else
            result.fail(0, "");

    }

    @Override
    public void enable (){
        core.logTrace("enable the navigation sounds");
        enabled=true;
    }

}
