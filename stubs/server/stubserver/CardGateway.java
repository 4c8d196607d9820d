// Backend stand-in (test code, not the app): the card gateway (Element Express style) that
// AddCardActivity and WorldPayActivity talk to. POST <cardGatewayUrl> with a TransactionSetup XML
// answers a TransactionSetupID; GET <hostedPaymentUrl>?TransactionSetupID=... shows a plain card
// form whose submit (the same URL plus CardNumber, ExpirationMonth, ExpirationYear, CVV) redirects
// to the return URL with the gateway's result as query parameters. Declined unless setPaid(true).
package stubserver;

import com.nortetix.PaymentConfig;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class CardGateway {

    static class Setup {
        String id, returnUrl, billingAddress1, billingZipcode;
        double amount;
        boolean done;
    }

    private final StubServer s;
    private final Map<String, Setup> setups = new HashMap<>();

    CardGateway(StubServer server) {
        this.s = server;
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /** The XML answer is indented, as an XML service may answer. */
    private static MockResponse xml(String code, String message, String setupId) {
        String body = "<TransactionSetupResponse xmlns=\"https://transaction.elementexpress.com\">\n  <Response>\n"
                + "    <ExpressResponseCode>" + code + "</ExpressResponseCode>\n"
                + "    <ExpressResponseMessage>" + message + "</ExpressResponseMessage>\n"
                + (setupId == null ? "" : "    <TransactionSetup>\n      <TransactionSetupID>" + setupId + "</TransactionSetupID>\n    </TransactionSetup>\n")
                + "  </Response>\n</TransactionSetupResponse>\n";
        return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody(body);
    }

    MockResponse transactionSetup(RecordedRequest request) {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.getBody().readByteArray()));
        } catch (Exception e) {
            return xml("103", "Invalid Request", null);
        }
        if (!text(document, "AccountID").equals(PaymentConfig.WorldPay.ACCOUNT_ID())
                || !text(document, "AccountToken").equals(PaymentConfig.WorldPay.ACCOUNT_TOKEN())) {
            return xml("102", "Invalid Account", null);
        }
        Setup setup = new Setup();
        setup.id = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        setup.returnUrl = text(document, "ReturnURL");
        if (setup.returnUrl.length() == 0) setup.returnUrl = s.url("/hosted/return");
        setup.billingAddress1 = text(document, "BillingAddress1");
        setup.billingZipcode = text(document, "BillingZipcode");
        try {
            setup.amount = Double.parseDouble(text(document, "TransactionAmount"));
        } catch (Exception e) {
            setup.amount = 0;
        }
        setups.put(setup.id, setup);
        return xml("0", "Success", setup.id);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return number.length() >= 12 && sum % 10 == 0;
    }

    private static String cardLogo(String number) {
        if (number.startsWith("4")) return "Visa";
        if (number.startsWith("5") || number.startsWith("2")) return "Mastercard";
        if (number.startsWith("34") || number.startsWith("37")) return "American Express";
        if (number.startsWith("6")) return "Discover";
        return "Other";
    }

    MockResponse hostedPage(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (url.encodedPath().equals("/hosted/return")) {
            return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body><p>"
                    + url.queryParameter("ExpressResponseMessage") + "</p></body></html>");
        }
        Setup setup = setups.get(String.valueOf(url.queryParameter("TransactionSetupID")));
        if (setup == null) {
            return new MockResponse().setResponseCode(404).setBody("<html><body><p>Unknown TransactionSetupID</p></body></html>");
        }
        String number = StubServer.digits(url.queryParameter("CardNumber"));
        if (url.queryParameter("CardNumber") == null) {
            return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body><form method=\"get\">"
                    + "<input type=\"hidden\" name=\"TransactionSetupID\" value=\"" + setup.id + "\"/>"
                    + "<p>Amount: " + String.format(Locale.US, "%.2f", setup.amount) + "</p>"
                    + "<p>Card number <input name=\"CardNumber\"/></p>"
                    + "<p>Expiry <input name=\"ExpirationMonth\" size=\"2\"/> / <input name=\"ExpirationYear\" size=\"2\"/></p>"
                    + "<p>CVV <input name=\"CVV\" size=\"4\"/></p>"
                    + "<p><input type=\"submit\" value=\"Submit\"/></p></form></body></html>");
        }
        String month = StubServer.digits(url.queryParameter("ExpirationMonth"));
        String year = StubServer.digits(url.queryParameter("ExpirationYear"));
        HttpUrl.Builder result = HttpUrl.get(setup.returnUrl).newBuilder()
                .addQueryParameter("HostedPaymentStatus", "Complete")
                .addQueryParameter("TransactionSetupID", setup.id);
        String code, message;
        synchronized (s) {
            Calendar calendar = Calendar.getInstance();
            int expiry = 0;
            try {
                expiry = (Integer.parseInt(year) % 100 + 2000) * 100 + Integer.parseInt(month);
            } catch (Exception ignore) {
            }
            if (!luhn(number) || month.length() == 0 || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
                code = "101";
                message = "Invalid Data";
            } else if (expiry < calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1) {
                code = "21";
                message = "Expired Card";
            } else if (setup.done) {
                code = "23";
                message = "Duplicate";
            } else if (!s.paid) {
                code = "20";
                message = "Declined";
            } else {
                code = "0";
                message = "Approved";
                setup.done = true;
                result.addQueryParameter("TransactionID", String.valueOf(s.nextId++ + 700000))
                        .addQueryParameter("ApprovalNumber", String.format("%06d", s.random.nextInt(1000000)))
                        .addQueryParameter("NetTranID", String.valueOf(100000000000000L + s.nextId++))
                        .addQueryParameter("ApprovedAmount", String.format(Locale.US, "%.2f", setup.amount))
                        .addQueryParameter("PaymentAccountID", UUID.randomUUID().toString().toUpperCase(Locale.ROOT))
                        .addQueryParameter("LastFour", number.substring(number.length() - 4))
                        .addQueryParameter("CardLogo", cardLogo(number))
                        .addQueryParameter("ExpirationMonth", month.length() == 1 ? "0" + month : month)
                        .addQueryParameter("ExpirationYear", String.format("%02d", Integer.parseInt(year) % 100))
                        .addQueryParameter("BillingAddress1", setup.billingAddress1)
                        .addQueryParameter("BillingZipcode", setup.billingZipcode);
            }
        }
        result.addQueryParameter("ExpressResponseCode", code).addQueryParameter("ExpressResponseMessage", message);
        return new MockResponse().setResponseCode(302).setHeader("Location", result.build().toString());
    }
}
