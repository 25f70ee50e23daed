/*
 * Static UI helpers shared across the app's screens. The three launchers (social link, store
 * rating, feedback email) first check for a connected network, and show a short toast instead when
 * offline or when no app can handle the view intent. Sound, vibration, background images and
 * translation animations are gated by boolean preferences. These, and the flags the public getters
 * return, are all read from the SharedPreferences file named by AppConstants.settingsTag. The
 * animation helpers build ObjectAnimators inside an AnimatorSet and start them at once. String
 * resources are read through one Resources object captured at class initialization.
 */
package com.braretra.freedomtubebiascalculatorlite.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.exceptions.AppException;
import com.braretra.freedomtubebiascalculatorlite.controller.AppController;

public final class AppUtils {
	
	// ****************************************************************
	// public
	// ****************************************************************
	
	public enum VibrationEvent {
		ON_RESET,
		ON_VALID,
		ON_INVALID,
		START_UP,
		EDIT_TEXT,
		SWITCH
	}
	
	public enum SoundEffect {
		ON_STARTUP,
		ON_ERROR,
		ON_CRAZY_RESULT,
		ON_AUTO_CORRECT
	}
	
	public enum Axis {
		HORIZONTALLY,
		VERTICALLY
	}
	
	public enum AnimationPattern {
		HORIZONTALLY_OR_VERTICALLY_INDEFINITELY,
		HORIZONTALLY_OR_VERTICALLY_LIMITED,
		ON_CALCULATE
	}
	
	public enum SocialLink {
		YOUTUBE,
		LINKEDIN
	}
	
	/**
	 * Returns after the offline toast without building any intent. Otherwise it maps the link to
	 * its URL resource and opens it with a view intent from the application context.
	 */
	public static void openSocialLink(final SocialLink socialLink) {
		if (!AppUtils.isNetworkAvailable()) {
			Toast.makeText(
					AppController.getAppContext(),
					AppUtils.resources.getString(R.string.no_internet_connection),
					Toast.LENGTH_SHORT
					).show();
			return;
		}
		Uri uri;
		// Both current constants are handled, so the AppException branch is reached only if
		// SocialLink gains a member without a case here.
		switch (socialLink) {
			case YOUTUBE:
				uri = Uri.parse(AppUtils.resources.getString(R.string.url_youtube));
				break;
			case LINKEDIN:
				uri = Uri.parse(AppUtils.resources.getString(R.string.url_linkedin));
				break;
			default:
				throw new AppException();
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// The intent is started from the application context rather than an Activity, and Android
		// requires FLAG_ACTIVITY_NEW_TASK for that.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setData and setType each clear the other on an Intent, so setDataAndType is the call
		// that keeps both the URI and the type.
		intent.setDataAndType(uri, AppUtils.resources.getString(R.string.intent_type));
		try {
			AppController.getAppContext().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(
					AppController.getAppContext(),
					AppUtils.resources.getString(R.string.could_not_find_browser),
					Toast.LENGTH_SHORT
					).show();
		}
	}
	
	/**
	 * The target URI is the rate-prefix resource followed by this app's package name, so it always
	 * points at the running package's own listing.
	 */
	public static void rateApp() {
		if (!AppUtils.isNetworkAvailable()) {
			Toast.makeText(
					AppController.getAppContext(),
					AppUtils.resources.getString(R.string.no_internet_connection),
					Toast.LENGTH_SHORT
					).show();
			return;
		}
		final Uri uri = Uri.parse(AppUtils.resources.getString(R.string.uri_rate_my_app_start)
				+ AppController.getAppContext().getPackageName());
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		try {
			AppController.getAppContext().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(
					AppController.getAppContext(),
					AppUtils.resources.getString(R.string.could_not_find_browser),
					Toast.LENGTH_SHORT
					).show();
		}
	}
	
	/**
	 * Unlike the other launchers this starts from the caller's context without NEW_TASK.
	 */
	public static void sendFeedbackEmail(final Context context) {
		if (!AppUtils.isNetworkAvailable()) {
			Toast.makeText(
					AppController.getAppContext(),
					AppUtils.resources.getString(R.string.no_internet_connection),
					Toast.LENGTH_SHORT
					).show();
			return;
		}
		// The whole mail request is one URI string. Its prefix resource decides which app handles
		// it, and the lines after it carry the app version and build, the Android version name and
		// the country/language, each ended by the line-feed resource, plus two extra blank lines.
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		final StringBuilder sb = new StringBuilder();
		sb.append(AppUtils.resources.getString(R.string.email_start));
		sb.append(AppUtils.resources.getString(R.string.app_version));
		sb.append(AppUtils.resources.getString(R.string.single_space));
		sb.append(AppUtils.resources.getString(R.string.app_version_build,
				"1.0.3", 47));
		sb.append(AppUtils.resources.getString(R.string.literal_line_feed));
		sb.append(AppUtils.resources.getString(R.string.android_version));
		sb.append(AppUtils.resources.getString(R.string.single_space));
		sb.append(ValueUtils.getAndroidVersionName());
		sb.append(AppUtils.resources.getString(R.string.literal_line_feed));
		sb.append(AppUtils.resources.getString(R.string.country_slash_language));
		sb.append(AppUtils.resources.getString(R.string.single_space));
		sb.append(AppController.getCountryLanguage());
		sb.append(AppUtils.resources.getString(R.string.literal_line_feed));
		sb.append(AppUtils.resources.getString(R.string.literal_line_feed));
		sb.append(AppUtils.resources.getString(R.string.literal_line_feed));
		final Uri uri = Uri.parse(sb.toString());
		intent.setData(uri);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(
					AppController.getAppContext(),
					AppUtils.resources.getString(R.string.could_not_find_browser),
					Toast.LENGTH_SHORT
					).show();
		}
	}
	
