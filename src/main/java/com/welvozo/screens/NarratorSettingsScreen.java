/*
 * Lets the user switch narration on or off and pick one of four narrator voices, playing a sample
 * of each pick. onCreateView binds the views, shows the stored sound through applySoundSelection,
 * and makes the sound box expand or collapse the narrator panel by animating its height. The four
 * narrator boxes share one listener that keeps them exclusive. Nothing is stored until back is
 * handled, when getSelectedNarrator turns the box states into a NarratorSound for
 * saveNarratorSelection.
 */
package com.welvozo.screens;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.NarratorManager.NarratorSound;
import com.welvozo.core.navigation.Screen;
import com.app.resources.AppResources;
import android.animation.ValueAnimator;

public class NarratorSettingsScreen extends BaseScreenFragment {

	CheckBox g2CheckBox;
	CheckBox g1CheckBox;
	CheckBox m1CheckBox;
	CheckBox m2CheckBox;
	CheckBox soundCheckBox;
	LinearLayout reportersLayout;
	LinearLayout soundCheckboxLayout;
	/**
	 * Panel height in pixels; the 80f start value is replaced in onCreateView before any animation
	 * reads it.
	 */
	float narratorHeight = 80f;

	public static NarratorSettingsScreen newInstance() {
		return new NarratorSettingsScreen();
	}

	@Override
	public Screen getScreen() {
		return Screen.Settings;
	}

