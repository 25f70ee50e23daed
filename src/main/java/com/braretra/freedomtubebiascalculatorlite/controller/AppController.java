/*
 * Holds static handles to the application context and resources, plus a display string of the
 * current country and language, all set in onCreate when the process starts. Other code, such as
 * SettingsFragment, reads them through the static getters, which return null until onCreate has
 * run. On startup it also clears the calculator preferences unless loading values on startup is
 * enabled.
 */
package com.braretra.freedomtubebiascalculatorlite.controller;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.util.AppConstants;
import com.braretra.freedomtubebiascalculatorlite.util.AppUtils;
import com.braretra.freedomtubebiascalculatorlite.util.ValueUtils;

import java.util.Locale;

public class AppController extends Application {

    private static Context appContext;
    private static Resources appResources;
    private static String countryLanguage;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilt on every configuration change so that a locale switch made while the app runs
        // shows up in the stored string.
        countryLanguage = Locale.getDefault().getDisplayCountry() + getString(R.string.slash) + Locale.getDefault().getDisplayLanguage();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResources() {
        return appResources;
    }

    public static String getCountryLanguage() {
        return countryLanguage;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        appResources = getResources();
        countryLanguage = Locale.getDefault().getDisplayCountry() + getString(R.string.slash) + Locale.getDefault().getDisplayLanguage();
        if (!AppUtils.isLoadValuesOnStartupEnabled()) {
            ValueUtils.clearPreferences(AppConstants.calculatorTag);
        }
    }
}
