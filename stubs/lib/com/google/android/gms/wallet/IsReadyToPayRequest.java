// Plain stand-in for Google Pay (play-services-wallet: billing through Google Play services, which no machine here
// has; not served): the "can this device pay" request, as the JSON GooglePaymentsUtil builds.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