	@Override
	public boolean isBackHandled() {
		// The selection is saved before the base class handles back, so it is stored whatever that
		// call returns.
		saveNarratorSelection();

		return super.isBackHandled();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(AppResources.layout.setting2, container, false);

		bindViews(v);

		narratorHeight = WelvozoApplication.getInstance().getResources().getDimension(AppResources.dimen._80sdp);

		// Runs after bindViews, whose fields it needs, and before the sound box gets its listener,
		// so the panel is collapsed here without animation. A narrator box checked here does go
		// through checkedChangeListener, so the stored narrator's sample plays when the screen
		// opens.
		applySoundSelection(coordinator.getNarrator().getSound());

		soundCheckboxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundCheckBox.setChecked(!soundCheckBox.isChecked());
			}
		});

		soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean enable) {

				coordinator.logTrace(enable);

				if (enable) {
					// Expands the panel from 0 to narratorHeight over 200 ms, with one layout
					// update per frame; the float is truncated, so 80.6 px ends at 80.
					ValueAnimator animator = ValueAnimator.ofInt(0, (int) narratorHeight);
					animator.setInterpolator(new AccelerateInterpolator());
					animator.setDuration(200);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator animation) {
							ViewGroup.LayoutParams layoutParams = reportersLayout.getLayoutParams();
							layoutParams.height = (Integer) animation.getAnimatedValue();
							reportersLayout.setLayoutParams(layoutParams);
						}
					});
					animator.start();
				} else {
					// The narrator boxes keep their checks while collapsed, but
					// getSelectedNarrator reports NoSound while this box is unchecked.
					ValueAnimator animator = ValueAnimator.ofInt((int) narratorHeight, 0);
					animator.setInterpolator(new AccelerateInterpolator());
					animator.setDuration(200);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator animation) {
							ViewGroup.LayoutParams layoutParams = reportersLayout.getLayoutParams();
							layoutParams.height = (Integer) animation.getAnimatedValue();
							reportersLayout.setLayoutParams(layoutParams);
						}
					});
					animator.start();
				}
			}
		});

		return v;
	}

	CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean enable) {
			// uncheckAllBoxes also clears buttonView, so its new state is set again afterwards;
			// the net effect is that at most the box just changed stays checked.
			uncheckAllBoxes();
			buttonView.setChecked(enable);
			if (enable) {
				// The file name becomes "unknown", and the folder is the enum name from
				// getSelectedNarrator, which is NoSound while the sound box is unchecked.
				playNarratorSound("Unknown", getSelectedNarrator().name());
			}
		}
	};

	/**
	 * null counts as NoSound and is written back to the narrator; NoSound unchecks the sound box
	 * and collapses the panel at once. A narrator value checks one box and leaves the sound box
	 * and panel height as they are.
	 */
	private void applySoundSelection(NarratorSound sound) {
		if (sound == null) {
			soundCheckBox.setChecked(false);

			ViewGroup.LayoutParams layoutParams = reportersLayout.getLayoutParams();
			layoutParams.height = 0;
			reportersLayout.setLayoutParams(layoutParams);

			coordinator.getNarrator().applySound(NarratorSound.NoSound);
		} else
			switch (sound) {
				case NoSound: {
					soundCheckBox.setChecked(false);

					ViewGroup.LayoutParams layoutParams = reportersLayout.getLayoutParams();
					layoutParams.height = 0;
					reportersLayout.setLayoutParams(layoutParams);
					break;
				}
				case sadeghi:
					g2CheckBox.setChecked(true);
					break;
				case khorami:
					m1CheckBox.setChecked(true);
					break;
				case golestani:
					g1CheckBox.setChecked(true);
					break;
				case dehghani:
					m2CheckBox.setChecked(true);
					break;
			}
	}

	/**
	 * Plays sounds/navigation/<narratorName>/<warningName lowercased>.mp3, e.g.
	 * sounds/navigation/X/unknown.mp3 for X and "Unknown". Playback starts in onPrepared after
	 * prepareAsync, and onCompletion resets and releases the player; each call creates its own
	 * player.
	 */
	private void playNarratorSound(String warningName, String narratorName) {
		coordinator.logTrace(warningName);
		// An array lets the completion listener clear the reference, which a captured final local
		// could not.
		final MediaPlayer[] mediaPlayers = new MediaPlayer[] { new MediaPlayer() };
		String prefixPath = "sounds/navigation/";
		String basePathWiseVoice = prefixPath + narratorName + "/";
		AssetFileDescriptor assetFileDescriptor;
		try {
			assetFileDescriptor = WelvozoApplication.getInstance().getResources().getAssets().openFd(basePathWiseVoice + warningName.toLowerCase() + ".mp3");
			mediaPlayers[0].setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			mediaPlayers[0].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					player.start();
				}
			});
			mediaPlayers[0].prepareAsync();
			mediaPlayers[0].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayers[0].reset();
					mediaPlayers[0].release();
					mediaPlayers[0] = null;
				}
			});
		} catch (Exception e) {
			// A missing asset or a player error is only logged; the player is released and no sample plays.
			e.printStackTrace();
			mediaPlayers[0].release();
		}
	}

	/**
	 * Giving all four narrator boxes the same listener is what makes them act as one exclusive
	 * group.
	 */
	private void bindViews(View v) {
		reportersLayout = findView(v, AppResources.id.reporters_lay);
		soundCheckBox = findView(v, AppResources.id.sound_checkBox);
		soundCheckboxLayout = findView(v, AppResources.id.sound_checkbox_layout);

		g2CheckBox = findView(v, AppResources.id.g2_checkbox);
		g1CheckBox = findView(v, AppResources.id.g1_checkbox);
		m1CheckBox = findView(v, AppResources.id.m1_checkbox);
		m2CheckBox = findView(v, AppResources.id.m2_checkbox);
		g2CheckBox.setOnCheckedChangeListener(checkedChangeListener);
		g1CheckBox.setOnCheckedChangeListener(checkedChangeListener);
		m1CheckBox.setOnCheckedChangeListener(checkedChangeListener);
		m2CheckBox.setOnCheckedChangeListener(checkedChangeListener);
	}

	private void uncheckAllBoxes() {
		g2CheckBox.setChecked(false);
		g1CheckBox.setChecked(false);
		m1CheckBox.setChecked(false);
		m2CheckBox.setChecked(false);
	}

	private void saveNarratorSelection() {
		// Logged as a Narrators event before being handed to the narrator.
		WelvozoApplication.getInstance().logEvent("Narrators", "Choose Narrators", getSelectedNarrator().name());

		coordinator.logTrace(getSelectedNarrator().name());
		coordinator.getNarrator().setSound(getSelectedNarrator());
	}

	/**
	 * Later assignments win, so if several boxes were checked the precedence is g1, m1, m2, then
	 * g2; an unchecked sound box overrides them all with NoSound. With the sound box on and no
	 * narrator checked, the result is NoSound as well.
	 */
	private NarratorSound getSelectedNarrator() {
		NarratorSound narratorSound = NarratorSound.NoSound;
		narratorSound = g2CheckBox.isChecked() ? NarratorSound.sadeghi : narratorSound;
		narratorSound = m2CheckBox.isChecked() ? NarratorSound.dehghani : narratorSound;
		narratorSound = m1CheckBox.isChecked() ? NarratorSound.khorami : narratorSound;
		narratorSound = g1CheckBox.isChecked() ? NarratorSound.golestani : narratorSound;
		narratorSound = soundCheckBox.isChecked() == false ? NarratorSound.NoSound : narratorSound;

		return narratorSound;
	}
}
