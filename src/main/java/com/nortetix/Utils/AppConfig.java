/*
 * Global configuration held in public static fields that any code can reassign at runtime. It
 * covers server endpoints, organisation and currency settings, timeouts, date patterns, fixed
 * strings, activity request codes, and two kinds of helper: one builds numeric ids from the clock
 * and the other turns an HTML character reference into displayable text. Many strings are compared
 * verbatim with values from the server or used as event names, so their text matters more than
 * their field names. WebSocketStop reads WS_URL, ORG_ID, WEBSOCKET_CONNECTION_TIMEOUT, the status
 * strings and timestamp(int) from here.
 */
package com.nortetix.Utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class AppConfig {

    /***********************************************************
       1. Update With Production Values for Deployment in Live  *
     ***************************************************************/
    public static String ENVIRONMENT = "PRODUCTION";

    public static String ORG_NAME = "E-Mobility";

    public static String API_URL = "https://india.charging.example:8001/api/v2/";
    /**
     * Endpoint that WebSocketStop.start() opens for every stop request.
     */
    public static String WS_URL = "wss://india.charging.example:443/ocpp/Android";
    // Downloaded by Utils.checkConnectivity to time the network
    public static String NETWORK_SPEED_TEST_URL = "https://i.ytimg.com/vi/vkxyvIHDp30/maxresdefault.jpg?";

    public static String COUNTRY_CODE = "IN";
    public static String CURRENCY_CODE = "INR";
    public static String CURRENCY_SYMBOL = "₹";
    public static double FOB_PRICE = 200.00;

    /**
     * Sent as the "orgId" string in the stop-request payload.
     */
    public static int ORG_ID = 18;

    /*****************************************************************************************/

    public static String SERVER_TIME_ZONE = "UTC";

    /**
     * A static Context reference that stays alive for as long as a value is assigned; nothing here
     * clears it.
     */
    public static Context CURRENT_CONTEXT;

    /**
     * Units are mixed: this value counts seconds, while the WebSocket timeout below is passed
     * straight to Handler.postDelayed and so counts milliseconds (60 * 1000 = 60 000).
     */
    public static int API_CONNECTION_TIMEOUT = 30;  //Seconds
    public static int WEBSOCKET_CONNECTION_TIMEOUT = 60 * 1000; //Millisecond
    public static int EXPECTED_API_RESPONSE_TIME = 2000;

    /**
     * Interval in milliseconds: 5 * 1000 gives 5 000.
     */
    public static int PORT_STATUS_AUTO_REFRESH_INTERVAL = 5 * 1000; //Millisecond

    public static String OUTPUT_DATE_FORMAT = "dd MMM, yyyy";
    public static String OUTPUT_DATE_TIME_FORMAT = "dd MMM, yyyy HH:mm:ss";
    public static String OUTPUT_SHORT_DATE_TIME_FORMAT = "dd MMM, yyyy HH:mm";

    /**
     * DATE_FORMAT_LOCAL and DATE_FORMAT_UTC hold the same pattern and differ only by name.
     */
    public static String DATE_FORMAT_LOCAL = "yyyy-MM-dd HH:mm:ss";
    public static String DATE_FORMAT_UTC = "yyyy-MM-dd HH:mm:ss";
    public static String TIME_FORMAT = "hh:mm a";

    public static String LEGACY_KEY = "";

    public static String UNKNOWN = "Unknown";

    public static int LIST_LIMIT = 50;

    //App Version
    public static String APP_VERSION = "";

    //Policy URLs
    public static String ABOUT_US_URL = "http://charging-info.example/about-us.php";
    public static String FAQ_URL = "http://charging-info.example/faqs.php";

    public static String DELETE = "Delete";
    public static String SELECT = "Select";
    public static String ADD_MONEY = "Add Money";
    public static String ADD_CARD = "Add Card";

    public static String ADD_REVIEW = "Add Review";
    public static String EDIT_REVIEW = "Edit Review";
    public static String REMOVE_REVIEW = "Remove Review";

    public static String CONFIG_UPDATED = "Config Updated";
    public static String USER_INFO = "User Info";

    public static String UPDATE_FEEDBACK = "Update Feedback";

    public static int CLUSTER_DEFAULT = 1;
    public static int CLUSTER_SMALL = 2;
    public static int CLUSTER_MEDIUM = 3;
    public static int CLUSTER_LARGE = 4;

    public static String LEVEL1 = "LEVEL 1";
    public static String LEVEL2 = "LEVEL 2";
    public static String LEVEL3 = "LEVEL 3";
    public static String LEVEL4 = "LEVEL 4";

    //Event Types
    public static String CLOSE_APP = "Close App";

    public static String PORT_STATUS_UPDATE = "Port Status Update";
    public static String PORT_UPDATE = "Port Update";

    /**
     * Matched by its exact string value, spelling included, so changing it on one side alone
     * breaks the match.
     */
    public static String ACTIVITY_RESULT = "Acivity Result";

    //Port Status
    public static String AVAILABLE = "Available";
    public static String OCCUPIED = "Occupied";
    public static String PREPARING = "Preparing";
    public static String CHARGING = "Charging";
    public static String FINISHING = "Finishing";
    public static String FAULTED = "Faulted";
    public static String RESERVED = "Reserved";
    public static String INOPERATIVE = "Inoperative";
    public static String REJECTED = "Rejected";
    public static String ACCEPTED = "Accepted";
    public static String STATION_DISCONNECTED = "StationDisconnected";

    public static String BLOCKED = "Blocked";
    public static String REMOVED = "Removed";

    public static String UNAVAILABLE = "Unavailable";
    public static String OUT_OF_ORDER = "Out of order";
    public static String CHARGING_IN_PROGRESS = "Charging in Progress";
    public static String PORT_NOT_AVAILABLE = "Port Not Available";

    //Payment Status
    public static String INSUFFICIENT_FUNDS = "InSufficient funds";
    public static String LOWBALANCE = "LowBalance";

    //Balance Status
    public static double LOW_BALANCE = 250.00;
    public static double MINIMUM_BALANCE = 750.00;
    public static double PAY_AS_YOU_GO_PROCESSING_FEE = 1.00;
    public static double PAY_AS_YOU_PREE_AUTHORIZATION_AMOUNT = 40.00;

    //Auto Reload Amount
    public static double AUTO_RELOAD_MINIMUM_AMOUNT = 750.00;

    //RFID Status
    public static String PLANNED = "Planned";
    public static String COMPLETED = "Completed";
    public static String ACTIVATED = "Activated";
    public static String NOT_ACTIVATED = "Not Activated";
    public static String DEACTIVATED = "DeActivated";

    public static int RFID_FOB_LIMIT_PER_ORDER = 10;

    //RFID Price
    public static double RFID_PRICE = 200.00;

    //Charging type
    public static String CHADEMO = "CHAdeMO";
    public static String CCS1 = "CCS1";
    public static String CCS2_COMBO = "CCS2 Combo";
    public static String GBT = "GB/T";
    public static String TYPE2 = "Type2";
    public static String J1772 = "J1772";
    public static String SAE_J1772 = "SAE-J1772";
    public static String TESLA = "Tesla";
    public static String WORLDPAY = "WorldPay";

    //Network Speed
    public static int NETWORK_SPEED = 0;
    public static String NETWORK_SPEED_UNIT = "Kbps";

    //Network Type
    public static String NETWORK_TYPE = "Unknown";

    //GST
    public static double SGST = 0.00;
    public static double CGST = 0.00;

    /**
     * Ends with a space, so appending the last four digits gives a value such as "XXXX XXXX XXXX
     * 1234".
     */
    public static String CARD_MASK = "XXXX XXXX XXXX ";

    /**
     * An HTML character reference rather than a literal character; currencySymbol() passes it
     * through Html.fromHtml to get the displayable text.
     */
    public static String CURRENCY_SYMBOL_CODE = "&#8377;";

    //Activity Request Code and Permission
    public static int CAMERA_ACCESS_PERMISSIONS_REQUEST = 99;
    public static int NOTIFICATION_PERMISSIONS_REQUEST = 98;
    public static int GPS_ACCESS_PERMISSIONS_REQUEST = 100;

    public static int LOCATION_PERMISSIONS_REQUEST = 101;  //Location Permission to get Current Location
    public static int LOCATION_REQUEST_CODE = 102;
    public static int MAP_FILTER_REQUEST_CODE = 103;
    public static int RATING_REVIEW_REQUEST_CODE = 104;
    public static int QR_SCANNER_REQUEST_CODE = 105;
    public static int PAY_WITH_GOOGLE_REQUEST_CODE = 106;

    //RFID Charging Connector Type
    public static String IEC_62196_T1 = "IEC_62196_T1";
    public static String IEC_62196_T1_COMBO = "IEC_62196_T1_COMBO";
    public static String IEC_62196_T2 = "IEC_62196_T2";
    public static String IEC_62196_T2_COMBO = "IEC_62196_T2_COMBO";
    public static String IEC_62196_T3C = "IEC_62196_T3C";
    public static String IEC_62196_T3A = "IEC_62196_T3A";
    public static String IEC_60309_2_single_16 = "IEC_60309_2_single_16";
    public static String IEC_60309_2_three_16 = "IEC_60309_2_three_16";
    public static String IEC_60309_2_three_32 = "IEC_60309_2_three_32";
    public static String IEC_60309_2_three_64 = "IEC_60309_2_three_64";
    public static String TESLA_R = "TESLA_R";
    public static String TESLA_S = "TESLA_S";

    //Charger Power Types
    public static String DOMESTIC_A = "DOMESTIC_A";
    public static String DOMESTIC_B = "DOMESTIC_B";
    public static String DOMESTIC_C = "DOMESTIC_C";
    public static String DOMESTIC_D = "DOMESTIC_D";
    public static String DOMESTIC_E = "DOMESTIC_E";
    public static String DOMESTIC_F = "DOMESTIC_F";
    public static String DOMESTIC_G = "DOMESTIC_G";
    public static String DOMESTIC_H = "DOMESTIC_H";
    public static String DOMESTIC_I = "DOMESTIC_I";
    public static String DOMESTIC_J = "DOMESTIC_J";
    public static String DOMESTIC_K = "DOMESTIC_K";
    public static String DOMESTIC_L = "DOMESTIC_L";
    //Notification Token
    public static String DEVICE_TOKEN = "";

    public static String INVALID_PHONE_NUMBER = "Invalid PhoneNumber";

    /**
     * Current epoch time in milliseconds, as a decimal string.
     */
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Joins the millisecond digits and the id digits, then parses the result as a long; millis
     * 1000 and id 7 give "10007", which is 10007. With today's 13-digit millis an id of up to six
     * digits fits, but a seven-digit id exceeds Long.MAX_VALUE and a negative id puts a minus sign
     * mid-string; in both cases Long.valueOf throws NumberFormatException.
     */
    public static long timestamp(int id) {
        return Long.valueOf(timestamp() + String.valueOf(id));
    }

    /**
     * From API level 24 (N) onward the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used;
     * older devices fall back to the single-argument form, which the newer one replaces.
     */
    public static Spanned currencySymbol(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(CURRENCY_SYMBOL_CODE, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(CURRENCY_SYMBOL_CODE);
        }
    }

    /**
     * Same version switch as above, applied to a reference given by the caller instead of
     * CURRENCY_SYMBOL_CODE.
     */
    public static Spanned currencySymbol(String symbolCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(symbolCode, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(symbolCode);
        }
    }

}
