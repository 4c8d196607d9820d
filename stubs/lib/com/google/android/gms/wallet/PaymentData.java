// Plain stand-in for Google Pay (play-services-wallet: billing through Google Play services, which no machine here
// has; not served): a payment's answer in the Google Pay JSON form (paymentMethodData.tokenizationData.token).
package com.google.android.gms.wallet;

public final class PaymentData {

    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    public String toJson() {
        return json;
    }
}
