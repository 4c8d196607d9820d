/*
 * Returns payment-gateway settings chosen by AppConfig.ENVIRONMENT. Each method compares that
 * value with PRODUCTION ignoring case, returns the live value on a match and the test value
 * otherwise. The first nested class holds account, terminal, application and host settings; the
 * second holds a single publishable key.
 */
package com.nortetix;

import com.nortetix.Utils.AppConfig;

public class PaymentConfig {

    /**
     * Each method here reads AppConfig.ENVIRONMENT on every call rather than keeping a result, so
     * the values are worked out afresh each time.
     */
    public static class WorldPay {

        // The gateway's hosts: settings, like AppConfig.API_URL
        public static String LIVE_API_URL = "https://transaction.elementexpress.com";
        /**
         * These URL fields are public, static and not final, so other code can reassign them, and
         * the URL methods below return whatever the fields hold at call time.
         */
        public static String TEST_API_URL = "https://certtransaction.elementexpress.com";
        public static String LIVE_SERVICE_API_URL = "https://services.elementexpress.com";
        public static String TEST_SERVICE_API_URL = "https://certservices.elementexpress.com";
        public static String LIVE_HOSTED_PAYMENT_URL = "https://transaction.hostedpayments.com/mobile/";
        public static String TEST_HOSTED_PAYMENT_URL = "https://certtransaction.hostedpayments.com/mobile/";

        public static String ACCOUNT_ID() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return "YOUR_WORLDPAY_LIVE_ACCOUNT_ID";
            else
                return "YOUR_WORLDPAY_TEST_ACCOUNT_ID";

        }

        public static String ACCOUNT_TOKEN() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return "YOUR_WORLDPAY_LIVE_ACCOUNT_TOKEN";
            else
                return "YOUR_WORLDPAY_TEST_ACCOUNT_TOKEN";
        }

        public static String ACCEPTOR_ID() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return "YOUR_WORLDPAY_LIVE_ACCEPTOR_ID";
            else
                return "YOUR_WORLDPAY_TEST_ACCEPTOR_ID";
        }

        /**
         * Both branches return the same value, so ENVIRONMENT does not change the result; the same
         * is true of APPLICATION_NAME and APPLICATION_VERSION.
         */
        public static String APPLICATION_ID() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return "YOUR_WORLDPAY_APPLICATION_ID";
            else
                return "YOUR_WORLDPAY_APPLICATION_ID";
        }

        public static String APPLICATION_NAME() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return "EVGMOBILE";
            else
                return "EVGMOBILE";
        }

        public static String APPLICATION_VERSION() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return "1.0";
            else
                return "1.0";
        }

        public static String TERMINAL_ID() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return "YOUR_WORLDPAY_LIVE_TERMINAL_ID";
            else
                return "YOUR_WORLDPAY_TEST_TERMINAL_ID";
        }

        /**
         * The comparison ignores case, so an ENVIRONMENT of "production" still selects
         * LIVE_API_URL, while any other value selects TEST_API_URL.
         */
        public static String API_URL() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return LIVE_API_URL;
            else
                return TEST_API_URL;
        }

        public static String SERVICE_API_URL() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return LIVE_SERVICE_API_URL;
            else
                return TEST_SERVICE_API_URL;
        }

        public static String HOSTED_PAYMENT_URL() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return LIVE_HOSTED_PAYMENT_URL;
            else
                return TEST_HOSTED_PAYMENT_URL;
        }

    }

    public static class Stripe {

        /**
         * Uses the same PRODUCTION check to choose between a live and a test key.
         */
        public static String PUBLISHABLE_KEY() {
            if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION"))
                return "YOUR_STRIPE_LIVE_PUBLISHABLE_KEY";
            else
                return "YOUR_STRIPE_TEST_PUBLISHABLE_KEY";
        }
    }

}
