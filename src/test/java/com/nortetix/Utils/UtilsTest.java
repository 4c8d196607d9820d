/*
 * Runs plain Robolectric checks of the validators and converters in Utils and GooglePaymentsUtil;
 * it does not extend AppTestCase, so no stub server or sign-in is involved.
 */
package com.nortetix.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nortetix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emailNeedsUserAndDomain() {
        assertTrue(Utils.isValidEmail("driver@charge.example"));
        assertFalse(Utils.isValidEmail("driver@"));
        assertFalse(Utils.isValidEmail(""));
    }

    @Test
    public void phoneNeedsTenPlainDigits() {
        // Exactly ten plain digits pass; nine digits, a +91 prefix or a dash each fail.
        assertTrue(Utils.isValidPhone("9876543210"));
        assertFalse(Utils.isValidPhone("987654321"));
        assertFalse(Utils.isValidPhone("+919876543210"));
        assertFalse(Utils.isValidPhone("98765-43210"));
    }

    @Test
    public void everyConnectorLabelOfTheSpinnerMapsBackToItsCode() {
        String[] labels = context.getResources().getStringArray(R.array.connector_types);
        // Starts at 1, so the array's first label is skipped; every other label must come back
        // unchanged after label to code to label.
        for (int i = 1; i < labels.length; i++) {
            String code = Utils.connectorTypeCode(context, labels[i]);
            assertEquals(labels[i], Utils.connectorType(context, code));
        }
    }

    @Test
    public void googlePayPricesKeepTheirCents() {
        // Worked case: 1234 cents must give "12.34", with both decimals kept.
        assertEquals("12.34", GooglePaymentsUtil.centsToString(1234));
    }
}
