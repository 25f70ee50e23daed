/*
 * Runs the launch path by hand: the splash activity is set up, the intent it starts is taken and
 * used to build MainActivity, and the test checks the first fragment, the title and the drawer's
 * menu. It then prints the title, each drawer item with its checked state, and the texts of the
 * main calculator views to standard output.
 */
package com.braretra.freedomtubebiascalculatorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import com.braretra.freedomtubebiascalculatorlite.controller.CalculatorFragment;
import com.braretra.freedomtubebiascalculatorlite.controller.MainActivity;
import com.braretra.freedomtubebiascalculatorlite.controller.SplashScreenController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the launcher activity hands on to MainActivity, which shows the calculator.
 * Run alone (see README) it also prints the screen that comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainActivityWithTheCalculator() {
        SplashScreenController splash = Robolectric.buildActivity(SplashScreenController.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen is expected to finish after handing on to MainActivity.
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout) instanceof CalculatorFragment);
        assertEquals(main.getString(R.string.app_short_name), main.getTitle().toString());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The drawer holds seven items, and the first starts checked.
        assertEquals(7, menu.size());
        assertTrue(menu.getItem(0).isChecked());

        System.out.println("Title: " + main.getTitle());
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Drawer: " + menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? " (checked)" : ""));
        }
        // Every id here is read through a TextView cast, so the buttons and the tube type view
        // must be TextViews too for the printing loop to work.
        int[] labels = {R.id.tvLabelTubeType, R.id.spinnerTubeType, R.id.tvLabelMaxPlateDissipation,
                R.id.tvLabelPlateVoltage, R.id.tvLabelDynamic1, R.id.tvLabelDynamic2, R.id.tvLabelPlateDissipation,
                R.id.buttonModeBias, R.id.buttonModePlateCurrent, R.id.buttonReset, R.id.buttonCalculate};
        for (int id : labels) {
            System.out.println("Calculator: " + ((TextView) main.findViewById(id)).getText());
        }
    }
}
