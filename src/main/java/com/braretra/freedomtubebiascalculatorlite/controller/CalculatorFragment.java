/*
 * Drives a vacuum-tube bias calculator screen: three typed inputs (max plate dissipation, plate
 * voltage, and either bias or plate current) are checked one field at a time, passed as strings to
 * TubeCalculation, and its string results are written into two read-only output fields. Two-button
 * toggle segments pick which quantity is typed (the mode), plus the class and biasing type that
 * grade the bias value as cold, OK or hot by recolouring its field. The shared fields mode and
 * focusedInput tie the listeners together: focus loss, Done/Next, the back key and background taps
 * all lead to validateInput(focusedInput) and then updateBiasIndicators. onViewCreated must run
 * findViews first, and onPause/onResume persist and reload every input, toggle and status label
 * through SharedPreferences.
 */
package com.braretra.freedomtubebiascalculatorlite.controller;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.exceptions.AppException;
import com.braretra.freedomtubebiascalculatorlite.exceptions.ValidationException;
import com.braretra.freedomtubebiascalculatorlite.util.AppConstants;
import com.braretra.freedomtubebiascalculatorlite.util.AppUtils;
import com.braretra.freedomtubebiascalculatorlite.util.TubeCalculation;
import com.braretra.freedomtubebiascalculatorlite.util.TubeSpec;
import com.braretra.freedomtubebiascalculatorlite.util.TubeTypes;
import com.braretra.freedomtubebiascalculatorlite.util.ValueUtils;
import com.braretra.freedomtubebiascalculatorlite.rest.CustomEditText;

/**
 * Views are looked up once in findViews and kept in fields; every method below dereferences them,
 * so none of them may run before onViewCreated.
 */
public class CalculatorFragment extends Fragment {

    /**
     * Grade of a bias percentage against the window chosen by the class and biasing toggles in
     * updateBiasIndicators; OK is a value inside the window.
     */
    private enum BiasStatus {HOT, COLD, OK;}

    /**
     * Cached in onViewCreated and used as the context for error toasts.
     */
    private Activity activity;

    /**
     * Root layout; it takes focus whenever an input must give it up, and its touch listener closes
     * the keyboard on background taps.
     */
    private ConstraintLayout conLayoutCalculator;
    private Button buttonReset;
    private Button buttonCalculate;

    /**
     * Each RadioGroup holds two ToggleButtons that act as one two-way choice; uncheckSiblings
     * relies on the group containing only CompoundButtons.
     */
    private RadioGroup segmentedCalcMode;
    private ToggleButton buttonModeBias;
    private ToggleButton buttonModePlateCurrent;

    private RadioGroup segmentedClass;
    private ToggleButton buttonClassAB;
    private ToggleButton buttonClassA;

    private RadioGroup segmentedBiasingType;
    private ToggleButton buttonBiasingCathode;
    private ToggleButton buttonBiasingFixed;

    private TextView tvLabelTubeType;
    private TextView tvLabelMaxPlateDissipation;
    private TextView tvLabelPlateVoltage;
    private TextView tvLabelDynamic1;
    private TextView tvLabelDynamic2;
    private TextView tvLabelPlateDissipation;

    /**
     * Status labels for the three inputs, set to the valid or invalid text and colour; saveState
     * persists their text and colour exactly as shown.
     */
    private TextView tvFil1;
    private TextView tvFil2;
    private TextView tvFil3;


    /**
     * Which quantity TubeCalculation derives: PLATECURRENT when the Bias toggle is checked (bias
     * typed in etDynamic1, plate current shown in etDynamic2), BIAS otherwise. updateModeLabels
     * sets it from the toggle.
     */
    private TubeCalculation.CalculationMode mode;
    /**
     * The looping horizontal wiggle of the focused input; null means none is running, and the
     * focus listener starts a new one only when it is null.
     */
    private AnimatorSet focusAnimator;
    /**
     * Input that last gained focus and still awaits validation; validateInput clears it after
     * handling non-empty text, so a second trigger for the same edit passes null and returns
     * early.
     */
    private CustomEditText focusedInput;
    /**
     * Resting X offsets of the three editable inputs, captured in onViewCreated before the
     * entrance animation moves them, so restoreTranslations can undo the focus wiggle.
     */
    private float savedMaxPlateDissX;
    private float savedPlateVoltageX;
    private float savedDynamic1X;

    /**
     * A TextView that opens a tube list dialog when tapped; its text is the tube name that drives
     * updateTubeType and the max plate dissipation field.
     */
    private TextView spinnerTubeType;
    private CustomEditText etMaxPlateDissipation;
    private CustomEditText etPlateVoltage;
    private CustomEditText etDynamic1;
    /**
     * Output fields: etDynamic2 shows the computed bias or plate current, etPlateDissipation the
     * computed power; the input listener swallows touches on them.
     */
    private EditText etDynamic2;
    private EditText etPlateDissipation;
    private TextView tvUnitMaxPlateDiss;
    private TextView tvUnitPlateVoltage;
    private TextView tvUnitDyn1;
    private TextView tvUnitDyn2;
    private TextView tvUnitPlateDiss;


    /**
     * Initialize view references.
     */
    private void findViews(View view) {
        // Every id must exist in fragment_calculator or the matching field stays null and the
        // first method that uses it throws.
        conLayoutCalculator = view.findViewById(R.id.conLayoutCalculator);
        segmentedCalcMode = view.findViewById(R.id.segmentedCalcMode);
        buttonModeBias = view.findViewById(R.id.buttonModeBias);
        buttonModePlateCurrent = view.findViewById(R.id.buttonModePlateCurrent);
        segmentedClass = view.findViewById(R.id.segmentedClass);
        buttonClassAB = view.findViewById(R.id.buttonClassAB);
        buttonClassA = view.findViewById(R.id.buttonClassA);
        segmentedBiasingType = view.findViewById(R.id.segmentedBiasingType);
        buttonBiasingFixed = view.findViewById(R.id.buttonBiasingFixed);
        buttonBiasingCathode = view.findViewById(R.id.buttonBiasingCathode);


        tvFil1 = view.findViewById(R.id.tvFil1);
        tvFil2 = view.findViewById(R.id.tvFil2);
        tvFil3 = view.findViewById(R.id.tvFil3);

        tvLabelTubeType = view.findViewById(R.id.tvLabelTubeType);
        tvLabelMaxPlateDissipation = view.findViewById(R.id.tvLabelMaxPlateDissipation);
        tvLabelPlateVoltage = view.findViewById(R.id.tvLabelPlateVoltage);
        tvLabelDynamic1 = view.findViewById(R.id.tvLabelDynamic1);
        tvLabelDynamic2 = view.findViewById(R.id.tvLabelDynamic2);
        tvLabelPlateDissipation = view.findViewById(R.id.tvLabelPlateDissipation);

        spinnerTubeType = view.findViewById(R.id.spinnerTubeType);
        etMaxPlateDissipation = view.findViewById(R.id.etMaxPlateDissipation);
        etPlateVoltage = view.findViewById(R.id.etPlateVoltage);
        etDynamic1 = view.findViewById(R.id.etDynamic1);
        etDynamic2 = view.findViewById(R.id.etDynamic2);
        etPlateDissipation = view.findViewById(R.id.etPlateDissipation);

        tvUnitMaxPlateDiss = view.findViewById(R.id.tvUnitMaxPlateDiss);
        tvUnitPlateVoltage = view.findViewById(R.id.tvUnitPlateVoltage);
        tvUnitDyn1 = view.findViewById(R.id.tvUnitDyn1);
        tvUnitDyn2 = view.findViewById(R.id.tvUnitDyn2);
        tvUnitPlateDiss = view.findViewById(R.id.tvUnitPlateDiss);

        buttonReset = view.findViewById(R.id.buttonReset);
        buttonCalculate = view.findViewById(R.id.buttonCalculate);
    }


