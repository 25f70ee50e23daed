/*
 * Covers the navigation drawer: swapping the calculator, settings and information screens, the
 * back key, the long press on the information header, and the items that leave the app for the
 * store, the mailer or a browser. Started activities are read from the application's shadow. After
 * checkActivities(true), Robolectric refuses intents that no activity resolves, which brings up
 * the app's fallback Toast.
 */
package com.braretra.freedomtubebiascalculatorlite;

import static com.braretra.freedomtubebiascalculatorlite.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.braretra.freedomtubebiascalculatorlite.controller.MainActivity;
import com.braretra.freedomtubebiascalculatorlite.controller.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drawer, the information screen and the outside actions. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startApp() {
        main = App.start().get();
    }

    /**
     * The fragment now placed in the content frame, which is the screen the drawer last picked.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout);
    }

    @Test
    public void drawerSwapsTheScreensAndBackTogglesIt() {
        Fragment calculator = shown();
        App.type(main, R.id.etPlateVoltage, "400");
        App.open(main, R.id.nav_settings);
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals(main.getString(R.string.settings), main.getTitle().toString());
        App.open(main, R.id.nav_information);
        assertEquals(main.getString(R.string.information), main.getTitle().toString());
        App.open(main, R.id.nav_calculator);
        // Coming back to the calculator must reuse the very same fragment, which is why the typed
        // 400 is still there.
        assertSame(calculator, shown());
        assertEquals("400", text(main, R.id.etPlateVoltage).getText().toString());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        text(main, R.id.etPlateVoltage).requestFocus();
        // With a field focused, the first back press is expected to open the drawer and drop the
        // focus, and the next one closes it; 40 frames of 16 ms give the drawer's slide 640 ms to
        // finish.
        main.onBackPressed();
        App.frames(main, 40);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(text(main, R.id.etPlateVoltage).hasFocus());
        main.onBackPressed();
        App.frames(main, 40);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void longPressOnTheInformationHeaderShowsTheVersions() {
        App.open(main, R.id.nav_information);
        text(main, R.id.tvHeader1).performLongClick();
        // Three Toasts come up: the app's version name and code, the Android SDK level, and the
        // country and language of the locale, as Robolectric's test device reports them.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("App version: 1.0.3 (47)"));
        assertTrue(ShadowToast.showedToast("Android version: 35"));
        assertTrue(ShadowToast.showedToast("Country/language: United States/English"));
    }

    @Test
    public void rateAndFeedbackOpenTheStoreAndTheMailer() {
        App.open(main, R.id.nav_rate);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is the rate URI prefix followed by the package name, started in a new
        // task.
        assertEquals(main.getString(R.string.uri_rate_my_app_start) + app.getPackageName(), rate.getDataString());
        assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        App.open(main, R.id.nav_email);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mailto data must carry the same version, SDK and locale details as the long-press
        // Toasts.
        for (String part : new String[]{"1.0.3 (47)", "Android version: 35", "United States/English"}) {
            assertTrue(mail.getDataString(), mail.getDataString().contains(part));
        }
        // From here on, an intent that no activity resolves is not started, so the mail item falls
        // back to the could_not_find_browser message.
        shadowOf(app).checkActivities(true);
        App.open(main, R.id.nav_email);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(main.getString(R.string.could_not_find_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialLinksOpenABrowserOrSayThereIsNone() {
        // items and urls are matched by index.
        int[] items = {R.id.nav_youtube, R.id.nav_linkedin};
        int[] urls = {R.string.url_youtube, R.string.url_linkedin};
        for (int i = 0; i < items.length; i++) {
            App.open(main, items[i]);
            Intent link = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(main.getString(urls[i]), link.getDataString());
            assertEquals(main.getString(R.string.intent_type), link.getType());
            assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        shadowOf(app).checkActivities(true);
        App.open(main, R.id.nav_youtube);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(main.getString(R.string.could_not_find_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineEveryOutsideActionSaysSo() {
        // A null active network makes the app count as offline. None of the four outside items
        // then starts anything, from the application or from the activity, and each shows one
        // Toast, four in all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int item : new int[]{R.id.nav_rate, R.id.nav_email, R.id.nav_youtube, R.id.nav_linkedin}) {
            App.open(main, item);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }
}
