/*
 * Builds the JSON request objects for the Google Pay API and the PaymentsClient that sends them.
 * The client's environment follows AppConfig.ENVIRONMENT. The readiness request offers only the
 * base card method. The payment request adds Stripe gateway tokenization, transaction details
 * priced from a cent amount, merchant info and a required shipping address. Both request builders
 * return an Optional on API 24 and above, which is empty if JSON building fails, and null below
 * API 24.
 */
package com.nortetix.Utils;

import android.app.Activity;
import android.os.Build;

import com.nortetix.PaymentConfig;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePaymentsUtil {

    /**
     * Serialized as allowedCardNetworks in both the readiness and the payment request.
     */
    public static List<String> SUPPORTED_NETWORKS = Arrays.asList("AMEX", "DISCOVER", "INTERAC", "JCB", "MASTERCARD", "VISA");
    /**
     * Serialized as allowedAuthMethods for the card method.
     */
    public static List<String> SUPPORTED_METHODS = Arrays.asList("PAN_ONLY", "CRYPTOGRAM_3DS");
    /**
     * Used only in the payment request, as allowedCountryCodes for the shipping address.
     */
    public static List<String> SHIPPING_SUPPORTED_COUNTRIES = Arrays.asList("US", "GB", "IN");
    /**
     * Divisor used to turn a whole number of cents into units with two decimals.
     */
    public static BigDecimal CENTS_IN_A_UNIT = new BigDecimal(100f);

    private static JSONObject getBaseRequest() throws JSONException {
        // Every request starts from a new base object carrying API version 2.0, so callers can add
        // fields without affecting other requests.
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    public static PaymentsClient createPaymentsClient(Activity activity) {
        // Only a value equal to "PRODUCTION", ignoring case, selects the live environment; any
        // other value gets the test environment. ENVIRONMENT must not be null.
        if (AppConfig.ENVIRONMENT.equalsIgnoreCase("PRODUCTION")){
            Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build();
            return Wallet.getPaymentsClient(activity, walletOptions);

        }else {
            Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build();
            return Wallet.getPaymentsClient(activity, walletOptions);

        }
    }

    private static JSONObject getGatewayTokenizationSpecification() throws JSONException {
        // Asks the Wallet API to return a Stripe token rather than raw card data, using a fixed
        // Stripe API version and the publishable key from PaymentConfig. The nested objects are
        // built with anonymous JSONObject subclasses, and a JSONException from put reaches the
        // caller.
        return new JSONObject(){{
            put("type", "PAYMENT_GATEWAY");
            put("parameters", new JSONObject(){{
                put("gateway", "stripe");
                put("stripe:version", "2018-10-31");
                put("stripe:publishableKey", PaymentConfig.Stripe.PUBLISHABLE_KEY());
            }});
        }};
    }

    /**
     * The card method without tokenization, used for the readiness check. It requires a
     * full-format billing address.
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject billingAddressParameters = new JSONObject();
        billingAddressParameters.put("format", "FULL");
        JSONObject cardPaymentMethod = new JSONObject();
        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", new JSONArray(SUPPORTED_METHODS));
        parameters.put("allowedCardNetworks", new JSONArray(SUPPORTED_NETWORKS));
        parameters.put("billingAddressRequired", true);
        parameters.put("billingAddressParameters", billingAddressParameters);
        cardPaymentMethod.put("type", "CARD");
        cardPaymentMethod.put("parameters", parameters);
        return cardPaymentMethod;
    }

    private static JSONObject getCardPaymentMethod() throws JSONException {
        // Adds the gateway tokenization to a fresh base card method; only the payment request uses
        // this variant.
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
        cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification());
        return cardPaymentMethod;
    }

    public static Optional<JSONObject> getIsReadyToPayRequest() {
        // Optional exists only from API 24, so older devices get null rather than
        // Optional.empty(), and callers need to handle both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                JSONObject isReadyToPayRequest = getBaseRequest();
                isReadyToPayRequest.put(
                        "allowedPaymentMethods", new JSONArray().put(getBaseCardPaymentMethod()));

                return Optional.of(isReadyToPayRequest);

            } catch (JSONException e) {
                return Optional.empty();
            }
        }
        return null;
    }

    /**
     * Expects a price string such as centsToString produces. FINAL status and the
     * immediate-purchase checkout option mean the shown amount is the amount charged. Country and
     * currency come from AppConfig.
     */
    private static JSONObject getTransactionInfo(String price) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        transactionInfo.put("totalPrice", price);
        transactionInfo.put("totalPriceStatus", "FINAL");
        transactionInfo.put("countryCode", AppConfig.COUNTRY_CODE);
        transactionInfo.put("currencyCode", AppConfig.CURRENCY_CODE);
        transactionInfo.put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE");
        return transactionInfo;
    }

    private static JSONObject getMerchantInfo() throws JSONException {
        return new JSONObject().put("merchantName", "Sample Merchant");
    }

    public static Optional<JSONObject> getPaymentDataRequest(long priceCents) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For example, 1999 cents becomes "19.99" before it goes into transactionInfo.
            String price = centsToString(priceCents);
            try {
                JSONArray shippingSupportedCountries = new JSONArray(SHIPPING_SUPPORTED_COUNTRIES);
                JSONObject shippingAddressParameters = new JSONObject();
                shippingAddressParameters.put("phoneNumberRequired", false);
                shippingAddressParameters.put("allowedCountryCodes", shippingSupportedCountries);
                JSONObject paymentDataRequest = getBaseRequest();
                paymentDataRequest.put(
                        "allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()));
                paymentDataRequest.put("transactionInfo", getTransactionInfo(price));
                paymentDataRequest.put("merchantInfo", getMerchantInfo());
                // A shipping address is required, limited to SHIPPING_SUPPORTED_COUNTRIES, with no
                // phone number asked for.
                paymentDataRequest.put("shippingAddressRequired", true);
                paymentDataRequest.put("shippingAddressParameters", shippingAddressParameters);
                return Optional.of(paymentDataRequest);
            } catch (JSONException e) {
                return Optional.empty();
            }
        }
        return null;
    }

    /**
     * Divides by 100 at scale 2. For a whole number of cents the quotient is exact, so HALF_EVEN
     * never changes it: 1999 gives "19.99", 5 gives "0.05" and -250 gives "-2.50".
     */
    public static String centsToString(long cents) {
        return new BigDecimal(cents)
                .divide(CENTS_IN_A_UNIT, 2, RoundingMode.HALF_EVEN)
                .setScale(2, RoundingMode.HALF_EVEN)
                .toString();
    }

}
