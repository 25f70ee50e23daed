/*
 * Shows the settings screen as a set of on/off switches, each stored as a boolean in the settings
 * shared-preferences file under a fixed key. onViewCreated binds the views, copies the stored
 * values into the switches, applies the background, greys out vibration when the device has no
 * vibrator, and only then attaches one shared listener that writes any switch change back to the
 * file. The reset button writes the default values and reloads them into the switches. The key
 * strings and their defaults appear in the listener, in loadPreferences and in restoreDefaults,
 * and all three must stay in agreement.
 */
package com.braretra.freedomtubebiascalculatorlite.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.exceptions.AppException;
import com.braretra.freedomtubebiascalculatorlite.util.AppConstants;
import com.braretra.freedomtubebiascalculatorlite.util.AppUtils;

public class SettingsFragment extends Fragment {

    private Activity activity;
    /**
     * Root of the settings screen; passed to applyBackground after every switch change.
     */
    private ConstraintLayout settingsLayout;
    // Switches
    private Switch animationsSwitch;
    private Switch loadValuesSwitch;
    private Switch backgroundImagesSwitch;
    private Switch soundSwitch;
    private Switch vibrationSwitch;
    private Switch biasIndicatorSwitch;
    private Switch keepScreenOnSwitch;
    // Labels
    private TextView animationsLabel;
    private TextView loadValuesLabel;
    private TextView backgroundLabel;
    private TextView soundLabel;
    private TextView vibrationLabel;
    private TextView biasIndicatorLabel;
    private TextView keepScreenOnLabel;
    // Button
    private Button button;
    // Shared preferences
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * Binds the switches and labels, loads the stored settings and applies the background.
     * Registers an OnCheckedChangeListener on all the switches that persists the user defined settings,
     * and a click listener on the reset button.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context comes from AppController, so this depends on its onCreate having run, which
        // Android does before any activity starts.
        preferences = AppController.getAppContext().getSharedPreferences(AppConstants.settingsTag, Context.MODE_PRIVATE);
        activity = getActivity();
        activity.setTitle(getString(R.string.settings));
        bindViews();
        // Switch states are set before the listener is attached, so loading them fires no
        // vibration and rewrites nothing.
        loadPreferences();
        AppUtils.applyBackground(view);
        // Also runs before the listener exists, so forcing the vibration switch off here changes
        // only the screen and leaves the stored value as it was.
        updateNotificationAvailability();
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Fires once per actual state change; calling setChecked with the value a switch
                // already has does not call this listener.
                AppUtils.vibrate(AppUtils.VibrationEvent.SWITCH);
                String keyString;
                // Maps the switch's view id to its preference key; the strings must match those
                // read in loadPreferences.
                switch (compoundButton.getId()) {
                    case R.id.switchAnimations:
                        keyString = "PREF_ANIMATION_KEY";
                        break;
                    case R.id.switchLoadValuesOnStartup:
                        keyString = "PREF_LOAD_VALUES_ON_STARTUP_KEY";
                        break;
                    case R.id.switchBackgroundImages:
                        keyString = "PREF_BACKGROUND_IMAGES_KEY";
                        break;
                    case R.id.switchSoundNotif:
                        keyString = "PREF_SOUND_NOTIFICATION_KEY";
                        break;
                    case R.id.switchVibNotif:
                        keyString = "PREF_VIBRATION_NOTIFICATION_KEY";
                        break;
                    case R.id.switchBiasIndicator:
                        keyString = "PREF_BIAS_INDICATOR_KEY";
                        break;
                    case R.id.switchKeepScreenOn:
                        keyString = "PREF_KEEP_SCREEN_ON_KEY";
                        break;
                    default:
                        // Only the seven switches below are registered, so any other id reaching
                        // this listener throws.
                        throw new AppException();
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                preferences.edit().putBoolean(keyString, isChecked).apply();
                // Re-applied after every change, not just after the background switch, so the
                // background is refreshed right after any value is stored.
                AppUtils.applyBackground(settingsLayout);
            }
        };
        // The same listener instance serves all seven switches and tells them apart by view id.
        animationsSwitch.setOnCheckedChangeListener(checkedChangeListener);
        loadValuesSwitch.setOnCheckedChangeListener(checkedChangeListener);
        backgroundImagesSwitch.setOnCheckedChangeListener(checkedChangeListener);
        vibrationSwitch.setOnCheckedChangeListener(checkedChangeListener);
        soundSwitch.setOnCheckedChangeListener(checkedChangeListener);
        biasIndicatorSwitch.setOnCheckedChangeListener(checkedChangeListener);
        keepScreenOnSwitch.setOnCheckedChangeListener(checkedChangeListener);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reset tap vibrates and pulses the button before the defaults are written.
                AppUtils.vibrate(AppUtils.VibrationEvent.ON_RESET);
                AppUtils.animateScalePulse(v, 200L, 0.1f, 1.2f, 0);
                restoreDefaults();
            }
        });
    }

    /**
     * Finds and stores the switches, labels and reset button of the settings layout.
     */
    private void bindViews() {
        // All lookups go through the host activity's whole view hierarchy, so these ids must be
        // unique within it.
        settingsLayout = activity.findViewById(R.id.conLayoutSettings);
        animationsSwitch = activity.findViewById(R.id.switchAnimations);
        loadValuesSwitch = activity.findViewById(R.id.switchLoadValuesOnStartup);
        backgroundImagesSwitch = activity.findViewById(R.id.switchBackgroundImages);
        soundSwitch = activity.findViewById(R.id.switchSoundNotif);
        vibrationSwitch = activity.findViewById(R.id.switchVibNotif);
        biasIndicatorSwitch = activity.findViewById(R.id.switchBiasIndicator);
        keepScreenOnSwitch = activity.findViewById(R.id.switchKeepScreenOn);
        // Labels
        animationsLabel = activity.findViewById(R.id.tvAnimations);
        loadValuesLabel = activity.findViewById(R.id.tvLoadValuesOnStartup);
        backgroundLabel = activity.findViewById(R.id.tvBackGroundLabel);
        soundLabel = activity.findViewById(R.id.tvSoundNotifications);
        vibrationLabel = activity.findViewById(R.id.tvVibrationNotifications);
        biasIndicatorLabel = activity.findViewById(R.id.tvBiasIndicator);
        keepScreenOnLabel = activity.findViewById(R.id.tvKeepScreenOn);
        // Button
        button = getActivity().findViewById(R.id.buttonResetSettings);
    }

    /**
     * Loads preferences from shared preferences file, and updates switch states in settings layout.
     */
    private void loadPreferences() {
        // Defaults used when a key has never been written: animations, background images and bias
        // indicator on; load values, sound, vibration and keep screen on off.
        animationsSwitch.setChecked(preferences.getBoolean("PREF_ANIMATION_KEY", true));
        backgroundImagesSwitch.setChecked(preferences.getBoolean("PREF_BACKGROUND_IMAGES_KEY", true));
        loadValuesSwitch.setChecked(preferences.getBoolean("PREF_LOAD_VALUES_ON_STARTUP_KEY", false));
        soundSwitch.setChecked(preferences.getBoolean("PREF_SOUND_NOTIFICATION_KEY", false));
        vibrationSwitch.setChecked(preferences.getBoolean("PREF_VIBRATION_NOTIFICATION_KEY", false));
        biasIndicatorSwitch.setChecked(preferences.getBoolean("PREF_BIAS_INDICATOR_KEY", true));
        keepScreenOnSwitch.setChecked(preferences.getBoolean("PREF_KEEP_SCREEN_ON_KEY", false));
    }

    /**
     * Sets color of the vibration label accordingly, depending on whether or not device has vibration hardware.
     * If a device does not have a vibrator, this method also disables the vibration switch.
     *
     * @see android.graphics.Color
     */
    private void updateNotificationAvailability() {
        // Without a vibrator the label is shown in the deactivated colour, and the switch is
        // unchecked and disabled so it cannot be turned on.
        if (!AppUtils.deviceHasVibrator()) {
            vibrationLabel.setTextColor(Color.parseColor(AppConstants.yellowDeactivatedColour));
            vibrationSwitch.setChecked(false);
            vibrationSwitch.setEnabled(false);
        } else {
            // With a vibrator the switch keeps the state loadPreferences gave it.
            vibrationLabel.setTextColor(Color.parseColor(AppConstants.yellowColour));
        }
    }

    /**
     * Animates all the labels and switches vertically when animations are enabled.
     * The animation itself is implemented elsewhere.
     *
     * @param animationsEnabled whether animations are enabled.
     */
    private void animateItems(boolean animationsEnabled) {
        // Does nothing when animations are off; otherwise every label and switch gets the same
        // vertical translation.
        if (animationsEnabled) {
            // Labels
            AppUtils.animateTranslation(animationsLabel, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(loadValuesLabel, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(backgroundLabel, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(soundLabel, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(vibrationLabel, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(biasIndicatorLabel, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(keepScreenOnLabel, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            // Switches
            AppUtils.animateTranslation(animationsSwitch, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(loadValuesSwitch, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(backgroundImagesSwitch, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(soundSwitch, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(vibrationSwitch, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(biasIndicatorSwitch, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
            AppUtils.animateTranslation(keepScreenOnSwitch, AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED, AppUtils.Axis.VERTICALLY, 400L, 10.0F);
        }
    }

    /**
     * It restores settings to default state.
     */
    private void restoreDefaults() {
        // Uses the setting as it was before the reset, so if animations were off, no animation
        // plays even though the reset turns them back on.
        animateItems(AppUtils.isAnimationEnabled());
        // Writes the same defaults that loadPreferences falls back to, so a reset and a fresh
        // install show identical switches.
        preferences
                .edit()
                .putBoolean("PREF_ANIMATION_KEY", true)
                .putBoolean("PREF_ANIMATION_KEY", true)
                .putBoolean("PREF_BACKGROUND_IMAGES_KEY", true)
                .putBoolean("PREF_LOAD_VALUES_ON_STARTUP_KEY", false)
                .putBoolean("PREF_VIBRATION_NOTIFICATION_KEY", false)
                .putBoolean("PREF_SOUND_NOTIFICATION_KEY", false)
                .putBoolean("PREF_BIAS_INDICATOR_KEY", true)
                .putBoolean("PREF_KEEP_SCREEN_ON_KEY", false).
                apply();
        // Runs after the listener is attached, so each switch that actually changes calls the
        // listener, which vibrates and writes the same default again.
        loadPreferences();
    }
}
