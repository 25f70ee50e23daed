/*
 * Drives the calculator screen as a user would: each test starts from the launcher through
 * App.start, then picks tubes, types values and taps buttons. Values are read back from the views'
 * text, colours are compared after parsing their string resources, and backgrounds are compared by
 * the drawable resource each was created from. In bias mode the first dynamic field takes a bias
 * percentage and the second gets a plate current, and plate current mode swaps the two.
 */
package com.braretra.freedomtubebiascalculatorlite;

import static com.braretra.freedomtubebiascalculatorlite.App.text;
import static com.braretra.freedomtubebiascalculatorlite.App.touch;
import static com.braretra.freedomtubebiascalculatorlite.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braretra.freedomtubebiascalculatorlite.controller.AppController;
import com.braretra.freedomtubebiascalculatorlite.controller.MainActivity;
import com.braretra.freedomtubebiascalculatorlite.util.TubeTypes;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The calculator, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startApp() {
        controller = App.start();
        main = controller.get();
    }

    private String value(int id) {
        return text(main, id).getText().toString();
    }

    private int colour(int stringId) {
        return Color.parseColor(main.getString(stringId));
    }

    /**
     * Robolectric's drawable shadow reports the resource id a drawable was loaded from, so a
     * field's state is checked by which border drawable it shows.
     */
    private int background(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Each of the marks tvFil1 to tvFil3 must show the same text, in the colour named by the
     * string resource.
     */
    private void assertMarks(String mark, int colourId) {
        for (int id : new int[]{R.id.tvFil1, R.id.tvFil2, R.id.tvFil3}) {
            assertEquals(mark, value(id));
            assertEquals(colour(colourId), text(main, id).getCurrentTextColor());
        }
    }

    /**
     * A click on the tube type view opens a MaterialDialog, and the looper is idled so that it is
     * shown before it is fetched as the latest dialog.
     */
    private MaterialDialog openTubePicker() {
        text(main, R.id.spinnerTubeType).performClick();
        App.idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void pickTube(String name) {
        MaterialDialog dialog = openTubePicker();
        RecyclerView rows = dialog.getRecyclerView();
        int position = Arrays.asList(TubeTypes.getTubeNames()).indexOf(name);
        // A RecyclerView binds only rows that are laid out, so the list is scrolled to the row and
        // laid out 100000 pixels tall; without that, findViewHolderForAdapterPosition could return
        // null for a tube far down the list.
        rows.scrollToPosition(position);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 100000);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        App.idle();
    }

    /** Picks the tube, types the values (a null dissipation is left as the tube gives it), taps Calculate. */
    private void calculate(String tube, String dissipation, String voltage, String dynamic1) {
        pickTube(tube);
        if (dissipation != null) {
            type(main, R.id.etMaxPlateDissipation, dissipation);
        }
        type(main, R.id.etPlateVoltage, voltage);
        type(main, R.id.etDynamic1, dynamic1);
        touch(main.findViewById(R.id.buttonCalculate));
    }

    @Test
    public void biasSegmentComputesPlateCurrent() {
        // The expected values fit a 25 W maximum for the EL34: 70% of 25 W is 17.5 W, and 17.5 W
        // at 400 V is 43.75 mA, shown with one decimal as 43.8.
        calculate("EL34", null, "400", "70");
        assertEquals("43.8", value(R.id.etDynamic2));
        assertEquals("17.5", value(R.id.etPlateDissipation));
        assertMarks(main.getString(R.string.label_valid), R.string.colour_code_green_valid);
        assertEquals(R.drawable.round_border_bias_ok, background(R.id.etDynamic1));
    }

    @Test
    public void plateCurrentSegmentComputesBias() {
        main.findViewById(R.id.buttonModePlateCurrent).performClick();
        assertEquals(main.getString(R.string.label_platecurrent), value(R.id.tvLabelDynamic1));
        // Here the trace runs the other way: 35 mA at 400 V is 14 W, and 14 W of a 25 W maximum is
        // 56%, which is graded cold.
        calculate("EL34", null, "400", "35");
        assertEquals("56", value(R.id.etDynamic2));
        assertEquals("14", value(R.id.etPlateDissipation));
        assertEquals(R.drawable.round_border_bias_cold, background(R.id.etDynamic2));
    }

    @Test
    public void tubePickerFillsOrClearsTheDissipation() {
        // A listed tube fills in its dissipation and gives the field the read-only border, so its
        // mark turns valid; the other entry empties the field and restores the plain border, so
        // the mark turns invalid.
        pickTube("6L6GC");
        assertEquals("30", value(R.id.etMaxPlateDissipation));
        assertEquals(R.drawable.round_border_readonly, background(R.id.etMaxPlateDissipation));
        assertEquals(main.getString(R.string.label_valid), value(R.id.tvFil1));

        pickTube(main.getString(R.string.tubetype_other));
        assertEquals("", value(R.id.etMaxPlateDissipation));
        assertEquals(R.drawable.round_border, background(R.id.etMaxPlateDissipation));
        assertEquals(main.getString(R.string.label_invalid), value(R.id.tvFil1));

        MaterialDialog dialog = openTubePicker();
        assertEquals(TubeTypes.getTubeNames().length,
                dialog.getRecyclerView().getAdapter().getItemCount());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherTubeUsesTheTypedDissipation() {
        // With a typed 12.5 W maximum, 70% is 8.75 W, and 8.75 W at 300 V is 29.17 mA, shown as
        // 29.2.
        calculate(main.getString(R.string.tubetype_other), "12.5", "300", "70");
        assertEquals("29.2", value(R.id.etDynamic2));
        assertEquals("8.75", value(R.id.etPlateDissipation));
    }

    @Test
    public void endingAnEditRoundsStripsAndChecksTheRange() {
        // Ending the edit rounds to one decimal (350.25 becomes 350.3) and drops a trailing zero
        // (400.0 becomes 400).
        type(main, R.id.etPlateVoltage, "350.25");
        assertEquals("350.3", value(R.id.etPlateVoltage));
        assertEquals(main.getString(R.string.label_valid), value(R.id.tvFil2));
        type(main, R.id.etPlateVoltage, "400.0");
        assertEquals("400", value(R.id.etPlateVoltage));

        // 1000 is above the allowed 999.9, so the mark turns red and a Snackbar names the field
        // and the range.
        type(main, R.id.etPlateVoltage, "1000");
        assertEquals(main.getString(R.string.label_invalid), value(R.id.tvFil2));
        assertEquals(colour(R.string.colour_code_red_invalid), text(main, R.id.tvFil2).getCurrentTextColor());
        assertEquals("Plate Voltage: Please enter a value between 0.1 and 999.9.", App.snackbar(main));

        type(main, R.id.etPlateVoltage, "400");
        type(main, R.id.etPlateVoltage, "");
        assertEquals(main.getString(R.string.label_invalid), value(R.id.tvFil2));
    }

    @Test
    public void doneAndTheBackKeyEndAnEditToo() {
        TextView voltage = text(main, R.id.etPlateVoltage);
        voltage.requestFocus();
        voltage.setText("350.25");
        // IME_ACTION_DONE from the keyboard ends the edit just as the tap on the layout does.
        voltage.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("350.3", value(R.id.etPlateVoltage));
        voltage.requestFocus();
        voltage.setText("1000");
        // The back key, sent through the pre-input-method path that the keyboard's back press
        // takes, is expected to end the edit and also take the focus away from the field.
        voltage.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.label_invalid), value(R.id.tvFil2));
        assertFalse(voltage.hasFocus());
    }

    @Test
    public void calculateMarksTheFieldThatFailsValidation() {
        // The plate voltage is left empty, so Calculate stops at that field, marks it and leaves
        // the result blank.
        pickTube("EL34");
        type(main, R.id.etDynamic1, "70");
        touch(main.findViewById(R.id.buttonCalculate));
        assertEquals("Plate Voltage: Please enter a value between 0.1 and 999.9.", App.snackbar(main));
        assertEquals(main.getString(R.string.label_invalid), value(R.id.tvFil2));
        assertEquals("", value(R.id.etDynamic2));
    }

    @Test
    public void aResultOverTheLimitIsBlanked() {
        main.findViewById(R.id.buttonModePlateCurrent).performClick();
        // Worked through, 199.9 mA at 999.9 V is about 199.88 W, which against a 0.01 W maximum is
        // about 1,998,800%, far above 9999.9%; so both results are blanked and a Toast and a
        // Snackbar are shown.
        calculate(main.getString(R.string.tubetype_other), "0.01", "999.9", "199.9");
        assertEquals("", value(R.id.etDynamic2));
        assertEquals("", value(R.id.etPlateDissipation));
        assertEquals(main.getString(R.string.unacceptable_values_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("Bias is greater than 9999.9%!", App.snackbar(main));
    }

    @Test
    public void modeSwitchMovesTheResultIntoTheInput() {
        calculate("EL34", null, "400", "70");
        // Switching mode carries the computed plate current of 43.8 into the first field, clears
        // both results, swaps the labels and units, and marks the carried value valid.
        main.findViewById(R.id.buttonModePlateCurrent).performClick();
        assertEquals("43.8", value(R.id.etDynamic1));
        assertEquals("", value(R.id.etDynamic2));
        assertEquals("", value(R.id.etPlateDissipation));
        assertEquals(main.getString(R.string.label_platecurrent), value(R.id.tvLabelDynamic1));
        assertEquals(main.getString(R.string.label_bias), value(R.id.tvLabelDynamic2));
        assertEquals(main.getString(R.string.unit_milliamps), value(R.id.tvUnitDyn1));
        assertEquals(main.getString(R.string.unit_percent), value(R.id.tvUnitDyn2));
        assertEquals(main.getString(R.string.label_valid), value(R.id.tvFil3));
    }

    @Test
    public void biasIsGradedByClassAndBiasing() {
        type(main, R.id.etDynamic1, "70");
        // 70% in class A is graded cold, while 95% in class AB with cathode biasing is graded hot.
        main.findViewById(R.id.buttonClassA).performClick();
        assertEquals(R.drawable.round_border_bias_cold, background(R.id.etDynamic1));
        type(main, R.id.etDynamic1, "95");
        main.findViewById(R.id.buttonClassAB).performClick();
        main.findViewById(R.id.buttonBiasingCathode).performClick();
        assertEquals(R.drawable.round_border_bias_hot, background(R.id.etDynamic1));
    }

    @Test
    public void resetEmptiesEveryField() {
        calculate("EL34", null, "400", "70");
        // Reset also sets the tube back to the other entry and turns every mark red and invalid.
        touch(main.findViewById(R.id.buttonReset));
        for (int id : new int[]{R.id.etMaxPlateDissipation, R.id.etPlateVoltage, R.id.etDynamic1, R.id.etDynamic2, R.id.etPlateDissipation}) {
            assertEquals("", value(id));
        }
        assertEquals(main.getString(R.string.tubetype_other), value(R.id.spinnerTubeType));
        assertMarks(main.getString(R.string.label_invalid), R.string.colour_code_red_invalid);
    }

    @Test
    public void valuesSurviveLeavingAndPausingButNotANewStart() {
        calculate("EL34", null, "400", "70");
        // Leaving for settings and coming back, then a pause and a resume, must keep the tube, the
        // result and its mark.
        App.open(main, R.id.nav_settings);
        App.open(main, R.id.nav_calculator);
        controller.pause().resume();
        App.idle();
        assertEquals("EL34", value(R.id.spinnerTubeType));
        assertEquals("43.8", value(R.id.etDynamic2));
        assertEquals(main.getString(R.string.label_valid), value(R.id.tvFil3));

        // Destroying the activity and running the application's onCreate again starts the app
        // anew; with load-values-on-startup at its default of off, the fields come back empty and
        // the tube is the other entry.
        controller.pause().stop().destroy();
        ((AppController) RuntimeEnvironment.getApplication()).onCreate();
        main = App.start().get();
        assertEquals("", value(R.id.etPlateVoltage));
        assertEquals(main.getString(R.string.tubetype_other), value(R.id.spinnerTubeType));
    }
}
