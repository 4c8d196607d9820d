// Plain stand-in for Google Pay (play-services-wallet: billing through Google Play services, which no machine here
// has; not served): the environment constants Utils/GooglePaymentsUtil passes.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
