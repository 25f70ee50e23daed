/*
 * Holds one tube bias calculation as strings. The constructor validates the inputs for the chosen
 * mode, taking the dissipation either from the user for the "other" tube type or from the TubeSpec
 * found by TubeTypes, and calculate() then fills in the missing value and the power. In BIAS mode
 * the user gives the plate current and the bias is derived; in PLATECURRENT mode the user gives
 * the bias and the plate current is derived. Bad or out-of-range input surfaces as a
 * ValidationException naming the field, while an unknown tube or mode raises AppException.
 */
package com.braretra.freedomtubebiascalculatorlite.util;

import android.content.res.Resources;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.controller.AppController;
import com.braretra.freedomtubebiascalculatorlite.exceptions.AppException;
import com.braretra.freedomtubebiascalculatorlite.exceptions.ValidationException;

public final class TubeCalculation {

    public static CalculationMode defaultMode = CalculationMode.PLATECURRENT;
    /**
     * Loaded once when the class is initialised, so AppController must already provide resources
     * when this class is first used.
     */
    private static Resources resources = AppController.getAppResources();
    private String tubeName;
    private String plateDissipation;
    private String plateVoltage;
    private String plateCurrent;
    private String bias;
    private String tubeDetails;
    private String power;
    private CalculationMode mode;

    public TubeCalculation(CalculationMode mode, String tubeName, String dissipation, String plateVoltage, String plateCurrentOrBias) {
        // mode is set first because setPlateCurrent and setBias only validate when the mode makes
        // that value the user's input.
        this.mode = mode;
        if (tubeName.equalsIgnoreCase(resources.getString(R.string.tubetype_other))) {
            setPlateDissipation(dissipation);
        } else {
            loadTube(tubeName);
        }
        setPlateVoltage(plateVoltage);
        // The value not supplied is stored as an empty string, which passes because its setter
        // skips validation in this mode; calculate() later overwrites it.
        switch (mode) {
            case BIAS:
                setPlateCurrent(plateCurrentOrBias);
                setBias("");
                break;
            case PLATECURRENT:
                setBias(plateCurrentOrBias);
                setPlateCurrent("");
                break;
            default:
                throw new AppException();
        }
        power = "";
    }

    /**
     * The dissipation comes from the tube's max rating string, so it is not range-checked like a
     * value the user typed.
     */
    private void loadTube(String tubeName) {
        TubeSpec tubeSpec = TubeTypes.findTube(tubeName);
        if (tubeSpec != null) {
            this.tubeName = tubeName;
            this.plateDissipation = tubeSpec.getMaxRating();
            this.tubeDetails = tubeSpec.getCategory();
        } else {
            throw new AppException();
        }
    }

    private void setPlateDissipation(String plateDissipation) {
        try {
            // The ValidationException thrown here is not an AppException, so it passes the catch
            // unchanged; only an AppException from parsing or rounding is turned into the same
            // ValidationException.
            if (ValueUtils.roundTo(ValueUtils.parseDouble(plateDissipation), 2) < 0.01
                    || ValueUtils.roundTo(ValueUtils.parseDouble(plateDissipation), 2) > 99.99) {
                throw new ValidationException("Please enter a value between 0.01 and 99.99", resources
                        .getString(R.string.label_maxplatedissipation)
                );
            }
        } catch (AppException e) {
            throw new ValidationException("Please enter a value between 0.01 and 99.99", resources
                    .getString(R.string.label_maxplatedissipation)
            );
        }
        this.plateDissipation = plateDissipation;
    }

    private void setPlateVoltage(String plateVoltage) {
        try {
            if (ValueUtils.roundTo(ValueUtils.parseDouble(plateVoltage), 1) < 0.1
                    || ValueUtils.roundTo(ValueUtils.parseDouble(plateVoltage), 1) > 999.9) {
                throw new ValidationException("Please enter a value between 0.1 and 999.9", resources
                        .getString(R.string.label_platevoltage)
                );
            }
        } catch (AppException e) {
            throw new ValidationException("Please enter a value between 0.1 and 999.9", resources
                    .getString(R.string.label_platevoltage)
            );
        }
        this.plateVoltage = plateVoltage;
    }


    private void setPlateCurrent(String plateCurrent) {
        // Validated only in BIAS mode, where the plate current is the user's input; in
        // PLATECURRENT mode any string, including the constructor's empty one, is stored.
        if (mode == CalculationMode.BIAS) {
            try {
                if ((ValueUtils.roundTo(ValueUtils.parseDouble(plateCurrent), 1)) < 0.1
                        || (ValueUtils.roundTo(ValueUtils.parseDouble(plateCurrent), 1)) > 199.9) {
                    throw new ValidationException("Please enter a value between 0.1 and 199.9", resources
                            .getString(R.string.label_platecurrent)
                    );
                }
            } catch (AppException e) {
                throw new ValidationException("Please enter a value between 0.1 and 199.9", resources
                        .getString(R.string.label_platecurrent)
                );
            }
        }
        this.plateCurrent = plateCurrent;
    }

    private String getTubeName() {
        return tubeName;
    }

    private void setBias(String bias) {
        // Mirrors setPlateCurrent: the range check runs only in PLATECURRENT mode, where the bias
        // is the user's input.
        if (mode == CalculationMode.PLATECURRENT) {
            try {
                if (ValueUtils.roundTo(ValueUtils.parseDouble(bias), 1) < 0.1
                        || ValueUtils.roundTo(ValueUtils.parseDouble(bias), 1) > 125.0) {
                    throw new ValidationException("Please enter a value between 0.1 and 125.0", resources
                            .getString(R.string.label_bias)
                    );
                }
            } catch (AppException e) {
                throw new ValidationException("Please enter a value between 0.1 and 125.0", resources
                        .getString(R.string.label_bias)
                );
            }
        }
        this.bias = bias;
    }

    public String getPlateCurrent() {
        return this.plateCurrent;
    }

    public String getBias() {
        return bias;
    }

    public String getPower() {
        return power;
    }

    // Computes the missing value (bias or plate current) and the resulting power.
    public void calculate() {

        // Both strings were set by the constructor, which range-checks the voltage and a
        // user-entered dissipation but not a tube's stored rating.
        double dissipation = ValueUtils.parseDouble(this.plateDissipation);
        double voltage = ValueUtils.parseDouble(this.plateVoltage);
        double calculation;
        switch (mode) {
            case BIAS:
                // Example: plate current 50, voltage 400 and dissipation 25 give 50 × 400 / (25 ×
                // 10) = 80 before rounding to one place.
                calculation = ValueUtils.roundTo((ValueUtils.parseDouble(this.plateCurrent) * voltage)
                        / (dissipation * 10), 1);
                bias = ValueUtils.formatDouble(calculation);
                break;
            case PLATECURRENT:
                calculation = ValueUtils.parseDouble(this.bias);
                // Example: bias 70, dissipation 25 and voltage 400 give 70 × 25 × 10 / 400 = 43.75
                // before rounding to one place.
                this.plateCurrent = ValueUtils.formatDouble(ValueUtils.roundTo(
                        (calculation * dissipation * 10) / voltage, 1));
                break;
            default:
                throw new AppException();
        }

        // calculation holds the bias in both branches, so power is bias × dissipation / 100: 80 ×
        // 25 / 100 = 20 and 70 × 25 / 100 = 17.5 for the examples above.
        calculation = ValueUtils.roundTo((calculation * dissipation) / 100, 2);
        power = ValueUtils.formatDouble(calculation);
    }

    public static enum CalculationMode {
        BIAS,
        PLATECURRENT;
    }


}
