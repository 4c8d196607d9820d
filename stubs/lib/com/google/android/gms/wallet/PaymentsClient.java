// Plain stand-in for Google Pay (play-services-wallet: billing through Google Play services, which no machine here
// has; not served). Billing is not rebuilt, so it answers unpaid: isReadyToPay gives false and loadPaymentData
// fails as cancelled by the user (ApiException with CommonStatusCodes.CANCELED). Only tests may set testPaid, and
// then it is ready and answers a payment whose gateway token is {"id":"tok_test_<n>"}.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsClient {

    /** Set only by tests: makes the stand-in pay. */
    public static boolean testPaid = false;

    private static int tokenCount = 0;

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(testPaid);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!testPaid) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        try {
            tokenCount++;
            JSONObject token = new JSONObject().put("id", "tok_test_" + tokenCount);
            JSONObject paymentData = new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("paymentMethodData", new JSONObject()
                            .put("type", "CARD")
                            .put("description", "Visa 1111")
                            .put("info", new JSONObject().put("cardNetwork", "VISA").put("cardDetails", "1111"))
                            .put("tokenizationData", new JSONObject()
                                    .put("type", "PAYMENT_GATEWAY")
                                    .put("token", token.toString())));
            return Tasks.forResult(new PaymentData(paymentData.toString()));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
