/*
 * Static helpers for dialogs: they read one theme attribute through a one-element TypedArray as a
 * color, color state list, drawable, gravity, dimension, boolean or string, build enabled/disabled
 * color lists, judge whether a color is dark, and show or hide the soft keyboard for a dialog's
 * input field. The color readers feed each other: the divider color and the default in g both
 * start from the theme's primary text color, and the color-state-list reader hands plain color
 * values to g. Each TypedArray is recycled in a finally block, so it is released even when a read
 * throws.
 */
package com.afollestad.materialdialogs.b;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class a {

    /**
     * Scales only the alpha channel and keeps red, green and blue; for an opaque color and 0.3 the
     * alpha becomes round(255 × 0.3) = 77.
     */
    public static int a(int color, float amount) {
        return Color.argb(Math.round(Color.alpha(color) * amount), Color.red(color),
                Color.green(color), Color.blue(color));
    }

    public static int a(Context context) {
        // A dark primary text color picks black and any other picks white; either is then faded to
        // 30% alpha.
        final int dividerColor = a(a(context, android.R.attr.textColorPrimary)) ? Color.BLACK : Color.WHITE;
        return a(dividerColor, 0.3f);
    }

    public static int a(Context context, int attr) {
        return a(context, attr, 0);
    }

    /**
     * Returns fallback when the theme does not define the attribute; the two-argument form passes
     * 0 as that fallback.
     */
    public static int a(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    /**
     * Maps a gravity to the integer codes that the GravityEnum reader below reads back: START and
     * anything else 0, CENTER 1, END 2.
     */
    private static int a(GravityEnum gravity) {
        switch (gravity) {
            case CENTER:
                return 1;
            case END:
                return 2;
            case START:
            default:
                return 0;
        }
    }

    public static ColorStateList a(Context context, int attr, ColorStateList defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            TypedValue tv = a.peekValue(0);
            if (tv == null) {
                return defaultValue;
            }
            // A plain color value is expanded by g into a list with a faded disabled state instead
            // of going through getColorStateList.
            if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return g(context, tv.data);
            }
            ColorStateList result = a.getColorStateList(0);
            return result != null ? result : defaultValue;
        } finally {
            a.recycle();
        }
    }

    /**
     * The fallback is used only when the theme yields no drawable; with the null fallback that d
     * passes, an undefined attribute gives null.
     */
    private static Drawable a(Context context, int attr, Drawable fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            Drawable result = a.getDrawable(0);
            if (result == null && fallback != null) {
                result = fallback;
            }

            return result;
        } finally {
            a.recycle();
        }
    }

    public static Drawable d(Context context, int attr) {
        return a(context, attr, (Drawable) null);
    }

    public static GravityEnum a(Context context, int attr, GravityEnum fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // The fallback is turned into its code so getInt can return it when the attribute is
            // absent; any code other than 1 or 2 ends up as START.
            switch (a.getInt(0, a(fallback))) {
                case 1:
                    return GravityEnum.CENTER;
                case 2:
                    return GravityEnum.END;
                case 0:
                default:
                    return GravityEnum.START;
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Reads a dimension attribute in pixels, or gives -1 when the theme does not define it.
     */
    public static int e(Context context, int attr) {
        return b(context, attr, -1);
    }

    public static void a(final DialogInterface dialog, final MaterialDialog.Builder builder) {
        final MaterialDialog materialDialog = (MaterialDialog) dialog;
        if (materialDialog.getInputEditText() != null) {
            // The focus request and showSoftInput are posted to the input field rather than run at
            // once, so they run later from the view's message queue.
            materialDialog.getInputEditText().post(new Runnable() {
                @Override
                public void run() {
                    materialDialog.getInputEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(materialDialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }

    public static void a(View v, Drawable drawable) {
        // setBackground exists only from API 16, so older platforms use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(drawable);
        } else {
            v.setBackground(drawable);
        }
    }

    public static boolean f(Context context, int attr) {
        return a(context, attr, false);
    }

    private static int b(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public static boolean a(Context context, int attr, boolean fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public static boolean a(int color) {
        // Darkness is one minus the weighted luma over 255, with alpha ignored; grey 127,127,127
        // gives about 0.502 and counts as dark, while grey 128 gives about 0.498 and does not.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /**
     * A null or empty array gives false; otherwise equals is called on each array element in turn
     * until one matches.
     */
    public static <T> boolean a(T searchItem, T[] array) {
        if (array == null || array.length == 0) {
            return false;
        }
        for (T item : array) {
            if (item.equals(searchItem)) {
                return true;
            }
        }
        return false;
    }

    public static void b(DialogInterface dialog, MaterialDialog.Builder builder) {
        MaterialDialog materialDialog = (MaterialDialog) dialog;
        if (materialDialog.getInputEditText() != null) {
            InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The focused view's window token is preferred, with getView()'s token as the fallback.
                // Without any token the keyboard is left as it is.
                View view = materialDialog.getCurrentFocus();
                IBinder token;
                if (view != null) {
                    token = view.getWindowToken();
                } else {
                    token = materialDialog.getView().getWindowToken();
                }

                if (token != null) {
                    imm.hideSoftInputFromWindow(token, 0);
                }
            }
        }
    }

    public static ColorStateList g(Context context, int color) {
        int defaultColor = a(context, android.R.attr.textColorPrimary);
        if (color == 0) {
            color = defaultColor;
        }

        // The disabled set comes first because a ColorStateList uses the first set that matches,
        // and the empty set matches every state; a disabled view thus gets the color at 40% alpha,
        // e.g. alpha 102 for an opaque color.
        int[][] states = new int[][]{{-android.R.attr.state_enabled}, new int[0]};
        int[] colors = new int[]{a.a(color, 0.4f), color};
        return new ColorStateList(states, colors);
    }

    public static int b(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * References are resolved, so a theme attribute that points at a string resource yields that
     * string's text.
     */
    public static String c(Context context, int attr) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(attr, tv, true);
        return (String) tv.string;
    }

}