	/**
	 * Plays nothing unless PREF_SOUND_NOTIFICATION_KEY is true; a missing key counts as false.
	 * Each call creates its own MediaPlayer for the sound resource chosen by getSoundResId.
	 */
	public static void playSound(final SoundEffect soundEffect) {
		final SharedPreferences preferences = AppController.getAppContext()
				.getSharedPreferences(AppConstants.settingsTag, Context.MODE_PRIVATE);
		if (preferences.getBoolean("PREF_SOUND_NOTIFICATION_KEY", false)) {
			final MediaPlayer mp = MediaPlayer.create(
					AppController.getAppContext(), AppUtils.getSoundResId(soundEffect));
			mp.start();
			// Releasing in the completion callback frees each player once its sound ends, because
			// nothing else keeps a reference to it.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(final MediaPlayer mp) {
					mp.release();
				}
			});
		}
	}
	
	/**
	 * Does nothing when the device has no vibrator or the vibration preference is off. The event
	 * picks a duration in milliseconds: reset 300, start-up 500, valid or invalid 200, text edit
	 * or switch 80.
	 */
	public static void vibrate(final VibrationEvent vibrationEvent) {
		if (!AppUtils.deviceHasVibrator() || !AppUtils.isVibrationNotificationEnabled())
			return;
		long duration;
		switch (vibrationEvent) {
			case ON_RESET:
				duration = 300L;
				break;
			case START_UP:
				duration = 500L;
				break;
			case ON_VALID:
				duration = 200L;
				break;
			case ON_INVALID:
				duration = 200L;
				break;
			case EDIT_TEXT:
				duration = 80L;
				break;
			case SWITCH:
				duration = 80L;
				break;
			default:
				throw new AppException();
		}
		((Vibrator) AppController.getAppContext()
				.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
	}
	
	/**
	 * A null view is ignored. PREF_BACKGROUND_IMAGES_KEY, true when missing, chooses between the
	 * screen's image and a plain black colour. Only the calculator and settings layouts are
	 * recognised; a view with any other ID raises AppException.
	 */
	public static void applyBackground(final View v) {
		if (v == null)
			return;
		final SharedPreferences preferences = AppController.getAppContext()
				.getSharedPreferences(AppConstants.settingsTag, Context.MODE_PRIVATE);
		final boolean backgroundImagesPrefValue = preferences
				.getBoolean("PREF_BACKGROUND_IMAGES_KEY", true);
		switch (v.getId()) {
			case R.id.conLayoutCalculator:
				if (backgroundImagesPrefValue) {
					v.setBackgroundResource(R.drawable.calculator_por);
				} else {
					v.setBackgroundColor(Color.parseColor(AppConstants.blackColour));
				}
				break;
			case R.id.conLayoutSettings:
				if (backgroundImagesPrefValue) {
					v.setBackgroundResource(R.drawable.settings_por);
				} else {
					v.setBackgroundColor(Color.parseColor(AppConstants.blackColour));
				}
				break;
			default:
				throw new AppException();
		}
	}
	
	/**
	 * Acts only while the view is attached to a window, since the window token is needed to hide
	 * the soft keyboard. In that case toFocus must be non-null, because requestFocus is called on
	 * it.
	 */
	public static void hideKeyboardAndFocus(final View toHideKeyboard, final View toFocus) {
		if (toHideKeyboard != null && toHideKeyboard.getWindowToken() != null) {
			((InputMethodManager) AppController.getAppContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(toHideKeyboard.getWindowToken(), 0);
			toFocus.requestFocus();
		}
	}
	
	/**
	 * Convenience method. Wraps {@link AnimatorSet#start()}.
	 * Animates the target view if the app's animation setting allows it.
	 * @param target the target view to be animated.
	 * @param animationPattern can be {@link AnimationPattern#HORIZONTALLY_OR_VERTICALLY_INDEFINITELY},
	 *  {@link AnimationPattern#HORIZONTALLY_OR_VERTICALLY_LIMITED}
	 *  or {@link AnimationPattern#ON_CALCULATE},
	 *  otherwise the method throws an {@link AppException}.
	 * @param axis can be {@link Axis#HORIZONTALLY} or {@link Axis#VERTICALLY},
	 *  otherwise the method throws an {@link AppException}.
	 * @param duration should be positive, otherwise the method throws an {@link AppException}.
	 * @param distance the translation distance.
	 * Should be positive, otherwise the method throws an {@link AppException}.
	 * @return the {@link AnimatorSet} object if animations are enabled and
	 * {@code animationPattern == }
	 * {@link AnimationPattern#HORIZONTALLY_OR_VERTICALLY_INDEFINITELY},
	 * otherwise {@code null};
	 */
	public static AnimatorSet animateTranslation(
			final View target,
			final AnimationPattern animationPattern,
			final Axis axis,
			final long duration,
			final float distance) {
		// The preference check comes before argument validation, so while animations are off the
		// method returns null without checking its arguments.
		if (!isAnimationEnabled())
			return null;
		if (target == null
				|| duration <= 0
				|| distance <= 0)
			throw new AppException();
		final float[] translationKeyValues;
		final String translationPropertyName;
		// Setup translation property name.
		switch (axis) {
			case HORIZONTALLY:
				translationPropertyName = "translationX";
				break;
			case VERTICALLY:
				translationPropertyName = "translationY";
				break;
			default:
				throw new AppException();
		}
		// Setup array with all translation property values.
		switch (animationPattern) {
			case ON_CALCULATE:
				translationKeyValues = new float[]{0.0f, distance, 0.0f, -distance,
						0.0f, distance, 0.0f, -distance, 0.0f, distance, 0.0f, -distance, 0.0f};
				break;
			case HORIZONTALLY_OR_VERTICALLY_LIMITED:
				translationKeyValues = new float[]{0.0f, distance, 0.0f, -distance,
						0.0f, distance, 0.0f, -distance, 0.0f, distance, 0.0f, -distance, 0.0f,
						distance, 0.0f, -distance, 0.0f, distance, 0.0f, -distance, 0.0f};
				break;
			case HORIZONTALLY_OR_VERTICALLY_INDEFINITELY:
				translationKeyValues = new float[]{-distance, 0.0f, distance};
				break;
			default:
				throw new AppException();
		}
		final ObjectAnimator translation = ObjectAnimator.ofFloat(target,
				translationPropertyName, translationKeyValues);
		// Only the indefinite pattern repeats. REVERSE makes each repeat run from +distance back
		// to -distance, so the view sways without jumping.
		if (animationPattern == AnimationPattern.HORIZONTALLY_OR_VERTICALLY_INDEFINITELY) {
			translation.setRepeatMode(ObjectAnimator.REVERSE);
			translation.setRepeatCount(ValueAnimator.INFINITE);
		}
		final AnimatorSet animators = new AnimatorSet();
		animators.play(translation);
		// Setting the duration on the set applies it to every child animation, including the
		// translation.
		animators.setDuration(duration);
		animators.start();
		// Only the endless animation is handed back, since the returned set is the caller's only
		// handle to stop it; the finite patterns stop by themselves.
		return animationPattern == AnimationPattern
				.HORIZONTALLY_OR_VERTICALLY_INDEFINITELY ? animators : null;
	}
	
	/**
	 * Convenience method. Wraps {@link AnimatorSet#start()}.
	 * Pulses the target view by animating both {@code "scaleX"} and {@code "scaleY"}.
	 * @param target the target view to be animated.
	 * @param duration should be positive, otherwise the method throws an {@link AppException}.
	 * @param enlarge should be positive, otherwise the method throws an {@link AppException}.
	 * @param shrink should be positive, otherwise the method throws an {@link AppException}.
	 * @param repeatCount should not be negative, otherwise the method throws an {@link AppException}.
	 */
	public static void animateScalePulse(
			final View target,
			long duration,
			final float enlarge,
			final float shrink,
			final int repeatCount) {
		if (target == null
				|| duration <= 0
				|| enlarge <= 0
				|| shrink <= 0
				|| repeatCount < 0)
			throw new AppException();
		// Animate all repetitions in the same total duration for consistency.
		if (repeatCount != 0) {
			// The first pass plus repeatCount repeats. Integer division: 1000 ms over 3 repeats
			// gives 250 ms per pass.
			duration /= repeatCount + 1;
		}
		final AnimatorSet pulse = new AnimatorSet();
		// Each pass makes three pulses, going up to enlarge, down to shrink and back to 1.0. The
		// list starts and ends at 1.0, so the view returns to normal size.
		final ObjectAnimator pulseX = ObjectAnimator.ofFloat(
				target,
				"scaleX",
				1.0f,
				enlarge,
				shrink,
				1.0f,
				enlarge,
				shrink,
				1.0f,
				enlarge,
				shrink,
				1.0f
				);
		// With REVERSE, every other repeat plays the keyframes backwards. Because both ends are
		// 1.0, each pass still starts and ends at normal size.
		pulseX.setRepeatMode(ObjectAnimator.REVERSE);
		// A repeatCount of zero leaves the animator's default of a single pass.
		if (repeatCount != 0)
			pulseX.setRepeatCount(repeatCount);
		pulseX.setDuration(duration);
		final ObjectAnimator pulseY = ObjectAnimator.ofFloat(
				target,
				"scaleY",
				1.0f,
				enlarge,
				shrink,
				1.0f,
				enlarge,
				shrink,
				1.0f,
				enlarge,
				shrink,
				1.0f
				);
		pulseY.setRepeatMode(ObjectAnimator.REVERSE);
		if (repeatCount != 0)
			pulseY.setRepeatCount(repeatCount);
		pulseY.setDuration(duration);
		// Play both animations at the same time (not in succession).
		pulse.play(pulseX).with(pulseY);
		// Set the whole animation duration.
		pulse.setDuration(duration);
		// Start
		pulse.start();
	}
	
	/**
	 * Like the other getters below, this reads one boolean from the settings file. A missing key
	 * yields the default: false for load-on-startup, keep-screen-on and vibration, true for
	 * animation and bias indicator.
	 */
	public static boolean isLoadValuesOnStartupEnabled() {
		final SharedPreferences preferences = AppController.getAppContext()
				.getSharedPreferences(AppConstants.settingsTag, Context.MODE_PRIVATE);
		return preferences.getBoolean("PREF_LOAD_VALUES_ON_STARTUP_KEY", false);
	}
	
	public static boolean isKeepScreenOnEnabled() {
		final SharedPreferences preferences = AppController.getAppContext()
				.getSharedPreferences(AppConstants.settingsTag, Context.MODE_PRIVATE);
		return preferences.getBoolean("PREF_KEEP_SCREEN_ON_KEY", false);
	}
	
	public static boolean deviceHasVibrator() {
		return ((Vibrator) AppController.getAppContext()
				.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
	}
	
	public static boolean isAnimationEnabled() {
		final SharedPreferences preferences = AppController.getAppContext()
				.getSharedPreferences(AppConstants.settingsTag, Context.MODE_PRIVATE);
		return preferences.getBoolean("PREF_ANIMATION_KEY", true);
	}
	
	public static boolean isBiasIndicatorEnabled() {
		final SharedPreferences preferences = AppController.getAppContext()
				.getSharedPreferences(AppConstants.settingsTag, Context.MODE_PRIVATE);
		return preferences.getBoolean("PREF_BIAS_INDICATOR_KEY", true);
	}
	
	// ****************************************************************
	// private
	// ****************************************************************
	
	private static Resources resources = AppController.getAppResources();
	
	/**
	 * @return the resource ID of the specified {@link SoundEffect};
	 * throws an {@link AppException} if no resource ID is defined for the specified
	 * {@link SoundEffect}.
	 */
	private static int getSoundResId(final SoundEffect soundEffect) {
		final int resId;
		switch (soundEffect) {
			case ON_AUTO_CORRECT:
				resId = R.raw.ok_foxyslides;
				break;
			case ON_CRAZY_RESULT:
				resId = R.raw.notify1_foxychord;
				break;
			case ON_ERROR:
				resId = R.raw.error_diminishedchord;
				break;
			case ON_STARTUP:
				resId = R.raw.start_crybabysblues;
				break;
			default:
				throw new AppException();
		}
		return resId;
	}
	
	/**
	 * Defaults to false, so vibrate stays silent until the user turns the setting on.
	 */
	private static boolean isVibrationNotificationEnabled() {
		final SharedPreferences preferences = AppController.getAppContext()
				.getSharedPreferences(AppConstants.settingsTag, Context.MODE_PRIVATE);
		return preferences.getBoolean("PREF_VIBRATION_NOTIFICATION_KEY", false);
	}
	
	/**
	 * @return {@code true} if there is an active network that is connected.
	 */
	private static boolean isNetworkAvailable() {
		final ConnectivityManager cm = (ConnectivityManager)
				AppController.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which the null check
		// treats as offline.
		final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
