/*
 * Holds app-wide string constants: six colour codes read from the app's string resources, and two
 * tags taken from the simple class names of the calculator and settings fragments. Every value is
 * fixed once, when the class is first initialized.
 */
package com.braretra.freedomtubebiascalculatorlite.util;

import android.content.res.Resources;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.controller.AppController;
import com.braretra.freedomtubebiascalculatorlite.controller.CalculatorFragment;
import com.braretra.freedomtubebiascalculatorlite.controller.SettingsFragment;

public final class AppConstants {
	
	private static Resources resources = AppController.getAppResources();
	
	public static final String redInvalidColour = resources.getString(R.string.colour_code_red_invalid);
	public static final String greenValidColour = resources.getString(R.string.colour_code_green_valid);
	public static final String blackColour = resources.getString(R.string.colour_code_black);
	public static final String orangeColour = resources.getString(R.string.colour_code_orange);
	public static final String yellowColour = resources.getString(R.string.colour_code_yellow);
	public static final String yellowDeactivatedColour = resources.getString(R.string.colour_code_yellow_deactivated);
	
	/**
	 * settingsTag also names the SharedPreferences file that AppUtils reads for all of its
	 * preference flags.
	 */
	public static final String calculatorTag = CalculatorFragment.class.getSimpleName();
	public static final String settingsTag = SettingsFragment.class.getSimpleName();
}
