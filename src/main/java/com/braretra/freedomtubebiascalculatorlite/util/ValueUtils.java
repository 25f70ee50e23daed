/*
 * Helpers for numbers kept as strings: parsing, rounding, formatting, stripping a zero decimal
 * part, and checks for range and decimal places. There are also helpers to clear a preferences
 * file and to name the Android version. Most numeric helpers go through parseDouble, which turns
 * NumberFormatException into AppException so callers handle one exception type. Literal strings
 * such as the dot and zero come from the Resources object cached at class initialization.
 */
package com.braretra.freedomtubebiascalculatorlite.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.exceptions.AppException;
import com.braretra.freedomtubebiascalculatorlite.controller.AppController;

public final class ValueUtils {
	
	/**
	 * Scales by 10^places, rounds to a whole number and scales back. For example, 1.236 with 2
	 * places gives 123.6, which rounds to 124 and returns 1.24. A negative place count raises
	 * AppException.
	 */
	static double roundTo(final double value, final int places) {
		if (places < 0)
			throw new AppException();
		final double factor = Math.pow(10.0, places);
		// Math.round rounds halves toward positive infinity, so -2.5 becomes -2 and 2.5 becomes 3.
		return (double) Math.round(value * factor) / factor;
	}
	
	static String formatDouble(final double d) {
		// Double's string form always has a decimal part, so 5 prints as "5.0". Magnitudes of 10^7
		// and above, or below 10^-3, print in exponent form such as "1.0E7".
		return String.valueOf(d);
	}
	
	/**
	 * Parses, rounds and prints the value without padding. For example, "3.14159" with 2 places
	 * gives "3.14", while "2.5" with 3 places stays "2.5".
	 */
	public static String formatWithDecimals(
			final String stringValue, final int decimalPlaces) {
		return formatDouble(roundTo(parseDouble(stringValue), decimalPlaces));
	}
	
	/**
	 * Strips a zero decimal part from a string representation of a number.
	 * Throws an {@link AppException} if a non-empty input string doesn't represent a number.
	 * @param number the string that contains a number; {@code null} or empty is returned unchanged
	 * @param identify whether an integer part of 0 (zero) yields an empty string
	 * @return {@code identify=}{@code true} && no decimal part && integer part 0: {@code ""}
	 * <br/>
	 * {@code identify=}{@code true} && no decimal part && integer part not 0:
	 *  string before the {@code "."}
	 * <br/>
	 * {@code identify=}{@code false} && no decimal part: string before the {@code "."}
	 * <br/>
	 * decimal part: formatted string
	 */
	public static String stripTrailingZeros(final String number, final boolean identify) {
		String stripped = number;
		if (stripped != null && !stripped.isEmpty()) {
			// Parsing and printing again normalises the text, so "5" becomes "5.0" before the
			// split. Exponent forms such as "1.0E7" keep their shape, because the part after the
			// dot holds the exponent and no case matches it.
			stripped = formatDouble(parseDouble(stripped));
			String[] splitStr = null;
			if (stripped.contains(ValueUtils.resources.getString(R.string.literal_dot))) {
				splitStr = stripped.split("\\.");
				// The decimal part counts as zero only when it is blank or equals the one-zero or
				// two-zero resource string; any other digits leave the normalised text as the
				// result.
				if (splitStr.length >= 2
				&&	(splitStr[1].trim().length() == 0
					|| splitStr[1].length() == 1
						&&	splitStr[1].equals(ValueUtils.resources.getString(R.string.zero))
					|| splitStr[1].length() == 2
						&& splitStr[1].equals(ValueUtils.resources.getString(R.string.zero_zero)))
					) {
					if (identify) {
						if (!splitStr[0].equals(ValueUtils.resources.getString(R.string.zero))) {
							stripped = splitStr[0];
						} else {
							stripped = "";
						}
					} else {
						stripped = splitStr[0];
					}
				}
			}
		}
		return stripped;
	}
	
	/**
	 * The input must be non-null, because trim is called before parsing. A lone dot-resource
	 * string is parsed as the zero-point-zero resource instead of failing.
	 */
	public static double parseDouble(final String s) {
		try {
			return Double.valueOf(
					s.trim().length() == 1 && s.equals(ValueUtils.resources.getString(R.string.literal_dot))
					? (ValueUtils.resources.getString(R.string.zero_point_zero)) : s
					);
		} catch (NumberFormatException ex) {
			throw new AppException(ex.getMessage());
		}
	}
	
	/**
	 * Both bounds are inclusive, and max comes before min in the parameter order. For example,
	 * "10" with max 10 and min 0 returns true. Non-numeric text raises AppException through
	 * parseDouble.
	 */
	public static boolean isInRange(
			final String numericValue, final double max, final double min) {
		final double actual = ValueUtils.parseDouble(numericValue);
		if (actual > max)
			return false;
		if (actual < min)
			return false;
		return true;
	}
	
	static boolean isNullOrEmpty(final String value) {
		return value == null || value.isEmpty();
	}
	
	/**
	 * Works on the raw text without parsing it. For example, "12.345" with 2 places returns false
	 * because three digits follow the dot, while "12" and "12." split into one part and return
	 * true.
	 */
	public static boolean hasAtMostDecimals(
			final String numericValue, final int decimalPlaces) {
		final String[] split = numericValue.split("\\.");
		if (split.length < 2)
			return true;
		if (split[1].length() > decimalPlaces)
			return false;
		return true;
	}
	
	/**
	 * apply clears the in-memory values at once and writes to disk in the background.
	 */
	public static void clearPreferences(final String preferencesName) {
		AppController.getAppContext()
		.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
		.edit().clear().apply();
	}
	
	/**
	 * API levels from Jelly Bean through Oreo map to a named string resource. Any other level
	 * falls back to its number, so API 28 returns "28".
	 */
	public static String getAndroidVersionName() {
		int api = Build.VERSION.SDK_INT;
		String release;
		switch (api) {
			case Build.VERSION_CODES.O:
				release = resources.getString(R.string.o_8);
				break;
			case Build.VERSION_CODES.N_MR1:
				release = AppController.getAppContext().getString(R.string.n_711);
				break;
			case Build.VERSION_CODES.N:
				release = AppController.getAppContext().getString(R.string.n_70);
				break;
			case Build.VERSION_CODES.M:
				release = AppController.getAppContext().getString(R.string.m_60);
				break;
			case Build.VERSION_CODES.LOLLIPOP_MR1:
				release = AppController.getAppContext().getString(R.string.l_51);
				break;
			case Build.VERSION_CODES.LOLLIPOP:
				release = AppController.getAppContext().getString(R.string.l_50);
				break;
			case Build.VERSION_CODES.KITKAT_WATCH:
				release = AppController.getAppContext().getString(R.string.kw_44);
				break;
			case Build.VERSION_CODES.KITKAT:
				release = AppController.getAppContext().getString(R.string.jb_44);
				break;
			case Build.VERSION_CODES.JELLY_BEAN_MR2:
				release = AppController.getAppContext().getString(R.string.jb_43);
				break;
			case Build.VERSION_CODES.JELLY_BEAN_MR1:
				release = AppController.getAppContext().getString(R.string.jb_42);
				break;
			case Build.VERSION_CODES.JELLY_BEAN:
				release = AppController.getAppContext().getString(R.string.jb_41);
				break;
			default:
				release = String.valueOf(api);
				break;
		}
		return release;
	}
	
	// ****************************************************************
	// private
	// ****************************************************************
	
	private static Resources resources = AppController.getAppResources();
}
