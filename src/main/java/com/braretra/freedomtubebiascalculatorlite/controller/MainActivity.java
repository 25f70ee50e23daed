/*
 * Hosts the navigation drawer and swaps the main content between the calculator, settings and
 * information fragments. onCreate wires the toolbar, the drawer toggle and the menu listener, then
 * shows the calculator. Each menu selection goes through onNavigationItemSelected, which either
 * maps the item to a Section, gets the cached fragment from fragmentFor and hands it to
 * showFragment, or starts an outside action through AppUtils. The three fragment fields are the
 * shared state: each is created once and reused for later selections.
 */
package com.braretra.freedomtubebiascalculatorlite.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.util.AppUtils;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // Member variables
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    // Fragments
    private CalculatorFragment calculatorFragment;
    private SettingsFragment settingsFragment;
    private InformationFragment informationFragment;

    /**
     * One constant per fragment that can fill the content frame; fragmentFor must handle every
     * constant.
     */
    enum Section {
        CALCULATOR, SETTINGS, INFORMATION
    }

    /**
     * Prepares fragments for display, creating each one on first use.
     */
    private Fragment fragmentFor(Section section) {
        Fragment fragment;
        switch (section) {
            case CALCULATOR:
                // Created lazily, so selecting Calculator twice returns the same object and any
                // state kept in its fields survives switching away and back.
                if (calculatorFragment == null) {
                    calculatorFragment = new CalculatorFragment();
                }
                fragment = calculatorFragment;
                break;
            case SETTINGS:
                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment();
                }
                fragment = settingsFragment;
                break;
            case INFORMATION:
                if (informationFragment == null) {
                    informationFragment = new InformationFragment();
                }
                fragment = informationFragment;
                break;
            default:
                // Reached only if a constant is added to Section without a matching case here.
                throw new IllegalArgumentException();
        }
        return fragment;
    }

    /**
     * Calls fragmentTransaction to replace old fragment with newly selected fragment.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in the content frame and adds this one; commit
        // schedules the transaction rather than running it immediately.
        fragmentTransaction.replace(R.id.content_frame_layout, fragment);
        fragmentTransaction.commit();
        // Uses drawerLayout, so it must not be called before onCreate assigns that field.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Handles fragment selection and navigation drawer item clicks.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_calculator:
                showFragment(fragmentFor(Section.CALCULATOR));
                break;
            case R.id.nav_settings:
                showFragment(fragmentFor(Section.SETTINGS));
                break;
            case R.id.nav_information:
                showFragment(fragmentFor(Section.INFORMATION));
                break;
            // The remaining items start an action outside the content frame instead of swapping
            // fragments.
            case R.id.nav_rate:
                drawerLayout.closeDrawer(GravityCompat.START);
                AppUtils.rateApp();
                break;
            case R.id.nav_email:
                drawerLayout.closeDrawer(GravityCompat.START);
                AppUtils.sendFeedbackEmail(this);
                break;
            case R.id.nav_youtube:
                drawerLayout.closeDrawer(GravityCompat.START);
                AppUtils.openSocialLink(AppUtils.SocialLink.YOUTUBE);
                break;
            case R.id.nav_linkedin:
                drawerLayout.closeDrawer(GravityCompat.START);
                AppUtils.openSocialLink(AppUtils.SocialLink.LINKEDIN);
                break;
            default:
                // Any menu id not listed here throws, so every item added to the drawer menu needs
                // a case.
                throw new IllegalArgumentException();
        }
        // Returning true marks the selected item as checked in the NavigationView.
        return true;
    }

    /**
     * When back button is pressed, it closes the navigation drawer if it is open, otherwise opens it.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * {@link MainActivity}'s onCreate method contains all inflation requirements for navigation drawer.
     * The calculator fragment is also shown here for first use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs on every onCreate, including when the activity is recreated, not only at first
        // launch.
        AppUtils.playSound(AppUtils.SoundEffect.ON_STARTUP);
        AppUtils.vibrate(AppUtils.VibrationEvent.START_UP);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        // Checks the first drawer item because the calculator is shown at the end of onCreate; the
        // calculator must stay first in the menu for the two to match.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setChecked(true);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // Both drawer callbacks hide the keyboard and clear focus, so text input does not stay
            // active behind the drawer.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                AppUtils.hideKeyboardAndFocus(drawerView, drawerLayout);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                AppUtils.hideKeyboardAndFocus(drawerView, drawerLayout);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Syncs the toggle's indicator with the drawer's current state after the toggle is
        // registered.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Called last because showFragment needs drawerLayout to be set already.
        showFragment(fragmentFor(Section.CALCULATOR));
    }

}
