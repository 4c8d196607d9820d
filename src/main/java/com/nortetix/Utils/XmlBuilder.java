/*
 * Builds the body of the card gateway's transaction setup as one XML string, without an XML
 * library. Fixed tags are appended in order, and every value goes through element, which escapes
 * the five XML special characters. Credentials and application fields come from PaymentConfig, the
 * billing fields from the caller's Address, and the reference number from the current time.
 */
package com.nortetix.Utils;

import com.nortetix.Class.Address;
import com.nortetix.PaymentConfig;

import java.util.Locale;

public class XmlBuilder {

    public static class WorldPay {

        // Where the hosted payment page sends the card holder back, with its answer as query
        // parameters (HostedPaymentStatus, ExpressResponseCode, ...), which WorldPayActivity reads.
        private static final String RETURN_URL = "https://charging-info.example/worldpay/return";

        /**
         * The card gateway's TransactionSetup request. transactionType is the setup method the
         * caller picked: "1" a sale of amount, "2" an authorisation (amount 0.0) that saves the card.
         * The answer carries the TransactionSetupID that opens the hosted payment page.
         */
        public static String transactionSetup(Double amount, String transactionType, Address billingAddress) {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml.append("<TransactionSetup xmlns=\"https://transaction.elementexpress.com\">");

            xml.append("<Credentials>");
            xml.append(element("AccountID", PaymentConfig.WorldPay.ACCOUNT_ID()));
            xml.append(element("AccountToken", PaymentConfig.WorldPay.ACCOUNT_TOKEN()));
            xml.append(element("AcceptorID", PaymentConfig.WorldPay.ACCEPTOR_ID()));
            xml.append("</Credentials>");

            xml.append("<Application>");
            xml.append(element("ApplicationID", PaymentConfig.WorldPay.APPLICATION_ID()));
            xml.append(element("ApplicationName", PaymentConfig.WorldPay.APPLICATION_NAME()));
            xml.append(element("ApplicationVersion", PaymentConfig.WorldPay.APPLICATION_VERSION()));
            xml.append("</Application>");

            // Card not present, keyed in by the card holder on an e-commerce page.
            xml.append("<Terminal>");
            xml.append(element("TerminalID", PaymentConfig.WorldPay.TERMINAL_ID()));
            xml.append(element("CardholderPresentCode", "7"));
            xml.append(element("CardInputCode", "4"));
            xml.append(element("TerminalCapabilityCode", "5"));
            xml.append(element("TerminalEnvironmentCode", "6"));
            xml.append(element("CardPresentCode", "3"));
            xml.append(element("MotoECICode", "7"));
            xml.append(element("CVVPresenceCode", "2"));
            xml.append("</Terminal>");

            xml.append("<Transaction>");
            // A null amount is sent as 0.00. Locale.US keeps a dot as the decimal separator
            // whatever the device locale, so 12.5 becomes 12.50 and 3.456 rounds to 3.46.
            xml.append(element("TransactionAmount", String.format(Locale.US, "%.2f", amount == null ? 0.0 : amount)));
            xml.append(element("MarketCode", "3"));
            // The reference is the current time in milliseconds, so setups started in different
            // milliseconds get different references.
            xml.append(element("ReferenceNumber", String.valueOf(System.currentTimeMillis())));
            xml.append("</Transaction>");

            xml.append("<TransactionSetup>");
            xml.append(element("TransactionSetupMethod", transactionType));
            xml.append(element("Embedded", "1"));
            xml.append(element("AutoReturn", "1"));
            xml.append(element("CVVRequired", "1"));
            xml.append(element("ReturnURL", RETURN_URL));
            xml.append("</TransactionSetup>");

            xml.append("<Address>");
            // billingAddress must not be null; its null fields become empty elements through
            // element.
            xml.append(element("BillingAddress1", billingAddress.addressLine1));
            xml.append(element("BillingAddress2", billingAddress.addressLine2));
            xml.append(element("BillingCity", billingAddress.city));
            xml.append(element("BillingState", billingAddress.state));
            xml.append(element("BillingZipcode", billingAddress.zipCode));
            xml.append("</Address>");

            xml.append("</TransactionSetup>");
            return xml.toString();
        }
    }

    private static String element(String name, String value) {
        // A null value becomes an empty element, e.g. <BillingAddress2></BillingAddress2>. The &
        // character is replaced first so the & of later entities such as &lt; is not escaped
        // again; for example a<b & c becomes a&lt;b &amp; c.
        String text = (value == null) ? "" : value
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
        // The name is inserted unescaped, so it must be a valid tag name; only the constant names
        // above are passed.
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