    /**
     * Uncheck all the toggle buttons that are in the same "segment" as @button.
     * @param button The button.
     */
    private void uncheckSiblings(CompoundButton button) {
        // The parent is the segment's RadioGroup; each other child is cast to CompoundButton, so a
        // child of any other type would throw ClassCastException.
        ViewGroup vg = (ViewGroup) button.getParent();
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) != button) {
                ((CompoundButton) vg.getChildAt(i)).setChecked(! button.isChecked());
                // setChecked does not restyle, so each changed sibling is restyled here; the
                // caller restyles the tapped button itself.
                updateSegmentStyle((CompoundButton) vg.getChildAt(i));
            }
        }
    }

    /**
     * Update the style of a button in a segment according to its checked state.
     * @param button The button.
     */
    private void updateSegmentStyle(CompoundButton button) {
        // Checked buttons get the active background with black text, unchecked ones the inactive
        // background with orange text; the colours are parsed from hex strings in AppConstants.
        if (button.isChecked()) {
            button.setBackgroundResource(R.drawable.round_border_seg_buttons_active);
            button.setTextColor(Color.parseColor(AppConstants.blackColour));
        } else {
            button.setBackgroundResource(R.drawable.round_border_seg_buttons_inactive);
            button.setTextColor(Color.parseColor(AppConstants.orangeColour));
        }
    }

    /**
     * Validate user input.
     *
     * @param input The EditText to be validated.
     */
    private void validateInput(CustomEditText input) {
        // Listeners pass focusedInput, which is null once an earlier trigger has already validated
        // the field; nothing is checked then.
        if (input == null)  {
            focusedInput = null;
            return;
        }
        if (input.getText() == null) {
            return;
        }
        String msg;
        double max;
        AppUtils.SoundEffect sound = null;
        int decimals;
        TextView result;
        // Each input gets its decimal count, upper limit, message label and status label. The
        // etDynamic1 limit depends on mode: 125.0 when it holds the bias percentage, 199.9 when it
        // holds the plate current. Any other id, including the output fields, throws an
        // AppException outside the try below.
        switch (input.getId()) {
            case R.id.etMaxPlateDissipation:
                decimals = 2;
                max = 99.99;
                msg = getString(R.string.label_maxplatedissipation);
                result = tvFil1;
                break;
            case R.id.etPlateVoltage:
                decimals = 1;
                max = 999.9;
                msg = getString(R.string.label_platevoltage);
                result = tvFil2;
                break;
            case R.id.etDynamic1:
                decimals = 1;
                if (mode == TubeCalculation.CalculationMode.PLATECURRENT) {
                    max = 125.0;
                    msg = getString(R.string.label_bias);
                } else {
                    max = 199.9;
                    msg = getString(R.string.label_platecurrent);
                }
                result = tvFil3;
                break;
            default:
                throw new AppException(getString(R.string.errm_validateuserinput_1));
        }
        String textIn = input.getText().toString();
        // Smallest step at the allowed precision: 2 decimals give 0.01, 1 decimal gives 0.1. It is
        // passed to isInRange and quoted in the error message.
        double delta = 1 / Math.pow(10, decimals);
        try {
            if (! textIn.isEmpty()) {
                // Too many decimals: the text is reformatted to the allowed precision and the
                // auto-correct sound is queued; a later range failure replaces it with the error
                // sound, so only one sound plays.
                if (! ValueUtils.hasAtMostDecimals(textIn, decimals)) {
                    textIn = ValueUtils.formatWithDecimals(textIn, decimals);
                    textIn = ValueUtils.stripTrailingZeros(textIn, true);
                    sound = AppUtils.SoundEffect.ON_AUTO_CORRECT;
                } else {
                    textIn = ValueUtils.stripTrailingZeros(textIn, true);
                }

                // The normalised text is written back so the field shows exactly the value that
                // was checked.
                input.setText(textIn);

                // Text emptied by normalisation also counts as invalid. For plate voltage the
                // Snackbar reads the label, a colon, msg1, 0.1, msg2, 999.9 and a dot.
                if (textIn.isEmpty() || ! ValueUtils.isInRange(textIn, max, delta)) {
                    sound = AppUtils.SoundEffect.ON_ERROR;
                    AppUtils.vibrate(AppUtils.VibrationEvent.ON_INVALID);
                    result.setText(getString(R.string.label_invalid));
                    result.setTextColor(Color.parseColor(AppConstants.redInvalidColour));
                    shakeView(input);
                    Snackbar.make(
                            input,
                            msg + ": " +
                                    getString(R.string.invalid_value_msg1) +
                                    delta +
                                    getString(R.string.invalid_value_msg2) +
                                    max +
                                    getString(R.string.literal_dot),
                            Snackbar.LENGTH_SHORT
                    ).setAction("Action", null).show();
                } else {
                    result.setText(getString(R.string.label_valid));
                    result.setTextColor(Color.parseColor(AppConstants.greenValidColour));
                }

                // Played once here rather than in each branch, so auto-correct and error never
                // both sound.
                if (sound != null) {
                    AppUtils.playSound(sound);
                }
                // Cleared only after non-empty text is handled; an empty field keeps focusedInput,
                // so a later trigger marks it invalid again without sound or shake.
                focusedInput = null;
            } else {
                // Empty input is marked invalid silently, with no sound, vibration, shake or
                // message.
                result.setText(getString(R.string.label_invalid));
                result.setTextColor(Color.parseColor(AppConstants.redInvalidColour));
            }
        } catch (AppException ex) {
            // Parse or format failures from ValueUtils end here as a long toast; the status label
            // keeps its earlier state.
            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Test whether a calculation produces values that are too high so that the tube can't handle
     * them.
     *
     * @param tc A calculation.
     * @return true on problems, false otherwise.
     */
    private boolean hasUnacceptableValues(TubeCalculation tc) {
        // Both stay null unless a value exceeds the limit; a non-null label is what triggers the
        // report below.
        String typeOfValue = null;
        String unit = null;

        // The computed values are strings, so ValueUtils.parseDouble turns them into numbers
        // before they are compared with the limit of 9999.9.
        if (ValueUtils.parseDouble(tc.getPower()) > 9999.9) {
            typeOfValue = getString(R.string.label_platedissipation);
            unit = getString(R.string.unit_watts);
        }

        // In PLATECURRENT mode the derived value is the plate current, otherwise the bias. This
        // check runs after the power check, so when both exceed 9999.9 its label and unit replace
        // the power ones: power 12000 W and plate current 10500 mA report only the plate current
        // in mA.
        if (mode == TubeCalculation.CalculationMode.PLATECURRENT) {
            if (ValueUtils.parseDouble(tc.getPlateCurrent()) > 9999.9) {
                typeOfValue = getString(R.string.label_platecurrent);
                unit = getString(R.string.unit_milliamps);
            }
        } else {
            if (ValueUtils.parseDouble(tc.getBias()) > 9999.9) {
                typeOfValue = getString(R.string.label_bias);
                unit = getString(R.string.unit_percent);
            }
        }

        if (typeOfValue != null) {
            // Outputs are blanked so an oversized result is never shown; calculate then skips
            // writing results.
            etDynamic2.setText("");
            etPlateDissipation.setText("");
            Toast.makeText(
                    getContext(),
                    R.string.unacceptable_values_msg,
                    Toast.LENGTH_SHORT
            ).show();
            Snackbar.make(
                    etDynamic2,
                    typeOfValue + getString(R.string.single_space) +
                            getString(R.string.is_greater_than_msg) +
                            getString(R.string.single_space) + 9999.9 + unit +
                            getString(R.string.exclamation_mark),
                    Snackbar.LENGTH_LONG
            ).setAction(R.string.action, null).show();
            return true;
        }
        return false;
    }

    /**
     * Shake a view.
     * @param view The view.
     */
    private void shakeView(View view) {
        // Short vertical jolt over 400 ms and 10 units, shared by failed validation and failed
        // calculation to point at the offending field.
        AppUtils.animateTranslation(view,
                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED,
                AppUtils.Axis.VERTICALLY,
                400,
                10f);
    }

    /**
     * Update the calculation mode and its labels (bias or plate current).
     */
    private void updateModeLabels() {
        // A checked Bias toggle means the user types the bias, so the calculation mode is
        // PLATECURRENT; the labels and units of the two dynamic rows swap with it.
        if (buttonModeBias.isChecked()) {
            mode = TubeCalculation.CalculationMode.PLATECURRENT;
            tvLabelDynamic1.setText(getString(R.string.label_bias));
            tvLabelDynamic2.setText(getString(R.string.label_platecurrent));
            tvUnitDyn1.setText(getString(R.string.unit_percent));
            tvUnitDyn2.setText(getString(R.string.unit_milliamps));
        } else {
            mode = TubeCalculation.CalculationMode.BIAS;
            tvLabelDynamic1.setText(getString(R.string.label_platecurrent));
            tvLabelDynamic2.setText(getString(R.string.label_bias));
            tvUnitDyn1.setText(getString(R.string.unit_milliamps));
            tvUnitDyn2.setText(getString(R.string.unit_percent));
        }
    }

    /**
     * After a mode change, move the calculated value into the input field and clear the outputs.
     */
    private void resetDynamicValues() {
        // Labels and mode change first so the copied value lands under its new label. The previous
        // output becomes the new input: with bias 70 % in and 45 mA out, switching leaves plate
        // current 45 mA as input and both outputs cleared.
        updateModeLabels();
        etDynamic1.setText(etDynamic2.getText());
        etDynamic2.setText("");
        etPlateDissipation.setText("");
    }

    /**
     * Any name other than "other" (compared case-insensitively) fills max plate dissipation from
     * the tube catalogue, marks it valid and gives it the read-only border; "other" clears it for
     * manual entry and marks it invalid. The read-only look matches the input listener, which
     * swallows taps on this field unless the type is "other".
     */
    private void updateTubeType() {
        TubeSpec t;
        if (! spinnerTubeType.getText().toString().equalsIgnoreCase(getString(R.string.tubetype_other))) {
            try {
                t = TubeTypes.findTube(spinnerTubeType.getText().toString());
            } catch (AppException ex) {
                // Unknown name: the error is toasted and the field and its status are left as they
                // were.
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            etMaxPlateDissipation.setText(t.getMaxRating());
            tvFil1.setText(getString(R.string.label_valid));
            tvFil1.setTextColor(Color.parseColor(AppConstants.greenValidColour));
            etMaxPlateDissipation.setBackgroundResource(R.drawable.round_border_readonly);
        } else {
            etMaxPlateDissipation.setText("");
            tvFil1.setText(getString(R.string.label_invalid));
            tvFil1.setTextColor(Color.parseColor(AppConstants.redInvalidColour));
            etMaxPlateDissipation.setBackgroundResource(R.drawable.round_border);
        }
    }

    /**
     * Run a calculation from user input.
     */
    private void calculate() {
        // Moving focus to the layout fires the focused input's focus-loss path first, so the field
        // being edited is validated before its text is read.
        conLayoutCalculator.requestFocus();
        TubeCalculation tc;
        String tubeType = spinnerTubeType.getText().toString();
        try {
            // TubeCalculation receives the raw strings and validates them itself, reporting the
            // bad field through ValidationException.
            tc = new TubeCalculation(
                    mode,
                    tubeType,
                    etMaxPlateDissipation.getText().toString(),
                    etPlateVoltage.getText().toString(),
                    etDynamic1.getText().toString()
            );
        } catch (ValidationException ex) {
            AppUtils.playSound(AppUtils.SoundEffect.ON_ERROR);
            AppUtils.vibrate(AppUtils.VibrationEvent.ON_INVALID);
            Snackbar.make(conLayoutCalculator, ex.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();

            // The field name is matched against literal English names, so these cases must equal
            // the names ValidationException carries; an unrecognised name throws an AppException
            // that the calculate button turns into a toast.
            if (ex.getFieldName() != null) {
                switch (ex.getFieldName()) {
                    case "Max Plate Dissipation":
                        tvFil1.setText(getString(R.string.label_invalid));
                        tvFil1.setTextColor(Color.parseColor(AppConstants.redInvalidColour));
                        shakeView(etMaxPlateDissipation);
                        break;
                    case "Plate Voltage":
                        tvFil2.setText(getString(R.string.label_invalid));
                        tvFil2.setTextColor(Color.parseColor(AppConstants.redInvalidColour));
                        shakeView(etPlateVoltage);
                        break;
                    // etDynamic1 holds the bias only in PLATECURRENT mode and the plate current
                    // only in BIAS mode, so the third status label is flagged only when the named
                    // field is the one the user typed.
                    case "Bias":
                        if (mode == TubeCalculation.CalculationMode.PLATECURRENT) {
                            tvFil3.setText(getString(R.string.label_invalid));
                            tvFil3.setTextColor(Color.parseColor(AppConstants.redInvalidColour));
                            shakeView(etDynamic1);
                        }
                        break;
                    case "Plate Current":
                        if (mode == TubeCalculation.CalculationMode.BIAS) {
                            tvFil3.setText(getString(R.string.label_invalid));
                            tvFil3.setTextColor(Color.parseColor(AppConstants.redInvalidColour));
                            shakeView(etDynamic1);
                        }
                        break;
                    default:
                        throw new AppException(getString(R.string.errm_calculate));
                }
            }
            // Nothing is calculated or shown after a validation failure.
            return;
        } catch (AppException ex) {
            // Re-thrown with only the message; the calculate button's touch listener catches it
            // and shows a toast.
            throw new AppException(ex.getMessage());
        }
        try {
            // Fills the power and the derived value as strings, read back through the getters
            // below.
            tc.calculate();
        } catch (AppException ex) {
            throw new AppException(ex.getMessage());
        }
        //Draw attention to the result fields
        animateOutputs();
        // The outputs were animated before this check, so they also move when the results are
        // rejected and cleared.
        if (! hasUnacceptableValues(tc)) {
            AppUtils.vibrate(AppUtils.VibrationEvent.ON_VALID);
            // Only the quantity derived in the current mode is shown; outputs pass false to
            // stripTrailingZeros while validateInput passes true for inputs.
            if (mode == TubeCalculation.CalculationMode.PLATECURRENT) {
                etDynamic2.setText(
                        ValueUtils.stripTrailingZeros(tc.getPlateCurrent(), false)
                );
            } else {
                etDynamic2.setText(
                        ValueUtils.stripTrailingZeros(tc.getBias(), false)
                );
            }
            etPlateDissipation.setText(
                    ValueUtils.stripTrailingZeros(tc.getPower(), false)
            );
            // A successful calculation shows all three inputs were accepted, so each status label
            // turns green even if it was red before.
            tvFil1.setText(getString(R.string.label_valid));
            tvFil2.setText(getString(R.string.label_valid));
            tvFil3.setText(getString(R.string.label_valid));
            tvFil1.setTextColor(Color.parseColor(AppConstants.greenValidColour));
            tvFil2.setTextColor(Color.parseColor(AppConstants.greenValidColour));
            tvFil3.setTextColor(Color.parseColor(AppConstants.greenValidColour));
        } else {
            AppUtils.playSound(AppUtils.SoundEffect.ON_CRAZY_RESULT);
            AppUtils.vibrate(AppUtils.VibrationEvent.ON_INVALID);
        }
        // Runs on both outcomes so the bias field's colour matches the new values, or falls back
        // to plain borders when a bias output was cleared.
        updateBiasIndicators();
    }

    /**
     * Fresh-view state: Bias input, class AB, fixed biasing, empty fields. setChecked does not run
     * the click listener and mode is not set here; restoreState in onResume styles the toggles and
     * sets mode through updateModeLabels.
     */
    private void applyDefaults() {
        buttonModeBias.setChecked(true);
        buttonModePlateCurrent.setChecked(false);
        buttonClassAB.setChecked(true);
        buttonClassA.setChecked(false);
        buttonBiasingFixed.setChecked(true);
        buttonBiasingCathode.setChecked(false);
        clearFields();
        conLayoutCalculator.requestFocus();
    }

    private void clearFields() {
        // The tube name goes back to the first catalogue entry without a lookup, so max plate
        // dissipation stays empty with the editable border until a tube is picked again.
        spinnerTubeType.setText(TubeTypes.getTubeNames()[0]);
        etMaxPlateDissipation.setText("");
        etMaxPlateDissipation.setBackgroundResource(R.drawable.round_border);
        etPlateVoltage.setText("");
        etDynamic1.setText("");
        etDynamic2.setText("");
        etPlateDissipation.setText("");

        tvFil1.setText(getString(R.string.label_invalid));
        tvFil2.setText(getString(R.string.label_invalid));
        tvFil3.setText(getString(R.string.label_invalid));
        tvFil1.setTextColor(Color.parseColor(AppConstants.redInvalidColour));
        tvFil2.setTextColor(Color.parseColor(AppConstants.redInvalidColour));
        tvFil3.setTextColor(Color.parseColor(AppConstants.redInvalidColour));
        // Drops any pending validation so a field that was just cleared is not checked afterwards.
        focusedInput = null;
        conLayoutCalculator.requestFocus();
    }

    /**
     * Save user input on app close.
     */
    private void saveState() {
        // Written to the calculatorTag preferences file in private mode. Mode is stored as 0 for
        // PLATECURRENT and 1 for BIAS; status colours are stored as ARGB ints so restoreState can
        // reapply them directly.
        SharedPreferences.Editor editor = AppController.getAppContext()
                .getSharedPreferences(AppConstants.calculatorTag, Context.MODE_PRIVATE)
                .edit()
                .putString("STATE_TUBE_TYPE_KEY", spinnerTubeType.getText().toString())
                .putString("STATE_MAX_PLATE_DISS_KEY", etMaxPlateDissipation.getText().toString())
                .putString("STATE_PLATE_VOLTAGE_KEY", etPlateVoltage.getText().toString())
                .putInt("STATE_CALC_MODE_KEY",
                        (mode == TubeCalculation.CalculationMode.PLATECURRENT)?0:1)
                .putString("STATE_DYNAMIC1_KEY", etDynamic1.getText().toString())
                .putString("STATE_DYNAMIC2_KEY", etDynamic2.getText().toString())
                .putString("STATE_PLATE_DISS_KEY", etPlateDissipation.getText().toString())
                .putBoolean("STATE_SEG_CALC_BIAS_KEY", buttonModeBias.isChecked())
                .putBoolean("STATE_SEG_CALC_PLATECUR_KEY",
                        buttonModePlateCurrent.isChecked())
                .putBoolean("STATE_SEG_CLASS_AB_KEY", buttonClassAB.isChecked())
                .putBoolean("STATE_SEG_CLASS_A_KEY", buttonClassA.isChecked())
                .putBoolean("STATE_SEG_FIXED_KEY", buttonBiasingFixed.isChecked())
                .putBoolean("STATE_SEG_CATHODE_KEY", buttonBiasingCathode.isChecked())
                .putString("STATE_FIL1_VALUE_KEY", tvFil1.getText().toString())
                .putString("STATE_FIL2_VALUE_KEY", tvFil2.getText().toString())
                .putString("STATE_FIL3_VALUE_KEY", tvFil3.getText().toString())
                .putInt("STATE_FIL1_COLOUR_KEY", tvFil1.getCurrentTextColor())
                .putInt("STATE_FIL2_COLOUR_KEY", tvFil2.getCurrentTextColor())
                .putInt("STATE_FIL3_COLOUR_KEY", tvFil3.getCurrentTextColor());
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting a result.
        editor.apply();
    }

    /**
     * Load previous user input on app open.
     */
    private void restoreState() {
        // Each default matches applyDefaults, so a first launch with no saved data looks like a
        // freshly reset screen.
        SharedPreferences sp = AppController.getAppContext().
                getSharedPreferences(AppConstants.calculatorTag, Context.MODE_PRIVATE);
        spinnerTubeType.setText(sp.getString("STATE_TUBE_TYPE_KEY", TubeTypes.getTubeNames()[0]));
        etMaxPlateDissipation.setText(sp.getString("STATE_MAX_PLATE_DISS_KEY", ""));
        etPlateVoltage.setText(sp.getString("STATE_PLATE_VOLTAGE_KEY", ""));
        // This value is overwritten below: updateModeLabels derives mode again from the restored
        // Bias toggle, so the toggle decides it.
        if (sp.getInt("STATE_CALC_MODE_KEY", 0) == 0) {
            mode = TubeCalculation.CalculationMode.PLATECURRENT;
        } else {
            mode = TubeCalculation.CalculationMode.BIAS;
        }
        etDynamic1.setText(sp.getString("STATE_DYNAMIC1_KEY", ""));
        etDynamic2.setText(sp.getString("STATE_DYNAMIC2_KEY", ""));
        etPlateDissipation.setText(sp.getString("STATE_PLATE_DISS_KEY", ""));
        // setChecked does not fire the click listener, so the matching styles are applied by the
        // updateSegmentStyle calls below.
        buttonModeBias.setChecked(sp.getBoolean("STATE_SEG_CALC_BIAS_KEY", true));
        buttonModePlateCurrent.setChecked(sp.getBoolean("STATE_SEG_CALC_PLATECUR_KEY",
                false));
        buttonClassAB.setChecked(sp.getBoolean("STATE_SEG_CLASS_AB_KEY", true));
        buttonClassA.setChecked(sp.getBoolean("STATE_SEG_CLASS_A_KEY", false));
        buttonBiasingFixed.setChecked(sp.getBoolean("STATE_SEG_FIXED_KEY", true));
        buttonBiasingCathode.setChecked(sp.getBoolean("STATE_SEG_CATHODE_KEY", false));
        updateModeLabels();
        updateSegmentStyle(buttonModeBias);
        updateSegmentStyle(buttonModePlateCurrent);
        updateSegmentStyle(buttonClassAB);
        updateSegmentStyle(buttonClassA);
        updateSegmentStyle(buttonBiasingFixed);
        updateSegmentStyle(buttonBiasingCathode);

        tvFil1.setText(sp.getString("STATE_FIL1_VALUE_KEY", getString(R.string.label_invalid)));
        tvFil2.setText(sp.getString("STATE_FIL2_VALUE_KEY", getString(R.string.label_invalid)));
        tvFil3.setText(sp.getString("STATE_FIL3_VALUE_KEY", getString(R.string.label_invalid)));
        tvFil1.setTextColor(sp.getInt("STATE_FIL1_COLOUR_KEY", Color.parseColor(AppConstants.redInvalidColour)));
        tvFil2.setTextColor(sp.getInt("STATE_FIL2_COLOUR_KEY", Color.parseColor(AppConstants.redInvalidColour)));
        tvFil3.setTextColor(sp.getInt("STATE_FIL3_COLOUR_KEY", Color.parseColor(AppConstants.redInvalidColour)));

        // The border is derived from the saved tube name rather than stored: only "other" leaves
        // max plate dissipation looking editable.
        if (spinnerTubeType.getText().toString().equalsIgnoreCase(getString(R.string.tubetype_other))) {
            etMaxPlateDissipation.setBackgroundResource(R.drawable.round_border);
        } else {
            etMaxPlateDissipation.setBackgroundResource(R.drawable.round_border_readonly);
        }
        // Reads mode, the toggles and the restored texts, so it must stay last.
        updateBiasIndicators();
    }

    /**
     * Reset feedback: a short vertical jolt (400 ms, 10 units) on every input, output and status
     * label, the same pattern shakeView uses on one field.
     */
    private void animateInputs() {
        AppUtils.animateTranslation(spinnerTubeType,
                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED,
                AppUtils.Axis.VERTICALLY,
                400,
                10f);
        AppUtils.animateTranslation(etMaxPlateDissipation,
                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED,
                AppUtils.Axis.VERTICALLY,
                400,
                10f);
        AppUtils.animateTranslation(etPlateVoltage,
                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED,
                AppUtils.Axis.VERTICALLY,
                400,
                10f);
        AppUtils.animateTranslation(etDynamic1,
                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED,
                AppUtils.Axis.VERTICALLY,
                400,
                10f);
        AppUtils.animateTranslation(etDynamic2,
                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED,
                AppUtils.Axis.VERTICALLY,
                400,
                10f);
        AppUtils.animateTranslation(etPlateDissipation,
                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED,
                AppUtils.Axis.VERTICALLY,
                400,
                10f);
        AppUtils.animateTranslation(tvFil1,
                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED,
                AppUtils.Axis.VERTICALLY,
                400,
                10f);
        AppUtils.animateTranslation(tvFil2,
                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED,
                AppUtils.Axis.VERTICALLY,
                400,
                10f);
        AppUtils.animateTranslation(tvFil3,
                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_LIMITED,
                AppUtils.Axis.VERTICALLY,
                400,
                10f);

    }

    /**
     * Calculation feedback on the two result fields, slower and smaller (800 ms, 5 units) than the
     * reset jolt.
     */
    private void animateOutputs() {
        AppUtils.animateTranslation(etDynamic2,
                AppUtils.AnimationPattern.ON_CALCULATE,
                AppUtils.Axis.VERTICALLY,
                800,
                5f);
        AppUtils.animateTranslation(etPlateDissipation,
                AppUtils.AnimationPattern.ON_CALCULATE,
                AppUtils.Axis.VERTICALLY,
                800,
                5f);
    }

    /**
     * Points at the field a class or biasing change affects: the bias field, which is etDynamic1
     * in PLATECURRENT mode and etDynamic2 otherwise. Skipped when the indicator setting is off,
     * since the toggles are then hidden.
     */
    private void animateActiveInput() {
        if (AppUtils.isBiasIndicatorEnabled()) {
            AppUtils.animateTranslation(
                    (mode == TubeCalculation.CalculationMode.PLATECURRENT) ? etDynamic1 : etDynamic2,
                    AppUtils.AnimationPattern.ON_CALCULATE,
                    AppUtils.Axis.VERTICALLY,
                    800,
                    5f);
        }
    }

    private void animateEntrance() {
        // Each view is first set to an absolute off-screen offset and then animated back by the
        // same relative amount, ending at translation zero; because the absolute offsets are set
        // first, a repeat call restarts from the same positions. Durations step from 300 to 800 ms
        // so rows arrive top to bottom, with the segment rows last.
        if (AppUtils.isAnimationEnabled()) {
            //From top
            segmentedCalcMode.setTranslationY(-500f);
            tvLabelTubeType.setTranslationX(-500f);
            spinnerTubeType.setTranslationX(500f);
            tvLabelMaxPlateDissipation.setTranslationX(-500f);
            tvFil1.setTranslationX(500f);
            etMaxPlateDissipation.setTranslationX(500f);
            tvUnitMaxPlateDiss.setTranslationX(500f);
            tvLabelPlateVoltage.setTranslationX(-500f);
            tvFil2.setTranslationX(500f);
            etPlateVoltage.setTranslationX(500f);
            tvUnitPlateVoltage.setTranslationX(500f);
            tvLabelDynamic1.setTranslationX(-500f);
            tvLabelDynamic1.setTranslationY(500f);
            tvFil3.setTranslationY(2000f);
            etDynamic1.setTranslationX(500f);
            etDynamic1.setTranslationY(500f);
            tvUnitDyn1.setTranslationX(500f);
            tvUnitDyn1.setTranslationY(500f);
            tvLabelDynamic2.setTranslationX(-500f);
            tvLabelDynamic2.setTranslationY(500f);
            etDynamic2.setTranslationX(500f);
            etDynamic2.setTranslationY(500f);
            tvUnitDyn2.setTranslationX(500f);
            tvUnitDyn2.setTranslationY(500f);
            tvLabelPlateDissipation.setTranslationX(-500f);
            tvLabelPlateDissipation.setTranslationY(500f);
            etPlateDissipation.setTranslationX(500f);
            etPlateDissipation.setTranslationY(500f);
            tvUnitPlateDiss.setTranslationX(500f);
            tvUnitPlateDiss.setTranslationY(500f);
            //From bottom
            segmentedClass.setTranslationY(2000f);
            segmentedBiasingType.setTranslationY(2000f);
            tvLabelTubeType.animate().translationXBy(500f).setDuration(300);
            spinnerTubeType.animate().translationXBy(-500f).setDuration(300);
            tvLabelMaxPlateDissipation.animate().translationXBy(500f).setDuration(400);
            tvFil1.animate().translationXBy(-500f).setDuration(400);
            etMaxPlateDissipation.animate().translationXBy(-500f).setDuration(400);
            tvUnitMaxPlateDiss.animate().translationXBy(-500f).setDuration(400);
            tvLabelPlateVoltage.animate().translationXBy(500f).setDuration(500);
            tvFil2.animate().translationXBy(-500f).setDuration(500);
            etPlateVoltage.animate().translationXBy(-500f).setDuration(500);
            tvUnitPlateVoltage.animate().translationXBy(-500f).setDuration(500);
            tvLabelDynamic1.animate().translationXBy(500f).translationYBy(-500f).setDuration(500);
            etDynamic1.animate().translationXBy(-500f).translationYBy(-500f).setDuration(500);
            tvUnitDyn1.animate().translationXBy(-500f).translationYBy(-500f).setDuration(500);
            tvLabelDynamic2.animate().translationXBy(500f).translationYBy(-500f).setDuration(600);
            tvFil3.animate().translationYBy(-2000f).setDuration(600);
            etDynamic2.animate().translationXBy(-500f).translationYBy(-500f).setDuration(600);
            tvUnitDyn2.animate().translationXBy(-500f).translationYBy(-500f).setDuration(600);
            tvLabelPlateDissipation.animate().translationXBy(500f).translationYBy(-500f).setDuration(700);
            etPlateDissipation.animate().translationXBy(-500f).translationYBy(-500f).setDuration(700);
            tvUnitPlateDiss.animate().translationXBy(-500f).translationYBy(-500f).setDuration(700);
            segmentedClass.animate().translationYBy(-2000f).setDuration(700);
            segmentedBiasingType.animate().translationYBy(-2000f).setDuration(800);
            segmentedCalcMode.animate().translationYBy(500f).setDuration(800);
        }
    }

    /**
     * Cancel EditText focus animation.
     */
    private void cancelFocusAnimation() {
        // end jumps the animator to its final values instead of stopping in place; clearing the
        // field lets the focus listener start a fresh wiggle on the next focus.
        if (focusAnimator != null && focusAnimator.isRunning()) {
            focusAnimator.end();
            focusAnimator = null;
            conLayoutCalculator.requestFocus();
        }
        // Runs even when no animation was running, so the three inputs end at their saved X after
        // every call.
        restoreTranslations();
    }

    /**
     * Save the initial horizontal translations of the input fields.
     */
    private void saveTranslations() {
        // Must run before animateEntrance changes the translations, or the off-screen start
        // offsets would be saved instead of the resting ones.
        savedMaxPlateDissX = etMaxPlateDissipation.getTranslationX();
        savedPlateVoltageX = etPlateVoltage.getTranslationX();
        savedDynamic1X = etDynamic1.getTranslationX();
    }

    /**
     * Restore any animation translations that we have saved before.
     */
    private void restoreTranslations() {
        etMaxPlateDissipation.setTranslationX(savedMaxPlateDissX);
        etPlateVoltage.setTranslationX(savedPlateVoltageX);
        etDynamic1.setTranslationX(savedDynamic1X);
    }

    /**
     * Update visibility of bias indicator related segments.
     */
    public void updateBiasingVisibility() {
        // INVISIBLE keeps the two segments' layout space, so the rest of the screen does not shift
        // when the setting changes.
        if (AppUtils.isBiasIndicatorEnabled()) {
            segmentedBiasingType.setVisibility(View.VISIBLE);
            segmentedClass.setVisibility(View.VISIBLE);
        } else {
            segmentedBiasingType.setVisibility(View.INVISIBLE);
            segmentedClass.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Whatever the mode, biasInput is the field that holds the bias and plateCurrentInput the one
     * that holds the plate current. Only the bias value is graded.
     */
    public void updateBiasIndicators() {
        // Toggle visibility follows the same setting as the grading below, so it is refreshed on
        // each call.
        updateBiasingVisibility();
        final EditText biasInput;
        final EditText plateCurrentInput;

        if (mode == TubeCalculation.CalculationMode.PLATECURRENT) {
            biasInput = etDynamic1;
            plateCurrentInput = etDynamic2;
        } else {
            biasInput = etDynamic2;
            plateCurrentInput = etDynamic1;
        }

        // Grading needs a bias value and the setting on; otherwise the else branch only restores
        // the plain borders.
        if (! biasInput.getText().toString().isEmpty() && AppUtils.isBiasIndicatorEnabled()) {
            double biasValue;
            try {
                // A parse failure is toasted and returns, leaving the previous backgrounds in
                // place.
                biasValue = ValueUtils.parseDouble(biasInput.getText().toString());
            } catch (AppException ex) {
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }

            BiasStatus status = BiasStatus.OK;

            // Windows in percent: fixed class A 85 to 95, fixed class AB 60 to 70, cathode class A
            // 90 to 100, cathode class AB 75 to 90, bounds included. A value of 92 with cathode
            // class AB exceeds 90 and is HOT; 74.9 is COLD.
            if (buttonBiasingFixed.isChecked()) {
                //Fixed bias
                if (buttonClassA.isChecked()) {
                    //Class A
                    if (biasValue < 85) {
                        status = BiasStatus.COLD;
                    }
                    if (biasValue > 95) {
                        status = BiasStatus.HOT;
                    }
                } else {
                    //Class AB
                    if (biasValue < 60) {
                        status = BiasStatus.COLD;
                    }
                    if (biasValue > 70) {
                        status = BiasStatus.HOT;
                    }
                }
            } else {
                //Cathode bias
                if (buttonClassA.isChecked()) {
                    //Class A
                    if (biasValue < 90) {
                        status = BiasStatus.COLD;
                    }
                    if (biasValue > 100) {
                        status = BiasStatus.HOT;
                    }
                } else {
                    //Class AB
                    if (biasValue < 75) {
                        status = BiasStatus.COLD;
                    }
                    if (biasValue > 90) {
                        status = BiasStatus.HOT;
                    }
                }
            }

            switch (status) {
                case HOT:
                    biasInput.setBackgroundResource(R.drawable.round_border_bias_hot);
                    break;
                case COLD:
                    biasInput.setBackgroundResource(R.drawable.round_border_bias_cold);
                    break;
                case OK:
                    //Fall through
                default:
                    biasInput.setBackgroundResource(R.drawable.round_border_bias_ok);
                    break;
            }

            // The output of the pair keeps the read-only border: plate current is the output when
            // bias was typed into etDynamic1, and the typed input when bias is etDynamic2.
            if (biasInput == etDynamic1) {
                plateCurrentInput.setBackgroundResource(R.drawable.round_border_readonly);
            } else {
                plateCurrentInput.setBackgroundResource(R.drawable.round_border);
            }
        } else {
            // Without grading, the typed field etDynamic1 gets the editable border and the output
            // the read-only one, whichever quantity each holds.
            if (biasInput == etDynamic1) {
                biasInput.setBackgroundResource(R.drawable.round_border);
                plateCurrentInput.setBackgroundResource(R.drawable.round_border_readonly);
            } else {
                biasInput.setBackgroundResource(R.drawable.round_border_readonly);
                plateCurrentInput.setBackgroundResource(R.drawable.round_border);
            }
        }
    }

    /**
     * Only inflates; attachToRoot is false because the fragment manager adds the view to the
     * container itself. All wiring waits for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculator, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forces portrait on the host activity.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = getActivity();
        activity.setTitle(getString(R.string.app_short_name));
        // Order matters: views first, then resting offsets before animateEntrance moves them, then
        // defaults; onResume, which follows, overwrites these defaults with saved state.
        findViews(view);
        saveTranslations();
        AppUtils.applyBackground(conLayoutCalculator);
        applyDefaults();
        animateEntrance();

        /*
        ************************
        **User Input Listeners**
        ************************
         */

        spinnerTubeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.vibrate(AppUtils.VibrationEvent.EDIT_TEXT);
                // A list dialog stands in for a spinner; choosing an item writes its name and
                // refreshes max plate dissipation through updateTubeType.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                        .title(R.string.choose_tubetype)
                        .titleGravity(GravityEnum.CENTER)
                        .items(TubeTypes.getTubeNames())
                        .itemsGravity(GravityEnum.CENTER)
                        .titleColorRes(R.color.colorOrange)
                        .itemsColorRes(R.color.colorYellow)
                        .backgroundColorRes(R.color.colorGrey)
                        .cancelable(true)
                        .negativeText(R.string.literal_cancel);
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        AppUtils.vibrate(AppUtils.VibrationEvent.EDIT_TEXT);
                        // which indexes the same getTubeNames array that filled the dialog, so the
                        // name matches the tapped row.
                        spinnerTubeType.setText(TubeTypes.getTubeNames()[which]);
                        updateTubeType();
                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Acts on ACTION_DOWN and returns true, consuming the touch so the buttons react on press
        // and never receive a click.
        View.OnTouchListener buttonListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (v.getId()){
                        case R.id.buttonReset:
                            AppUtils.animateScalePulse(v, 200, 0.1f, 1.2f, 0);
                            AppUtils.vibrate(AppUtils.VibrationEvent.ON_RESET);
                            animateInputs();
                            // clearFields empties the outputs too, so the following
                            // updateBiasIndicators resets the borders to their plain state.
                            clearFields();
                            updateBiasIndicators();
                            return true;
                        case R.id.buttonCalculate:
                            AppUtils.animateScalePulse(v, 200, 0.1f, 1.2f, 0);
                            try {
                                // AppExceptions from calculate, including those re-thrown from
                                // TubeCalculation, surface here as a toast instead of leaving the
                                // touch handler.
                                calculate();
                            } catch (AppException ex) {
                                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            return true;
                        default:
                            throw new AppException(getString(R.string.errm_button));
                    }
                }
                return false;
            }
        };

        buttonReset.setOnTouchListener(buttonListener);
        buttonCalculate.setOnTouchListener(buttonListener);

        // Click handler for all six segment toggles; by the time it runs the ToggleButton has
        // already flipped its own checked state, which updateSegmentStyle and uncheckSiblings
        // read.
        View.OnClickListener segmentedButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! (v instanceof CompoundButton)) {
                    throw new AppException(getString(R.string.errm_not_compound_button));
                }
                AppUtils.vibrate(AppUtils.VibrationEvent.SWITCH);
                switch (v.getId()){
                    case R.id.buttonModeBias:
                        // A mode switch replays the entrance, swaps the dynamic rows' roles and
                        // values, then checks the moved value against the new mode's limits by
                        // passing etDynamic1 directly rather than focusedInput.
                        animateEntrance();
                        updateSegmentStyle(buttonModeBias);
                        uncheckSiblings(buttonModeBias);
                        resetDynamicValues();
                        validateInput(etDynamic1);
                        break;
                    case R.id.buttonModePlateCurrent:
                        animateEntrance();
                        updateSegmentStyle(buttonModePlateCurrent);
                        uncheckSiblings(buttonModePlateCurrent);
                        resetDynamicValues();
                        validateInput(etDynamic1);
                        break;
                    case R.id.buttonClassAB:
                        updateSegmentStyle(buttonClassAB);
                        uncheckSiblings(buttonClassAB);
                        // Class and biasing only change the grading, so inputs are kept and the
                        // bias field is pulsed.
                        animateActiveInput();
                        break;
                    case R.id.buttonClassA:
                        updateSegmentStyle(buttonClassA);
                        uncheckSiblings(buttonClassA);
                        animateActiveInput();
                        break;
                    case R.id.buttonBiasingFixed:
                        updateSegmentStyle(buttonBiasingFixed);
                        uncheckSiblings(buttonBiasingFixed);
                        animateActiveInput();
                        break;
                    case R.id.buttonBiasingCathode:
                        updateSegmentStyle(buttonBiasingCathode);
                        uncheckSiblings(buttonBiasingCathode);
                        animateActiveInput();
                        break;
                    default:
                        throw new AppException(getString(R.string.errm_button));
                }
                // Each toggle change regrades the bias with the new class, biasing type or mode.
                updateBiasIndicators();
            }
        };

        buttonModeBias.setOnClickListener(segmentedButtonListener);
        buttonModePlateCurrent.setOnClickListener(segmentedButtonListener);
        buttonClassAB.setOnClickListener(segmentedButtonListener);
        buttonClassA.setOnClickListener(segmentedButtonListener);
        buttonBiasingFixed.setOnClickListener(segmentedButtonListener);
        buttonBiasingCathode.setOnClickListener(segmentedButtonListener);

        /**
         * This listens to taps on input and output fields and to taps on the mode buttons.
         * Its main use is to cancel any existing focus animations.
         */
        View.OnTouchListener inputListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the view handle the touch as usual (focus, keyboard,
                // click); returning true swallows it.
                switch (v.getId()){
                    //User has tapped one of the mode buttons
                    case R.id.buttonModeBias:
                        // Mode buttons also receive the segment click listener; clearing focus
                        // first makes any field being edited validate through its focus listener
                        // before its value is moved.
                        etDynamic1.clearFocus();
                        etMaxPlateDissipation.clearFocus();
                        etPlateVoltage.clearFocus();
                        cancelFocusAnimation();
                        return false;
                    case R.id.buttonModePlateCurrent:
                        etDynamic1.clearFocus();
                        etMaxPlateDissipation.clearFocus();
                        etPlateVoltage.clearFocus();
                        cancelFocusAnimation();
                        return false;
                    //User has tapped MaxPlateDissipation.
                    //It is only editable when the tube type is "other";
                    //otherwise the touch is consumed.
                    case R.id.etMaxPlateDissipation:
                        etPlateVoltage.clearFocus();
                        etDynamic1.clearFocus();
                        // Tapping the field that is already wiggling keeps its animation; moving
                        // to another field stops the old one first.
                        if (focusedInput != v) {
                            cancelFocusAnimation();
                        }
                        if (spinnerTubeType.getText().toString()
                                .equalsIgnoreCase(getString(R.string.tubetype_other))) {
                            AppUtils.vibrate(AppUtils.VibrationEvent.EDIT_TEXT);
                        } else {
                            // Swallowed so a catalogue value can neither be focused nor edited.
                            return true;
                        }
                        break;
                    //User has tapped PlateVoltage
                    case R.id.etPlateVoltage:
                        AppUtils.vibrate(AppUtils.VibrationEvent.EDIT_TEXT);
                        etMaxPlateDissipation.clearFocus();
                        etDynamic1.clearFocus();
                        if (focusedInput != v) {
                            cancelFocusAnimation();
                        }
                        break;
                    //User has tapped Dynamic1
                    case R.id.etDynamic1:
                        AppUtils.vibrate(AppUtils.VibrationEvent.EDIT_TEXT);
                        etMaxPlateDissipation.clearFocus();
                        etPlateVoltage.clearFocus();
                        if (focusedInput != v) {
                            cancelFocusAnimation();
                        }
                        break;
                    default:
                        //User has tapped Dynamic2 or PlateDissipation (output fields).
                        //Cancel an existing focus animation and consume the touch.
                        cancelFocusAnimation();
                        return true;
                }
                //Let the view handle the touch as usual.
                return false;
            }
        };

        etMaxPlateDissipation.setOnTouchListener(inputListener);
        etPlateVoltage.setOnTouchListener(inputListener);
        etDynamic1.setOnTouchListener(inputListener);
        etDynamic2.setOnTouchListener(inputListener);
        etPlateDissipation.setOnTouchListener(inputListener);
        buttonModeBias.setOnTouchListener(inputListener);
        buttonModePlateCurrent.setOnTouchListener(inputListener);

        // Disabling long press on the editable inputs removes the text selection and paste menu.
        etMaxPlateDissipation.setLongClickable(false);
        etPlateVoltage.setLongClickable(false);
        etDynamic1.setLongClickable(false);

        /**
         * Acts as a back-button listener for the EditText fields: when the back key is released,
         * the focused input is validated.
         */
        CustomEditText.KeyImeChangeListener keyImeChangeListener =
                new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onPreImeKey(int keyCode, KeyEvent event) {
                // Only the key release counts, so one back press validates once; the tube picker,
                // disabled while a field had focus, is enabled again.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    spinnerTubeType.setEnabled(true);
                    cancelFocusAnimation();
                    conLayoutCalculator.requestFocus();
                    // validateInput receives null if focus loss has already validated this field.
                    validateInput(focusedInput);
                    updateBiasIndicators();
                }
            }
        };

        etMaxPlateDissipation.setKeyImeChangeListener(keyImeChangeListener);
        etPlateVoltage.setKeyImeChangeListener(keyImeChangeListener);
        etDynamic1.setKeyImeChangeListener(keyImeChangeListener);

        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus: keyboard hidden and focus parked on the layout before validation,
                // then the tube picker is enabled again and the wiggle cancelled.
                if (! hasFocus) {
                    //Text box is going out of focus
                    AppUtils.hideKeyboardAndFocus(v, conLayoutCalculator);
                    validateInput(focusedInput);
                    updateBiasIndicators();
                    spinnerTubeType.setEnabled(true);
                    cancelFocusAnimation();
                } else {
                    //Text box is getting focus
                    spinnerTubeType.setEnabled(false);
                    // Only CustomEditTexts become focusedInput, matching the type validateInput
                    // accepts.
                    if (v instanceof CustomEditText) {
                        focusedInput = (CustomEditText) v;
                    }
                    // The null check keeps one wiggle at a time; cancelFocusAnimation is what
                    // clears it when focus moves.
                    if (focusAnimator == null) {
                        focusAnimator = AppUtils.animateTranslation(v,
                                AppUtils.AnimationPattern.HORIZONTALLY_OR_VERTICALLY_INDEFINITELY,
                                AppUtils.Axis.HORIZONTALLY,
                                290,
                                3f);
                    }
                }
            }
        };

        etMaxPlateDissipation.setOnFocusChangeListener(focusListener);
        etPlateVoltage.setOnFocusChangeListener(focusListener);
        etDynamic1.setOnFocusChangeListener(focusListener);

        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //Validate the input when the user presses Done or Next.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Done and Next both end editing here; returning true stops the IME's default
                    // move to the next field.
                    validateInput(focusedInput);
                    updateBiasIndicators();
                    spinnerTubeType.setEnabled(true);
                    AppUtils.hideKeyboardAndFocus(v, conLayoutCalculator);
                    return true;
                }
                return false;
            }
        };

        etMaxPlateDissipation.setOnEditorActionListener(onEditorActionListener);
        etPlateVoltage.setOnEditorActionListener(onEditorActionListener);
        etDynamic1.setOnEditorActionListener(onEditorActionListener);

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press on the background runs the same end-of-edit steps as the other triggers;
                // other actions of the gesture are left unhandled.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    spinnerTubeType.setEnabled(true);
                    AppUtils.hideKeyboardAndFocus(v, conLayoutCalculator);
                    validateInput(focusedInput);
                    updateBiasIndicators();
                } else {
                    return false;
                }
                return true;
            }
        };

        conLayoutCalculator.setOnTouchListener(touchListener);
    }

    @Override
    public void onPause(){
        // State is saved before the wiggle is cancelled, and cancelFocusAnimation puts the inputs
        // back at their saved X while paused.
        saveState();
        cancelFocusAnimation();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs after onViewCreated on first show, so saved input replaces the defaults; the
        // entrance replays on each resume and the keep-screen-on setting is read again.
        restoreState();
        animateEntrance();
        conLayoutCalculator.setKeepScreenOn(AppUtils.isKeepScreenOnEnabled());
    }
}
