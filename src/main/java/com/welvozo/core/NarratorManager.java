/*
 * Holds the chosen narrator voice and a help flag, saving the voice as its enum ordinal in the
 * application's preferences. Construction first reapplies the current media volume and then loads
 * the settings, so the application's preferences must already be set when the manager is built.
 */
package com.welvozo.core;

import android.content.Context;
import android.media.AudioManager;

import com.welvozo.core.interfaces.Narrator;

public class NarratorManager
        implements Narrator {
    WelvozoApplication
            application;
    private boolean
            helpEnabled;
    private NarratorSound
            sound;

    public NarratorManager(WelvozoApplication application) {
        this.application = application;

        // Runs before loadSettings and needs only the audio service, not the preferences.
        resetVolume();

        loadSettings();
    }

    public static Narrator create(WelvozoApplication application) {
        return new NarratorManager(application);
    }

    @Override
    public NarratorSound getSound() {
        return sound;
    }

    @Override
    public void applySound(NarratorSound sound) {
        this.sound = sound;
    }

    public void setHelpEnabled(boolean helpEnabled) {
        this.helpEnabled = helpEnabled;
    }

    public void loadSettings() {
        // Get stored sound type;
        int soundTypeId = application.getPreferences().getInt("NARRATOR_SOUND", 1);

        // The stored int is used as an index into NarratorSound.values(), so the default 1 selects
        // khorami and the enum order must stay fixed or saved choices shift; a stored value
        // outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        applySound(NarratorSound.values()[soundTypeId]);

        setHelpEnabled(application.getPreferences().getBoolean("SHOW_HELP_CONST", false));
    }

    /**
     * Unlike applySound, which changes only the value in memory, this also writes the ordinal so
     * that the next loadSettings restores it.
     */
    @Override
    public void setSound(NarratorSound sound) {
        applySound(sound);

        // Store the selected sound
        application.getPreferences().putInt("NARRATOR_SOUND", sound.ordinal()).commit();
    }

    public enum NarratorSound {
        NoSound,
        khorami,
        sadeghi,
        dehghani,
        golestani
    }

    public void resetVolume() {
        AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to its own current level with flag 0, so the level stays the same
        // and no volume UI is shown.
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                0);
    }
}
