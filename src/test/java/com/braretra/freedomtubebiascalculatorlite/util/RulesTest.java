/*
 * Tests of the calculator's rules, run with JUnit under Robolectric. Each TubeCalculation is built
 * from a mode, a tube name and three input strings. Construction either rejects one input through
 * a ValidationException naming its field, or calculate() then fills in the missing value and the
 * power. ValueUtils is checked for rounding, zero stripping, parsing and range limits, and
 * TubeTypes.findTube for ratings and error messages.
 */
package com.braretra.freedomtubebiascalculatorlite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.braretra.freedomtubebiascalculatorlite.exceptions.AppException;
import com.braretra.freedomtubebiascalculatorlite.exceptions.ValidationException;
import com.braretra.freedomtubebiascalculatorlite.util.TubeCalculation.CalculationMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the calculator rests on: TubeCalculation, ValueUtils and TubeTypes.findTube. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Gives the field named by the constructor's ValidationException, or null when construction
     * succeeds; any other exception escapes and fails the test.
     */
    private static String rejectedField(CalculationMode mode, String tube, String dissipation, String voltage, String value) {
        try {
            new TubeCalculation(mode, tube, dissipation, voltage, value);
        } catch (ValidationException e) {
            return e.getFieldName();
        }
        return null;
    }

    @Test
    public void calculationChecksEachInputAgainstItsRange() {
        CalculationMode bias = CalculationMode.BIAS;
        CalculationMode current = CalculationMode.PLATECURRENT;
        // 0.005, 0.05 and 125.04 pass here, while 0.004, 0.04 and 125.05 fail below, which fixes
        // where each lower or upper limit lies.
        assertNull(rejectedField(current, "Other", "0.005", "0.05", "125.04"));
        assertNull(rejectedField(bias, "Other", "99.99", "999.9", "199.9"));
        assertEquals("Max Plate Dissipation", rejectedField(current, "other", "0.004", "400", "70"));
        assertEquals("Max Plate Dissipation", rejectedField(current, "Other", "99.996", "400", "70"));
        // An empty dissipation is rejected for Other, yet for EL34 below it passes and checking
        // goes on to voltage and value.
        assertEquals("Max Plate Dissipation", rejectedField(current, "Other", "", "400", "70"));
        assertEquals("Plate Voltage", rejectedField(current, "EL34", "", "999.96", "70"));
        assertEquals("Plate Voltage", rejectedField(current, "EL34", "", "0.04", "70"));
        assertEquals("Bias", rejectedField(current, "EL34", "", "400", "125.05"));
        assertEquals("Bias", rejectedField(current, "EL34", "", "400", "abc"));
        // In BIAS mode the value is a plate current with its own upper limit: 199.9 passes, 199.95
        // fails.
        assertEquals("Plate Current", rejectedField(bias, "EL34", "", "400", "199.95"));
        // An unknown tube name makes the constructor throw an AppException.
        try {
            new TubeCalculation(current, "XYZ", "25", "400", "70");
            fail();
        } catch (AppException expected) {
        }
    }

    @Test
    public void calculationComputesTheMissingValueAndThePower() {
        // 400 V times 35 mA gives 14 W, and 14 W of EL34's 25 W rating gives a bias of 56.0.
        TubeCalculation fromCurrent = new TubeCalculation(CalculationMode.BIAS, "EL34", "", "400", "35");
        fromCurrent.calculate();
        assertEquals("56.0", fromCurrent.getBias());
        assertEquals("14.0", fromCurrent.getPower());
        // 12.5 W times 70% gives 8.75 W, and 8.75 W divided by 300 V gives 29.17 mA, shown as
        // 29.2.
        TubeCalculation fromBias = new TubeCalculation(CalculationMode.PLATECURRENT, "Other", "12.5", "300", "70");
        fromBias.calculate();
        assertEquals("29.2", fromBias.getPlateCurrent());
        assertEquals("8.75", fromBias.getPower());
    }

    @Test
    public void valuesAreRoundedStrippedAndRangeChecked() {
        // A half at the last kept place rounds up, both for doubles and for strings.
        assertEquals(2.5, ValueUtils.roundTo(2.45, 1), 0);
        assertEquals("350.3", ValueUtils.formatWithDecimals("350.25", 1));
        assertEquals("7.5", ValueUtils.stripTrailingZeros("007.50", true));
        assertEquals("400", ValueUtils.stripTrailingZeros("400.0", true));
        // With the flag set a zero value becomes empty; without it, "0" is kept.
        assertEquals("", ValueUtils.stripTrailingZeros("0.0", true));
        assertEquals("0", ValueUtils.stripTrailingZeros("0.0", false));
        assertEquals("", ValueUtils.stripTrailingZeros("", true));
        // A lone decimal point parses as zero.
        assertEquals(0.0, ValueUtils.parseDouble("."), 0);
        // Both ends of the range count as inside.
        assertTrue(ValueUtils.isInRange("999.9", 999.9, 0.1));
        assertTrue(ValueUtils.isInRange("0.1", 999.9, 0.1));
        assertFalse(ValueUtils.isInRange("1000", 999.9, 0.1));
        assertFalse(ValueUtils.isInRange("0.09", 999.9, 0.1));
        assertTrue(ValueUtils.hasAtMostDecimals("3", 0));
        assertFalse(ValueUtils.hasAtMostDecimals("3.25", 1));
        // A comma separator, a negative decimal count and non-numeric text each throw an
        // AppException.
        for (Runnable wrong : new Runnable[]{() -> ValueUtils.parseDouble("1,5"), () -> ValueUtils.roundTo(1, -1),
                () -> ValueUtils.stripTrailingZeros("x", true)}) {
            try {
                wrong.run();
                fail();
            } catch (AppException expected) {
            }
        }
    }

    @Test
    public void findTubeNamesWhatIsWrong() {
        assertEquals("25", TubeTypes.findTube("EL34").getMaxRating());
        // "Other" comes first among the tube names.
        assertEquals("Other", TubeTypes.getTubeNames()[0]);
        // null and empty share one message; an unknown name gets another.
        String[][] cases = {{null, "No tube name given."}, {"", "No tube name given."}, {"EL35", "Unknown tube."}};
        for (String[] c : cases) {
            try {
                TubeTypes.findTube(c[0]);
                fail();
            } catch (AppException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }
}
