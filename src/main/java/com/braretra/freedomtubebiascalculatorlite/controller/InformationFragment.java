/*
 * Shows the information screen, sets the activity title and adds a long press on the header that
 * reports the app version, the Android version and the current country and language as three
 * toasts.
 */
package com.braretra.freedomtubebiascalculatorlite.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.util.ValueUtils;

public class InformationFragment extends Fragment {

    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        activity.setTitle(getString(R.string.information));
        // Searched for in the host activity's whole view hierarchy rather than in the fragment's
        // own view.
        TextView tvInformation = activity.findViewById(R.id.tvHeader1);
        tvInformation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The three long toasts are queued and shown one after another, not at the same
                // time.
                Toast.makeText(activity, getString(R.string.app_version) + getString(R.string.single_space) + getString(R.string.app_version_build, "1.0.3", 47), Toast.LENGTH_LONG).show();
                Toast.makeText(activity, getString(R.string.android_version) + getString(R.string.single_space) +  ValueUtils.getAndroidVersionName(), Toast.LENGTH_LONG).show();
                // Reads the string AppController builds at startup and refreshes on configuration
                // change.
                Toast.makeText(activity, getString(R.string.country_slash_language) + getString(R.string.single_space) + AppController.getCountryLanguage(), Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed, so the framework may still run
                // its own long-click handling.
                return false;
            }
        });

    }
}
