/*
 * Tests the settings screen's seven switches and what they drive elsewhere: stored preferences,
 * screen backgrounds, vibration, sounds, keep-screen-on, animations, the bias indicator and
 * keeping values across a new start. Some tests toggle a switch on the screen. Others write the
 * preference straight into the SettingsFragment preferences file before App.start, so the setting
 * holds from launch. Vibration, media playback and frame timing are observed through Robolectric
 * shadows.
 */
package com.braretra.freedomtubebiascalculatorlite;

import static com.braretra.freedomtubebiascalculatorlite.App.text;
import static com.braretra.freedomtubebiascalculatorlite.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.Switch;

import com.braretra.freedomtubebiascalculatorlite.controller.AppController;
import com.braretra.freedomtubebiascalculatorlite.controller.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/** The settings screen and what its switches drive. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * SWITCHES, KEYS and DEFAULTS are parallel arrays: index i holds a switch's view id, its
     * preference key and its default state.
     */
    private static final int[] SWITCHES = {R.id.switchAnimations, R.id.switchLoadValuesOnStartup,
            R.id.switchBackgroundImages, R.id.switchSoundNotif, R.id.switchVibNotif, R.id.switchBiasIndicator,
            R.id.switchKeepScreenOn};
    private static final String[] KEYS = {"PREF_ANIMATION_KEY", "PREF_LOAD_VALUES_ON_STARTUP_KEY",
            "PREF_BACKGROUND_IMAGES_KEY", "PREF_SOUND_NOTIFICATION_KEY", "PREF_VIBRATION_NOTIFICATION_KEY",
            "PREF_BIAS_INDICATOR_KEY", "PREF_KEEP_SCREEN_ON_KEY"};
    private static final boolean[] DEFAULTS = {true, false, true, false, false, true, false};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the switches write to; the tests read it back and also write to it
     * before a start.
     */
    private final SharedPreferences settings = app.getSharedPreferences("SettingsFragment", Context.MODE_PRIVATE);
    private final ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

    private static boolean[] switches(Activity main) {
        boolean[] states = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            states[i] = ((Switch) main.findViewById(SWITCHES[i])).isChecked();
        }
        return states;
    }

    private static int background(Activity main, int id) {
        View view = main.findViewById(id);
        // Returns a colour for a plain colour background and a drawable resource id otherwise, so
        // callers compare against Color.BLACK or an R.drawable id as the case needs.
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor()
                : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsOpenFromTheDrawerWithTheirDefaults() {
        MainActivity main = App.start().get();
        App.open(main, R.id.nav_settings);
        assertEquals(main.getString(R.string.settings), main.getTitle().toString());
        assertTrue(Arrays.equals(DEFAULTS, switches(main)));
    }

    @Test
    public void eachSwitchIsStoredAndResetBringsBackTheDefaults() {
        MainActivity main = App.start().get();
        App.open(main, R.id.nav_settings);
        for (int i = 0; i < SWITCHES.length; i++) {
            main.findViewById(SWITCHES[i]).performClick();
            // One click flips each switch from its default, and the stored value must be the
            // flipped one; because getBoolean falls back to the default, a missing key would fail
            // the check.
            assertEquals(KEYS[i], !DEFAULTS[i], settings.getBoolean(KEYS[i], DEFAULTS[i]));
        }
        // Leaving and reopening settings must show the stored states, not the defaults.
        App.open(main, R.id.nav_calculator);
        App.open(main, R.id.nav_settings);
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(KEYS[i], !DEFAULTS[i], switches(main)[i]);
        }
        // Reset sets every switch back, and reading each key with the opposite default means a
        // removed key would fail, so each key must hold its default.
        main.findViewById(R.id.buttonResetSettings).performClick();
        assertTrue(Arrays.equals(DEFAULTS, switches(main)));
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i], DEFAULTS[i], settings.getBoolean(KEYS[i], !DEFAULTS[i]));
        }
    }

    @Test
    public void backgroundImagesOffMakeBothScreensBlack() {
        MainActivity main = App.start().get();
        assertEquals(R.drawable.calculator_por, background(main, R.id.conLayoutCalculator));
        App.open(main, R.id.nav_settings);
        assertEquals(R.drawable.settings_por, background(main, R.id.conLayoutSettings));
        // Turning background images off paints the settings layout black at once, and the
        // calculator too once it is shown again.
        main.findViewById(R.id.switchBackgroundImages).performClick();
        assertEquals(Color.BLACK, background(main, R.id.conLayoutSettings));
        App.open(main, R.id.nav_calculator);
        assertEquals(Color.BLACK, background(main, R.id.conLayoutCalculator));
    }

    @Test
    public void withoutAVibratorTheVibrationSwitchIsOffAndDisabled() {
        // The preference says on, but with no vibrator the switch is forced off, disabled and
        // coloured yellow, and nothing vibrates.
        settings.edit().putBoolean("PREF_VIBRATION_NOTIFICATION_KEY", true).commit();
        vibrator.setHasVibrator(false);
        MainActivity main = App.start().get();
        App.open(main, R.id.nav_settings);
        Switch vibration = main.findViewById(R.id.switchVibNotif);
        assertFalse(vibration.isChecked());
        assertFalse(vibration.isEnabled());
        assertEquals(Color.parseColor(main.getString(R.string.colour_code_yellow_deactivated)),
                text(main, R.id.tvVibrationNotifications).getCurrentTextColor());
        assertEquals(0, vibrator.getMilliseconds());
    }

    @Test
    public void vibrationLengthFollowsTheEventWhenOn() {
        MainActivity main = App.start().get();
        App.open(main, R.id.nav_settings);
        // Turning vibration on does not vibrate by itself (0 ms); after that, a switch change
        // gives 80 ms and Reset Settings gives 300 ms.
        main.findViewById(R.id.switchVibNotif).performClick();
        assertEquals(0, vibrator.getMilliseconds());
        main.findViewById(R.id.switchAnimations).performClick();
        assertEquals(80, vibrator.getMilliseconds());
        main.findViewById(R.id.buttonResetSettings).performClick();
        assertEquals(300, vibrator.getMilliseconds());

        // Reset turned vibration off again, so the preference is set before the next start, whose
        // vibration is expected to last 500 ms.
        settings.edit().putBoolean("PREF_VIBRATION_NOTIFICATION_KEY", true).commit();
        App.start();
        assertEquals(500, vibrator.getMilliseconds());
    }

    @Test
    public void soundsPlayOnlyWhenOn() {
        List<DataSource> played = new ArrayList<>();
        // Every source handed to a MediaPlayer is recorded in order, and the reported 100 ms
        // length with zero preparation delay lets playback be set up.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        MainActivity main = App.start().get();
        type(main, R.id.etPlateVoltage, "1000");
        assertTrue(played.isEmpty());

        settings.edit().putBoolean("PREF_SOUND_NOTIFICATION_KEY", true).commit();
        main = App.start().get();
        // With sound on, a start, an invalid value and then a valid one are expected to play the
        // start, error and ok sounds in that order, each addressed by an android.resource URI of
        // its raw id.
        type(main, R.id.etPlateVoltage, "1000");
        type(main, R.id.etPlateVoltage, "350.25");
        List<DataSource> expected = new ArrayList<>();
        for (int sound : new int[]{R.raw.start_crybabysblues, R.raw.error_diminishedchord, R.raw.ok_foxyslides}) {
            expected.add(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound));
        }
        assertEquals(expected, played);
    }

    @Test
    public void keepScreenOnHoldsTheCalculatorScreen() {
        MainActivity main = App.start().get();
        assertFalse(main.findViewById(R.id.conLayoutCalculator).getKeepScreenOn());
        App.open(main, R.id.nav_settings);
        main.findViewById(R.id.switchKeepScreenOn).performClick();
        App.open(main, R.id.nav_calculator);
        assertTrue(main.findViewById(R.id.conLayoutCalculator).getKeepScreenOn());
    }

    @Test
    public void animationsRunOnlyWhenOn() {
        // With the Choreographer paused, animations move only as frames() advances the clock, so
        // positions can be checked partway through.
        ShadowChoreographer.setPaused(true);
        MainActivity main = App.start().get();
        View label = main.findViewById(R.id.tvLabelTubeType);
        // The tube type label starts 500 pixels to the left and reaches its place within 60
        // frames, 960 ms.
        assertEquals(-500f, label.getTranslationX(), 0);
        App.frames(main, 60);
        assertEquals(0f, label.getTranslationX(), 0);
        type(main, R.id.etPlateVoltage, "1000");
        App.frames(main, 3);
        // Three frames (48 ms) after an invalid value, the field has moved vertically; with
        // animations off it stays put and the label starts in place.
        assertNotEquals(0f, main.findViewById(R.id.etPlateVoltage).getTranslationY(), 0);

        settings.edit().putBoolean("PREF_ANIMATION_KEY", false).commit();
        main = App.start().get();
        assertEquals(0f, main.findViewById(R.id.tvLabelTubeType).getTranslationX(), 0);
        type(main, R.id.etPlateVoltage, "1000");
        App.frames(main, 3);
        assertEquals(0f, main.findViewById(R.id.etPlateVoltage).getTranslationY(), 0);
    }

    @Test
    public void biasIndicatorOffHidesTheSegmentsAndTheGrade() {
        settings.edit().putBoolean("PREF_BIAS_INDICATOR_KEY", false).commit();
        MainActivity main = App.start().get();
        // With the indicator off, the class and biasing selectors are hidden, and 95% leaves the
        // plain border instead of a grade.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.segmentedClass).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.segmentedBiasingType).getVisibility());
        type(main, R.id.etDynamic1, "95");
        assertEquals(R.drawable.round_border, background(main, R.id.etDynamic1));
    }

    @Test
    public void loadValuesOnStartupKeepsTheCalculatorAcrossANewStart() {
        settings.edit().putBoolean("PREF_LOAD_VALUES_ON_STARTUP_KEY", true).commit();
        ActivityController<MainActivity> first = App.start();
        type(first.get(), R.id.etPlateVoltage, "400");
        // With the setting on, the typed 400 is restored after the activity is destroyed and the
        // application's onCreate runs again.
        first.pause().stop().destroy();
        ((AppController) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("400", text(App.start().get(), R.id.etPlateVoltage).getText().toString());
    }
}
