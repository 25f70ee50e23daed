package com.braretra.freedomtubebiascalculatorlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braretra.freedomtubebiascalculatorlite.controller.MainActivity;
import com.braretra.freedomtubebiascalculatorlite.controller.SplashScreenController;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the app as the launcher does, and acts on its screen as a user would. */
final class App {

    static ActivityController<MainActivity> start() {
        SplashScreenController splash = Robolectric.buildActivity(SplashScreenController.class).setup().get();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device show frames for a while: time goes on and the screen is drawn each 16 ms. */
    static void frames(Activity activity, int count) {
        View screen = activity.getWindow().getDecorView();
        for (int frame = 0; frame < count; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth() + 1, screen.getHeight() + 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /** A finger put down on the view (Calculate, Reset and the layout act on that). */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    /** Picks an item of the drawer's menu. */
    static void open(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types into a field and ends the edit with a tap on the layout around it. */
    static void type(Activity activity, int id, String value) {
        text(activity, id).requestFocus();
        text(activity, id).setText(value);
        touch(activity.findViewById(R.id.conLayoutCalculator));
    }

    /** The text of the Snackbar shown last, or null. */
    static String snackbar(Activity activity) {
        idle();
        return lastSnackbar(activity.getWindow().getDecorView());
    }

    private static String lastSnackbar(View view) {
        String found = view.getId() == android.support.design.R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inChild = lastSnackbar(((ViewGroup) view).getChildAt(i));
                found = inChild != null ? inChild : found;
            }
        }
        return found;
    }
}
