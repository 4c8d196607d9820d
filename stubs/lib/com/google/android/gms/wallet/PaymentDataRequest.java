// Plain stand-in for Google Pay (play-services-wallet: billing through Google Play services, which no machine here
// has; not served): the payment request, as the JSON GooglePaymentsUtil builds.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {

    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
