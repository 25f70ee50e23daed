/*
 * Checks a few helper calls from the dialog library against fixed expectations in one Robolectric
 * test. The application context is used for the calls that read the theme or the assets.
 */
package com.afollestad.materialdialogs.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dialog helpers a (colour, theme attribute, gravity, search) and c (typefaces). */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void helpersFollowTheirRules() {
        Context context = RuntimeEnvironment.getApplication();
        // An alpha factor of 0.3 on an opaque colour is expected to give alpha 77 (255 × 0.3 =
        // 76.5, taken to 77), with red, green and blue left as they were.
        assertEquals(Color.argb(77, 10, 20, 30), a.a(Color.argb(255, 10, 20, 30), 0.3f));
        assertFalse(a.a(Color.rgb(128, 128, 128)));
        assertTrue(a.a(Color.rgb(127, 127, 127)));
        assertFalse(a.a("x", (String[]) null));
        assertFalse(a.a("x", new String[0]));
        assertTrue(a.a("x", new String[]{"y", "x"}));
        assertEquals(GravityEnum.END, a.a(context, R.attr.md_title_gravity, GravityEnum.END));
        assertNull(c.a(context, "missing.ttf"));
    }
}
