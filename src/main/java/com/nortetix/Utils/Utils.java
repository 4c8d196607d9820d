/*
 * Static helpers for a charging app's screens: number, currency and date formatting, mapping
 * charger port statuses and connector type codes to localized strings, icons and colors, input
 * validation, system bar sizes, and two network jobs. Most methods are lookups over their
 * arguments and app resources, and the state they share lives in AppConfig static fields.
 * checkConnectivity writes an estimated network type and speed into AppConfig, then an
 * asynchronous download either replaces the speed with a measured one or falls back to the
 * estimate. getConfig copies server settings into AppConfig before broadcasting CONFIG_UPDATED,
 * and both it and reportChargerIssue do nothing when isOnline finds no connection.
 */
package com.nortetix.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.text.HtmlCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.ChargerIssueRequest;
import com.nortetix.API.ConfigResponse;
import com.nortetix.API.StatusResponse;
import com.nortetix.AddMoneyActivity;
import com.nortetix.Class.User;
import com.nortetix.R;
import com.nortetix.RequestRFIDActivity;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

/**
 * Holds no fields and only static methods, so nothing here is kept between calls. Every piece of
 * lasting state a method touches is in AppConfig or User.
 */
public class Utils {

    /**
     * Returns true as soon as any network from getAllNetworkInfo is in the CONNECTED state. A
     * missing connectivity service, a null array or any exception all give false, so callers treat
     * an error the same as being offline.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
                if (netInfo != null)
                    for (NetworkInfo ni : netInfo) {
                        if (ni.getState() == (NetworkInfo.State.CONNECTED))
                            return true;
                    }
            }
        } catch (Exception ex){}

        return false;
    }

    /**
     * The window token comes from the focused view, so nothing is hidden when the activity has no
     * focused view. The call does not require the keyboard to be showing.
     */
    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Parses with Double.valueOf, so a null or non-numeric string throws instead of returning
     * text. The pattern has no fraction digits or grouping, and DecimalFormat rounds half to even
     * by default: "12.5" gives "12" and "13.5" gives "14". US symbols keep the digits and minus
     * sign the same on every device locale.
     */
    public static String numberFormat(String amount) {
        DecimalFormat formatter = new DecimalFormat("#####0", new DecimalFormatSymbols(Locale.US));
        return  formatter.format(Double.valueOf(amount));
    }

    /**
     * Same whole-number pattern as the String overload, applied to a Double that is already
     * parsed; 1234.6 gives "1235".
     */
    public static String numberFormat(Double amount) {
        DecimalFormat formatter = new DecimalFormat("#####0", new DecimalFormatSymbols(Locale.US));
        return  formatter.format(amount);
    }

    /**
     * Produces the same output as numberFormat(Double): whole numbers with no grouping, so 99.99
     * shows as "100" in an amount field.
     */
    public static String inputAmountFormat(Double amount) {
        DecimalFormat formatter = new DecimalFormat("#####0", new DecimalFormatSymbols(Locale.US));
        return  formatter.format(amount);
    }

    /**
     * Groups thousands with commas and always shows two decimals, so "1234.5" becomes "1,234.50"
     * and "0.4" becomes "0.40". Parsing happens first, so bad input throws before any formatting.
     */
    public static String currencyFormat(String amount) {
        DecimalFormat formatter = new DecimalFormat("###,##0.00", new DecimalFormatSymbols(Locale.US));
        return  formatter.format(Double.valueOf(amount));
    }

    /**
     * Double version of the grouped two-decimal currency pattern: 1000000.0 gives "1,000,000.00".
     */
    public static String currencyFormat(Double amount) {
        DecimalFormat formatter = new DecimalFormat("###,##0.00", new DecimalFormatSymbols(Locale.US));
        return  formatter.format(amount);
    }

    /**
     * Two fixed decimals and no grouping, so 12345.678 gives "12345.68" and 3 gives "3.00".
     */
    public static String kWhFormat(Double amount) {
        DecimalFormat formatter = new DecimalFormat("#####0.00", new DecimalFormatSymbols(Locale.US));
        return  formatter.format(amount);
    }

    /**
     * Always exactly one decimal, rounding half to even: 4 gives "4.0", and 4.25, which is exact
     * in binary, gives "4.2".
     */
    public static String ratingFormat(Double rating) {
        DecimalFormat formatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        return  formatter.format(rating);
    }

    /**
     * Like currencyFormat but with no thousands separators, so 1234.5 gives "1234.50". The result
     * can be parsed back as a plain number.
     */
    public static String currencyFormatForPayment(Double amount) {
        DecimalFormat formatter = new DecimalFormat("#####0.00", new DecimalFormatSymbols(Locale.US));
        return  formatter.format(amount);
    }

    /**
     * Parses the string and keeps two decimals with no grouping, so "3.14159" gives "3.14". Null
     * or non-numeric text throws.
     */
    public static String distance(String distance) {
        DecimalFormat formatter = new DecimalFormat("########0.00", new DecimalFormatSymbols(Locale.US));
        return  formatter.format(Double.valueOf(distance));
    }

    /**
     * Two fixed decimals with no grouping and no percent sign added, so 12.345 gives "12.35" and 7
     * gives "7.00".
     */
    public static String percentage(Double amount) {
        DecimalFormat formatter = new DecimalFormat("#####0.00", new DecimalFormatSymbols(Locale.US));
        return  formatter.format(amount);
    }

    //This method is used to convert minutes into hours minutes and seconds
    public static String hHMMSS(Double minute) {
        // Minutes become milliseconds and are truncated to an int. For example, 90.5 minutes gives
        // 5,430,000 ms, which formats as "01:30:30 (HH:MM:SS)".
        Double value = minute*60*1000;
        int millis=value.intValue();
        Date date = new Date(millis);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        // The Date is a count of milliseconds from the epoch, so formatting in GMT keeps the
        // device offset from being added to the duration. Because HH is hour of day, inputs of
        // 1440 minutes or more keep only the part past whole days, so 1500 minutes shows 01:00:00.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = timeFormat.format(date);
        return time+" (HH:MM:SS)";
    }

    /**
     * Both arguments must be non-null for the symbol path; otherwise the app-wide
     * AppConfig.currencySymbol() is returned. An empty symbol is replaced by the entity string for
     * the code, and the text is rendered through Html so entities become display characters.
     */
    public static Spanned currencySymbol(String code, String symbol) {
        if (code != null && symbol != null) {
            if (symbol.length() == 0)
                symbol = currencySymbol(code);

            // FROM_HTML_MODE_LEGACY only exists from API 24, so older releases use the
            // one-argument form, which behaves the same way for a bare symbol.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return Html.fromHtml(symbol, Html.FROM_HTML_MODE_LEGACY);
            else
                return Html.fromHtml(symbol);
        }
        return AppConfig.currencySymbol();
    }

    /**
     * Picks HtmlCompat with legacy mode on API 24 and up and the one-argument platform call below
     * that. Both return a Spanned that is ready to set on a TextView.
     */
    public static Spanned fromHtml(String string) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY);
        }
        else {
            return Html.fromHtml(string);
        }
    }

    /**
     * Maps four currency codes, ignoring case, to HTML entity strings, or to a literal character
     * for CRC. These are meant to be passed to Html.fromHtml. Any other code comes back unchanged,
     * so the code text itself serves as the symbol, and null is returned as null.
     */
    public static String currencySymbol(String code) {
        if (code != null) {
            if (code.equalsIgnoreCase("USD"))
                code = "&#36;";
            else if (code.equalsIgnoreCase("INR"))
                code = "&#x20B9;";
            else if(code.equalsIgnoreCase("CRC"))
                code = "₡";
            else if(code.equalsIgnoreCase("EUR"))
                code = "&#128;";
        }
        return code;
    }

    /**
     * An empty or null string fails before the platform email pattern is tried, so the matcher
     * never receives null.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) &&
                Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Three checks run in order and each can only keep or lower the result. First the platform
     * PHONE pattern, then a digits-only test, then a minimum length. For example, "+12345678901"
     * passes the pattern but fails on its plus sign, while "12345678901" passes all three.
     */
    public static boolean isValidPhone(String phone) {
        Boolean status = true;
        if (!TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches()) {
            status = true;
        } else {
            status = false;
        }
        try {
            // Double.valueOf is used only as a digits test. Text it cannot parse, such as "123 456
            // 7890" or "(123)4567890", becomes false, and the character list rejects forms it does
            // accept, such as signs or "1234567890.0".
            Double value = Double.valueOf(phone);
            if (phone.contains("+") ||
                    phone.contains("-") ||
                    phone.contains("/") ||
                    phone.contains("*") ||
                    phone.contains("%") ||
                    phone.contains(".")) {
                status = false;
            }
        }catch (Exception ex) {
            status = false;
        }
        // The length is counted on the raw string, so at least 10 characters are needed:
        // "123456789" fails even though it is all digits.
        if (phone.length() < 10) {
            status = false;
        }

        return status;
    }

    //This method is used to get the status bar height dynamically
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Resources resources = context.getResources();
            // Reads the platform's own dimension by name. If it is absent, the height is estimated
            // as 24dp from Android M onward or 25dp before, rounded up. At density 2.75 that is 66
            // px on M and 69 px (68.75 rounded up) before. Any exception returns a fixed 72
            // pixels.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result =  resources.getDimensionPixelSize(resourceId);
            } else {
                float density = resources.getDisplayMetrics().density;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    result = (int) Math.ceil(24 * density);
                } else {
                    result = (int) Math.ceil(25 * density);
                }
            }
        } catch (Exception ex) {
            result = 72;
        }
        return result;
    }

    //This method is used to get the bottom navigation bar height dynamically
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        try {
            Resources resources = context.getResources();
            // Returns 0 when the platform dimension is missing or the lookup throws, so callers
            // get no extra padding rather than an error.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result =  resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception ex) {}
        return result;
    }

    //This method is used to show track port on map
    public static void openGoogleMap(Context context, String latitude, String longitude) {
        // Builds a maps directions URL with the destination as "latitude,longitude". The strings
        // are concatenated without escaping, so they should already be plain decimal numbers.
        String uri = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The intent is started directly, with no chooser and no check for a handler. When no app
        // can view the URL, the platform's ActivityNotFoundException reaches the caller.
        context.startActivity(intent);
    }

    public static int convertDpToPixel(float dp) {
        // Uses the system Resources, not the app's, and scales by densityDpi/160 before rounding.
        // For example, 16dp at 420 dpi is 16 × 2.625 = 42 px.
        return Math.round(dp*(Resources.getSystem().getDisplayMetrics().densityDpi/ 160.0F));
    }

    public static String localDateToUTCDateTime(String dateTime, String outputDateFormat, Boolean endOfDay) {
        // The input is parsed in the device time zone using the app's local pattern. It is then
        // reformatted in AppConfig.SERVER_TIME_ZONE with the caller's pattern.
        SimpleDateFormat localFormat = new SimpleDateFormat(AppConfig.DATE_FORMAT_LOCAL);
        localFormat.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat utcFormat = new SimpleDateFormat(outputDateFormat);
        utcFormat.setTimeZone(TimeZone.getTimeZone(AppConfig.SERVER_TIME_ZONE));

        try {
            Date gmt = localFormat.parse(dateTime);
            // On a ParseException the original string is kept and the stack trace is printed, so
            // the caller still gets a string with the time suffix added.
            dateTime = utcFormat.format(gmt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The fixed time is added after the zone conversion, so it is never shifted.
        // outputDateFormat therefore has to be a date-only pattern, or the string would end up
        // with two times. true selects the last second of the day and false selects one second
        // past midnight.
        if (endOfDay) {
            dateTime = dateTime + " 23:59:59";
        }
        else {
            dateTime = dateTime + " 00:00:01";
        }
        return dateTime;
    }

    /**
     * Same local-to-server conversion as localDateToUTCDateTime but with no time appended.
     * Unparseable input is returned exactly as given.
     */
    public static String localDateTimeToUTCDateTime(String dateTime, String outputDateFormat) {
        SimpleDateFormat localFormat = new SimpleDateFormat(AppConfig.DATE_FORMAT_LOCAL);
        localFormat.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat utcFormat = new SimpleDateFormat(outputDateFormat);
        utcFormat.setTimeZone(TimeZone.getTimeZone(AppConfig.SERVER_TIME_ZONE));

        try {
            Date gmt = localFormat.parse(dateTime);
            dateTime = utcFormat.format(gmt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    public static String localDate(String utcDateTime){
        // Sets the JVM default locale to English for the whole process, not just this call. Every
        // later formatter that uses the default locale sees the change, and it also makes the zone
        // display name below English.
        Locale.setDefault(new Locale("en"));
        SimpleDateFormat utcFormat = new SimpleDateFormat(AppConfig.DATE_FORMAT_UTC);
        utcFormat.setTimeZone(TimeZone.getTimeZone(AppConfig.SERVER_TIME_ZONE));
        SimpleDateFormat outputFormat = new SimpleDateFormat(AppConfig.OUTPUT_DATE_FORMAT);
        outputFormat.setTimeZone(TimeZone.getDefault());
        try {
            // The server string is read in SERVER_TIME_ZONE with DATE_FORMAT_UTC and printed in
            // the device zone with OUTPUT_DATE_FORMAT. If parsing fails, the raw input is kept.
            Date gmt = utcFormat.parse(utcDateTime);
            utcDateTime = outputFormat.format(gmt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The zone label is the long display name with lowercase letters and spaces removed. For
        // example, "India Standard Time" becomes "IST". The label is added even when parsing
        // failed.
        return utcDateTime+" ("+TimeZone.getDefault().getDisplayName().replaceAll("([a-z])","").replace(" ", "")+")";
    }

    public static String localDateTime(String utcDateTime){
        // Same flow as localDate, including the process-wide locale change, but the output uses
        // OUTPUT_DATE_TIME_FORMAT so the time is kept. The result gets the same capital-letter
        // zone suffix.
        Locale.setDefault(new Locale("en"));
        SimpleDateFormat utcFormat = new SimpleDateFormat(AppConfig.DATE_FORMAT_UTC);
        utcFormat.setTimeZone(TimeZone.getTimeZone(AppConfig.SERVER_TIME_ZONE));
        SimpleDateFormat outputFormat = new SimpleDateFormat(AppConfig.OUTPUT_DATE_TIME_FORMAT);
        outputFormat.setTimeZone(TimeZone.getDefault());
        try {
            Date gmt = utcFormat.parse(utcDateTime);
            utcDateTime = outputFormat.format(gmt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return utcDateTime+" ("+TimeZone.getDefault().getDisplayName().replaceAll("([a-z])","").replace(" ", "")+")";
    }

    public static String portStatus(Context context, String status) {
        // Starts from the unavailable label, so any status not listed here shows as unavailable. A
        // null status throws on the first equalsIgnoreCase.
        String name = context.getString(R.string.unavailable);
        if (status.equalsIgnoreCase(AppConfig.AVAILABLE)) {
            name = context.getString(R.string.available);
        }
        else if (status.equalsIgnoreCase(AppConfig.PLANNED)  || status.equalsIgnoreCase(AppConfig.PREPARING)) {
            name = context.getString(R.string.preparing);
        }
        else if (status.equalsIgnoreCase(AppConfig.CHARGING)) {
            // The only difference from portStatusForChargingSession: here a charging port reads as
            // in use.
            name = context.getString(R.string.inuse);
        }
        else if (status.equalsIgnoreCase(AppConfig.REMOVED)  || status.equalsIgnoreCase(AppConfig.FINISHING)) {
            name = context.getString(R.string.finishing);
        }
        else if (status.equalsIgnoreCase(AppConfig.RESERVED)) {
            name = context.getString(R.string.reserved);
        }
        else if (status.equalsIgnoreCase(AppConfig.BLOCKED)) {
            name = context.getString(R.string.fault);
        }
        else if (status.equalsIgnoreCase(AppConfig.INOPERATIVE)) {
            name = context.getString(R.string.unavailable);
        }
        else if (status.equalsIgnoreCase(AppConfig.UNAVAILABLE)) {
            name = context.getString(R.string.unavailable);
        }
        else if (status.equalsIgnoreCase(AppConfig.COMPLETED)) {
            name = context.getString(R.string.completed);
        }
        else if (status.equalsIgnoreCase(AppConfig.OUT_OF_ORDER)) {
            name = context.getString(R.string.unavailable);
        }
        return name;
    }

    /**
     * Uses the same status table as portStatus except that CHARGING maps to the charging label.
     * Unknown statuses still fall back to unavailable, and null throws.
     */
    public static String portStatusForChargingSession(Context context, String status) {
        String name = context.getString(R.string.unavailable);
        if (status.equalsIgnoreCase(AppConfig.AVAILABLE)) {
            name = context.getString(R.string.available);
        }
        else if (status.equalsIgnoreCase(AppConfig.PLANNED)  || status.equalsIgnoreCase(AppConfig.PREPARING)) {
            name = context.getString(R.string.preparing);
        }
        else if (status.equalsIgnoreCase(AppConfig.CHARGING)) {
            name = context.getString(R.string.charging);
        }
        else if (status.equalsIgnoreCase(AppConfig.REMOVED)  || status.equalsIgnoreCase(AppConfig.FINISHING)) {
            name = context.getString(R.string.finishing);
        }
        else if (status.equalsIgnoreCase(AppConfig.RESERVED)) {
            name = context.getString(R.string.reserved);
        }
        else if (status.equalsIgnoreCase(AppConfig.BLOCKED)) {
            name = context.getString(R.string.fault);
        }
        else if (status.equalsIgnoreCase(AppConfig.INOPERATIVE)) {
            name = context.getString(R.string.unavailable);
        }
        else if (status.equalsIgnoreCase(AppConfig.UNAVAILABLE)) {
            name = context.getString(R.string.unavailable);
        }
        else if (status.equalsIgnoreCase(AppConfig.COMPLETED)) {
            name = context.getString(R.string.completed);
        }
        else if (status.equalsIgnoreCase(AppConfig.OUT_OF_ORDER)) {
            name = context.getString(R.string.unavailable);
        }
        return name;
    }

    /**
     * Chooses the port background drawable by status, ignoring case. OUT_OF_ORDER, INOPERATIVE,
     * UNAVAILABLE and any unrecognized status all share the out-of-order drawable. A null status
     * throws.
     */
    public static Drawable portBackgroundColor(Context context, String status) {
        Drawable drawableBackground = null;
        if (status.equalsIgnoreCase(AppConfig.AVAILABLE)) {
            drawableBackground = ContextCompat.getDrawable(context, R.drawable.connector_bg_available);
        }
        else if (status.equalsIgnoreCase(AppConfig.PLANNED)  || status.equalsIgnoreCase(AppConfig.PREPARING)) {
            drawableBackground = ContextCompat.getDrawable(context, R.drawable.connector_bg_planned);
        }
        else if (status.equalsIgnoreCase(AppConfig.CHARGING)) {
            drawableBackground = ContextCompat.getDrawable(context, R.drawable.connector_bg_charging);
        }
        else if (status.equalsIgnoreCase(AppConfig.REMOVED)  || status.equalsIgnoreCase(AppConfig.FINISHING)) {
            drawableBackground = ContextCompat.getDrawable(context, R.drawable.connector_bg_removed);
        }
        else if (status.equalsIgnoreCase(AppConfig.RESERVED)) {
            drawableBackground = ContextCompat.getDrawable(context, R.drawable.connector_bg_reserved);
        }
        else if (status.equalsIgnoreCase(AppConfig.BLOCKED)) {
            drawableBackground = ContextCompat.getDrawable(context, R.drawable.connector_bg_blocked);
        }
        else if (status.equalsIgnoreCase(AppConfig.OUT_OF_ORDER)) {
            drawableBackground = ContextCompat.getDrawable(context, R.drawable.connector_bg_out_of_order);
        }
        else if (status.equalsIgnoreCase(AppConfig.INOPERATIVE)) {
            drawableBackground = ContextCompat.getDrawable(context, R.drawable.connector_bg_out_of_order);
        }
        else if (status.equalsIgnoreCase(AppConfig.UNAVAILABLE)) {
            drawableBackground = ContextCompat.getDrawable(context, R.drawable.connector_bg_out_of_order);
        }
        else {
            drawableBackground = ContextCompat.getDrawable(context, R.drawable.connector_bg_out_of_order);
        }
        return drawableBackground;
    }

    public static int portTextColor(Context context, String status) {
        // The starting value is always replaced, because the chain ends in an else. The method
        // therefore returns a resolved color int from ContextCompat.getColor, ready for
        // setTextColor.
        int textColor = R.color.colorInoperative;
        if (status.equalsIgnoreCase(AppConfig.AVAILABLE)) {
            // Status groups match portBackgroundColor: the three out-of-service statuses and
            // anything unrecognized all get colorInoperative.
            textColor = ContextCompat.getColor(context, R.color.colorAvailable);
        }
        else if (status.equalsIgnoreCase(AppConfig.PLANNED)  || status.equalsIgnoreCase(AppConfig.PREPARING)) {
            textColor = ContextCompat.getColor(context, R.color.colorPlanned);
        }
        else if (status.equalsIgnoreCase(AppConfig.CHARGING)) {
            textColor = ContextCompat.getColor(context, R.color.colorCharging);
        }
        else if (status.equalsIgnoreCase(AppConfig.REMOVED)  || status.equalsIgnoreCase(AppConfig.FINISHING)) {
            textColor = ContextCompat.getColor(context, R.color.colorRemoved);
        }
        else if (status.equalsIgnoreCase(AppConfig.RESERVED)) {
            textColor = ContextCompat.getColor(context, R.color.colorReserved);
        }
        else if (status.equalsIgnoreCase(AppConfig.BLOCKED)) {
            textColor = ContextCompat.getColor(context, R.color.colorBlocked);
        }
        else if (status.equalsIgnoreCase(AppConfig.OUT_OF_ORDER)) {
            textColor = ContextCompat.getColor(context, R.color.colorInoperative);
        }
        else if (status.equalsIgnoreCase(AppConfig.INOPERATIVE)) {
            textColor = ContextCompat.getColor(context, R.color.colorInoperative);
        }
        else if (status.equalsIgnoreCase(AppConfig.UNAVAILABLE)) {
            textColor = ContextCompat.getColor(context, R.color.colorInoperative);
        }
        else {
            textColor = ContextCompat.getColor(context, R.color.colorInoperative);
        }
        return textColor;
    }

    public static int connectorTypeResource(String type, String level) {
        int icon = R.drawable.connector_domestic_a;
        // GBT is the only type that depends on level. Only "AC", ignoring case, gets the AC icon,
        // while a null or any other level gets the DC icon. type itself must not be null.
        if (type.equalsIgnoreCase(AppConfig.GBT)) {
            if (level != null && level.equalsIgnoreCase("AC"))
                icon = R.drawable.connector_gbt_ac;
            else
                icon = R.drawable.connector_gbt_dc;
        }
        else if (type.equalsIgnoreCase(AppConfig.TYPE2)) {
            icon = R.drawable.connector_type2;
        }
        else if (type.equalsIgnoreCase(AppConfig.CCS1)) {
            icon = R.drawable.connector_ccs1;
        }
        else if (type.equalsIgnoreCase(AppConfig.CCS2_COMBO)) {
            icon = R.drawable.connector_combo_ccs2;
        }
        else if (type.equalsIgnoreCase(AppConfig.CHADEMO)) {
            icon = R.drawable.connector_chademo;
        }
        else if (type.equalsIgnoreCase(AppConfig.TESLA)) {
            icon = R.drawable.connector_tesla;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_A)) {
            icon = R.drawable.connector_domestic_a;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_B)) {
            icon = R.drawable.connector_domestic_b;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_C)) {
            icon = R.drawable.connector_domestic_c;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_D)) {
            icon = R.drawable.connector_domestic_d;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_E)) {
            icon = R.drawable.connector_domestic_e;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_F)) {
            icon = R.drawable.connector_domestic_f;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_G)) {
            icon = R.drawable.connector_domestic_g;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_H)) {
            icon = R.drawable.connector_domestic_h;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_I)) {
            icon = R.drawable.connector_domestic_i;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_J)) {
            icon = R.drawable.connector_domestic_j;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_K)) {
            icon = R.drawable.connector_domestic_k;
        }
        else if (type.equalsIgnoreCase(AppConfig.DOMESTIC_L)) {
            icon = R.drawable.connector_domestic_l;
        }

        else if (type.equalsIgnoreCase(AppConfig.IEC_60309_2_single_16)) {
            icon = R.drawable.connector_iec_60309_2_single_16;
        }
        else if (type.equalsIgnoreCase(AppConfig.IEC_60309_2_three_16)) {
            icon = R.drawable.connector_iec_60309_2_three_16;
        }
        else if (type.equalsIgnoreCase(AppConfig.IEC_60309_2_three_32)) {
            icon = R.drawable.connector_iec_60309_2_three_32;
        }
        else if (type.equalsIgnoreCase(AppConfig.IEC_60309_2_three_64)) {
            icon = R.drawable.connector_iec_60309_2_three_64;
        }
        else if (type.equalsIgnoreCase(AppConfig.IEC_62196_T1)) {
            // IEC_62196_T1 and every unmatched type share the saej711 icon. Codes that
            // connectorType knows but this chain does not, such as IEC_62196_T3A, IEC_62196_T3C
            // and TESLA_R, also get it. The starting domestic icon is always overwritten.
            icon = R.drawable.connector_saej711;
        }
        else if (type.equalsIgnoreCase(AppConfig.IEC_62196_T1_COMBO)) {
            icon = R.drawable.connector_iec_62196_t1_combo;
        }
        else if (type.equalsIgnoreCase(AppConfig.IEC_62196_T2)) {
            icon = R.drawable.connector_iec_62196_t2;
        }
        else if (type.equalsIgnoreCase(AppConfig.IEC_62196_T2_COMBO)) {
            icon = R.drawable.connector_iec_62196_t2_combo;
        }
        else if (type.equalsIgnoreCase(AppConfig.TESLA_S)) {
            icon = R.drawable.connector_tesla_s;
        }
        else {
            icon = R.drawable.connector_saej711;
        }
        return icon;
    }

    public static String connectorType(Context context, String key) {
        // Turns a connector code into its localized label. Unknown codes get the IEC_62196_T1
        // label, and a null key throws.
        String connectorType = context.getString(R.string.IEC_62196_T1);
        if (key.equalsIgnoreCase(AppConfig.GBT)) {
            connectorType = context.getString(R.string.gbt);
        }
        else if (key.equalsIgnoreCase(AppConfig.TYPE2)) {
            connectorType = context.getString(R.string.type2);
        }
        else if (key.equalsIgnoreCase(AppConfig.CCS1)) {
            connectorType = context.getString(R.string.ccs1);
        }
        else if (key.equalsIgnoreCase(AppConfig.CCS2_COMBO)) {
            connectorType = context.getString(R.string.ccs2_combo);
        }
        else if (key.equalsIgnoreCase(AppConfig.CHADEMO)) {
            connectorType = context.getString(R.string.chademo);
        }
        else if (key.equalsIgnoreCase(AppConfig.TESLA)) {
            connectorType = context.getString(R.string.tesla);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_A)) {
            connectorType = context.getString(R.string.DOMESTIC_A);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_B)) {
            connectorType = context.getString(R.string.DOMESTIC_B);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_C)) {
            connectorType = context.getString(R.string.DOMESTIC_C);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_D)) {
            connectorType = context.getString(R.string.DOMESTIC_D);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_E)) {
            connectorType = context.getString(R.string.DOMESTIC_E);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_F)) {
            connectorType = context.getString(R.string.DOMESTIC_F);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_G)) {
            connectorType = context.getString(R.string.DOMESTIC_G);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_H)) {
            connectorType = context.getString(R.string.DOMESTIC_H);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_I)) {
            connectorType = context.getString(R.string.DOMESTIC_I);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_J)) {
            connectorType = context.getString(R.string.DOMESTIC_J);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_K)) {
            connectorType = context.getString(R.string.DOMESTIC_K);
        }
        else if (key.equalsIgnoreCase(AppConfig.DOMESTIC_L)) {
            connectorType = context.getString(R.string.DOMESTIC_L);
        }

        else if (key.equalsIgnoreCase(AppConfig.IEC_60309_2_single_16)) {
            connectorType = context.getString(R.string.IEC_60309_2_single_16);
        }
        else if (key.equalsIgnoreCase(AppConfig.IEC_60309_2_three_16)) {
            connectorType = context.getString(R.string.IEC_60309_2_three_16);
        }
        else if (key.equalsIgnoreCase(AppConfig.IEC_60309_2_three_32)) {
            connectorType = context.getString(R.string.IEC_60309_2_three_32);
        }
        else if (key.equalsIgnoreCase(AppConfig.IEC_60309_2_three_64)) {
            connectorType = context.getString(R.string.IEC_60309_2_three_64);
        }
        else if (key.equalsIgnoreCase(AppConfig.IEC_62196_T1)) {
            connectorType = context.getString(R.string.IEC_62196_T1);
        }
        else if (key.equalsIgnoreCase(AppConfig.IEC_62196_T1_COMBO)) {
            connectorType = context.getString(R.string.IEC_62196_T1_COMBO);
        }
        else if (key.equalsIgnoreCase(AppConfig.IEC_62196_T2)) {
            connectorType = context.getString(R.string.IEC_62196_T2);
        }
        else if (key.equalsIgnoreCase(AppConfig.IEC_62196_T2_COMBO)) {
            connectorType = context.getString(R.string.IEC_62196_T2_COMBO);
        }
        else if (key.equalsIgnoreCase(AppConfig.IEC_62196_T3A)) {
            connectorType = context.getString(R.string.IEC_62196_T3A);
        }
        else if (key.equalsIgnoreCase(AppConfig.IEC_62196_T3C)) {
            connectorType = context.getString(R.string.IEC_62196_T3C);
        }
        else if (key.equalsIgnoreCase(AppConfig.TESLA_R)) {
            connectorType = context.getString(R.string.TESLA_R);
        }
        else if (key.equalsIgnoreCase(AppConfig.TESLA_S)) {
            connectorType = context.getString(R.string.TESLA_S);
        }
        return connectorType;
    }

    public static String connectorTypeCode(Context context, String key) {
        // The reverse of connectorType: the key is compared with the localized labels, so it only
        // matches labels produced in the current app language. The first matching branch wins if
        // two labels are equal, and anything unmatched returns the IEC_62196_T1 code.
        String connectorType = AppConfig.IEC_62196_T1;
        // Each branch calls getString again. A key near the end of the chain costs many resource
        // lookups, which adds up if this is called per list row.
        if (key.equalsIgnoreCase(context.getString(R.string.gbt))) {
            connectorType = AppConfig.GBT;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.type2))) {
            connectorType = AppConfig.TYPE2;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.ccs1))) {
            connectorType = AppConfig.CCS1;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.ccs2_combo))) {
            connectorType = AppConfig.CCS2_COMBO;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.chademo))) {
            connectorType = AppConfig.CHADEMO;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.tesla))) {
            connectorType = AppConfig.TESLA;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_A))) {
            connectorType = AppConfig.DOMESTIC_A;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_B))) {
            connectorType = AppConfig.DOMESTIC_B;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_C))) {
            connectorType = AppConfig.DOMESTIC_C;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_D))) {
            connectorType = AppConfig.DOMESTIC_D;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_E))) {
            connectorType = AppConfig.DOMESTIC_E;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_F))) {
            connectorType = AppConfig.DOMESTIC_F;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_G))) {
            connectorType = AppConfig.DOMESTIC_G;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_H))) {
            connectorType = AppConfig.DOMESTIC_H;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_I))) {
            connectorType = AppConfig.DOMESTIC_I;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_J))) {
            connectorType = AppConfig.DOMESTIC_J;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_K))) {
            connectorType = AppConfig.DOMESTIC_K;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.DOMESTIC_L))) {
            connectorType = AppConfig.DOMESTIC_L;
        }

        else if (key.equalsIgnoreCase(context.getString(R.string.IEC_60309_2_single_16))) {
            connectorType = AppConfig.IEC_60309_2_single_16;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.IEC_60309_2_three_16))) {
            connectorType = AppConfig.IEC_60309_2_three_16;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.IEC_60309_2_three_32))) {
            connectorType = AppConfig.IEC_60309_2_three_32;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.IEC_60309_2_three_64))) {
            connectorType = AppConfig.IEC_60309_2_three_64;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.IEC_62196_T1))) {
            connectorType = AppConfig.IEC_62196_T1;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.IEC_62196_T1_COMBO))) {
            connectorType = AppConfig.IEC_62196_T1_COMBO;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.IEC_62196_T2))) {
            connectorType = AppConfig.IEC_62196_T2;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.IEC_62196_T2_COMBO))) {
            connectorType = AppConfig.IEC_62196_T2_COMBO;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.IEC_62196_T3A))) {
            connectorType = AppConfig.IEC_62196_T3A;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.IEC_62196_T3C))) {
            connectorType = AppConfig.IEC_62196_T3C;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.TESLA_R))) {
            connectorType = AppConfig.TESLA_R;
        }
        else if (key.equalsIgnoreCase(context.getString(R.string.TESLA_S))) {
            connectorType = AppConfig.TESLA_S;
        }
        return connectorType;
    }

    public static String connectorLevel(Context context, String level) {
        // A null level and any unrecognized value both map to the level 1 label. Only LEVEL2,
        // LEVEL3 and LEVEL4 produce other labels.
        if (level != null) {
            if (level.equalsIgnoreCase(AppConfig.LEVEL2)) {
                level = context.getString(R.string.level2);
            } else if (level.equalsIgnoreCase(AppConfig.LEVEL3)) {
                level = context.getString(R.string.level3);
            } else if (level.equalsIgnoreCase(AppConfig.LEVEL4)) {
                level = context.getString(R.string.level4);
            } else {
                level = context.getString(R.string.level1);
            }
        }
        else {
            level = context.getString(R.string.level1);
        }
        return level;
    }

    public static String connectorName(Context context, int key) {
        // The starting label is always replaced. Indexes 0, 1 and 2 become ports 1 to 3, and every
        // other int, including negatives and values above 3, becomes port 4.
        String name = context.getString(R.string.unavailable);
        if (key == 0) {
            name = context.getString(R.string.port_1);
        }
        else if (key == 1) {
            name = context.getString(R.string.port_2);
        }
        else if (key == 2) {
            name = context.getString(R.string.port_3);
        }
        else {
            name = context.getString(R.string.port_4);
        }
        return name;
    }

    public static String connectorName(Context context, String key) {
        String name = context.getString(R.string.unavailable);
        // Exact names "Port-1" to "Port-3" match, ignoring case. Any other non-null text becomes
        // port 4, while null becomes port 1, so the two fallbacks differ.
        if (key != null) {
            if (key.equalsIgnoreCase("Port-1")) {
                name = context.getString(R.string.port_1);
            } else if (key.equalsIgnoreCase("Port-2")) {
                name = context.getString(R.string.port_2);
            } else if (key.equalsIgnoreCase("Port-3")) {
                name = context.getString(R.string.port_3);
            } else {
                name = context.getString(R.string.port_4);
            }
        }
        else {
            name = context.getString(R.string.port_1);
        }
        return name;
    }

    public static Drawable statusBackground(Context context, String status) {
        // Starts from colorUnknown. UNAVAILABLE, COMPLETED and unrecognized statuses keep it,
        // unlike portTextColor, which gives them the inoperative color.
        int drawableColor = R.color.colorUnknown;
        if (status.equalsIgnoreCase(AppConfig.AVAILABLE)) {
            drawableColor = R.color.colorAvailable;
        }
        else if (status.equalsIgnoreCase(AppConfig.PLANNED)  || status.equalsIgnoreCase(AppConfig.PREPARING)) {
            drawableColor = R.color.colorPlanned;
        }
        else if (status.equalsIgnoreCase(AppConfig.CHARGING)) {
            drawableColor = R.color.colorCharging;
        }
        else if (status.equalsIgnoreCase(AppConfig.REMOVED)  || status.equalsIgnoreCase(AppConfig.FINISHING)) {
            drawableColor = R.color.colorRemoved;
        }
        else if (status.equalsIgnoreCase(AppConfig.RESERVED)) {
            drawableColor = R.color.colorReserved;
        }
        else if (status.equalsIgnoreCase(AppConfig.BLOCKED)) {
            drawableColor = R.color.colorBlocked;
        }
        else if (status.equalsIgnoreCase(AppConfig.OUT_OF_ORDER)) {
            drawableColor = R.color.colorOutOfOrder;
        }
        else if (status.equalsIgnoreCase(AppConfig.INOPERATIVE)) {
            drawableColor = R.color.colorInoperative;
        }
        Drawable background = ContextCompat.getDrawable(context, R.drawable.status_oval);
        // Loads the shared oval drawable and tints it with SRC_ATOP, so the oval's shape is kept
        // and its pixels take the chosen color.
        background.setColorFilter(ContextCompat.getColor(context, drawableColor), PorterDuff.Mode.SRC_ATOP);
        return background;
    }

    public static int cardResource(Context context, String cardName) {
        int cardIcon = R.drawable.card_default;
        // Uses case-sensitive substring tests in a fixed order, so the first match wins. "Visa
        // Debit" gets the Visa icon, and any name containing "MC" gets the Mastercard icon. A null
        // name throws, and an unmatched name keeps the default card.
        if(cardName.contains("Visa")){
            cardIcon = R.drawable.card_visa;
        }
        else if(cardName.contains("Mastercard") || cardName.contains("MC")){
            cardIcon = R.drawable.card_master_card;
        }
        else if(cardName.contains("American Express") || cardName.contains("Amex")){
            cardIcon = R.drawable.card_american_express;
        }
        else if(cardName.contains("Discover")){
            cardIcon = R.drawable.card_discover;
        }
        else if(cardName.contains("Union Pay")){
            cardIcon = R.drawable.card_union_pay;
        }
        return cardIcon;
    }

    /**
     * icon is a drawable resource id and color a color resource id. The color is resolved and
     * applied with SRC_ATOP, so transparent areas stay transparent.
     */
    public static Drawable getFilteredDrawable(Context context, int icon, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, icon);
        drawable.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static String profileImage(String userName) {
        String imgInitials = "";
        try {
            // Splits on single spaces and uses the first letters of the first two pieces. "first
            // last" gives "FL", while " Bob" gives an empty first piece and only "B".
            String[] strArray = userName.split(" ");
            String firstName = strArray[0];
            String lastName = "";
            try {
                // A one-word name has no second piece. The index error is caught, so "mononym"
                // gives just "M".
                lastName = strArray[1];
            } catch (Exception ex) {
            }

            if (firstName.length() > 0) {
                imgInitials = firstName.substring(0, 1);
            }
            if (lastName.length() > 0) {
                imgInitials = imgInitials + lastName.substring(0, 1);
            }
            imgInitials = imgInitials.toUpperCase();
            return imgInitials;
        }catch (Exception ex) {
            // Null input ends up here through the split call and gives "NA". An empty string does
            // not throw, so it returns an empty string.
            return "NA";
        }
    }

    public static void worldPayAlert(Context context, String status, Boolean resultStatus) {
        String message = context.getString(R.string.somthing_went_wrong);
        // Matches a payment processor's status phrases exactly, ignoring case, and turns them into
        // localized messages. Any other phrase keeps the generic error text. Because matching is
        // exact, "Duplicate Approved" and "Duplicate" cannot clash whatever their order.
        if(status.equalsIgnoreCase("Partial Approved")){
            message = context.getString(R.string.partial_approved);
        } else if (status.equalsIgnoreCase("DCC Requested")) {
            message = context.getString(R.string.dcc_requested);
        } else if (status.equalsIgnoreCase("Non-Financial Card")) {
            message = context.getString(R.string.non_financial_card);
        } else if (status.equalsIgnoreCase("Declined")) {
            message = context.getString(R.string.declined);
        } else if (status.equalsIgnoreCase("Expired Card")) {
            message = context.getString(R.string.expired_card);
        } else if (status.equalsIgnoreCase("Duplicate Approved")) {
            message = context.getString(R.string.duplicate_approved);
        } else if (status.equalsIgnoreCase("Duplicate")) {
            message = context.getString(R.string.duplicate);
        } else if (status.equalsIgnoreCase("Pick Up Card")) {
            message = context.getString(R.string.pick_up_card);
        } else if (status.equalsIgnoreCase("Referral / Call Issuer")) {
            message = context.getString(R.string.referral_call_issuer);
        } else if (status.equalsIgnoreCase("Balance Not Available")) {
            message = context.getString(R.string.balance_not_available);
        } else if (status.equalsIgnoreCase("Not Defined")) {
            message = context.getString(R.string.not_defined);
        } else if (status.equalsIgnoreCase("Invalid Data")) {
            message = context.getString(R.string.invalid_data);
        } else if (status.equalsIgnoreCase("Invalid Account")) {
            message = context.getString(R.string.invalid_account);
        } else if (status.equalsIgnoreCase("Invalid Request")) {
            message = context.getString(R.string.invalid_request);
        } else if (status.equalsIgnoreCase("Authorization Failed")) {
            message = context.getString(R.string.authorization_failed);
        } else if (status.equalsIgnoreCase("Not Authorized")) {
            message = context.getString(R.string.not_authorized);
        } else if (status.equalsIgnoreCase("Out of Balance")) {
            message = context.getString(R.string.out_of_balance);
        } else if (status.equalsIgnoreCase("Communication Error")) {
            message = context.getString(R.string.communication_error);
        } else if (status.equalsIgnoreCase("Host Error")) {
            message = context.getString(R.string.host_error);
        } else if (status.equalsIgnoreCase("Error")) {
            message = context.getString(R.string.error);
        } else if (status.equalsIgnoreCase("Reversal")) {
            message = context.getString(R.string.reversal_has_been_initiated);
        } else if (status.equalsIgnoreCase("Reversal Failed")) {
            message = context.getString(R.string.reversal_failed);
        } else if (status.equalsIgnoreCase("Failed")) {
            message = context.getString(R.string.failed);
        }
        // true shows the alert whose OK button also finishes the activity, and false shows a plain
        // OK alert. Either way the message chosen above is displayed.
        if (resultStatus) {
            Alert.alertOkButtonWithFinishActivity(context, null, message);
        }
        else {
            Alert.alertOkButton(context, null, message);
        }
    }

    public static boolean isGpsEnabled(Context context) {
        // Missing settings count as LOCATION_MODE_OFF. Any other mode counts as enabled, including
        // battery-saving mode, which uses network location rather than GPS.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static void printResponseTime(Response response) {
        Long responseTime = Long.valueOf(0);
        try {
            // Uses the raw OkHttp send and receive timestamps. If they cannot be read, the
            // duration stays 0.
            responseTime = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
        } catch (Exception ex){}
        // Logs only when the environment string is exactly "TESTING", so other builds skip the log
        // call.
        if (AppConfig.ENVIRONMENT.equals("TESTING"))
            Log.d("ResponseTime", response.raw().request().url()+" (" + responseTime + "ms)");
    }

    public static void printResponseTime(okhttp3.Response response) {
        // The environment check comes first, so other builds do no work. The timestamp subtraction
        // and logging share one try block, so a failure simply skips the log.
        if (AppConfig.ENVIRONMENT.equals("TESTING")) {
            try {
                Log.d("ResponseTime", response.request().url() + " (" + String.valueOf(response.receivedResponseAtMillis() - response.sentRequestAtMillis()) + "ms)");
            } catch (Exception ex){}
        }
    }

    public static void checkConnectivity(Activity activity) {
        try {
            // A missing active network makes getType throw a NullPointerException. The outer catch
            // absorbs it, so with no connection nothing is written and no test download starts.
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork =
                    connectivityManager.getActiveNetworkInfo();
            // On Wi-Fi the link speed from WifiManager is stored in Mbps. If getConnectionInfo
            // returns null, the speed and unit keep the values from an earlier call.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                AppConfig.NETWORK_TYPE = activeNetwork.getTypeName();
                WifiManager wifiManager = (WifiManager) activity.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    AppConfig.NETWORK_SPEED = wifiInfo.getLinkSpeed();
                    AppConfig.NETWORK_SPEED_UNIT = "Mbps";
                }
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The type label includes the subtype, for example "MOBILE (LTE)". Subtypes
                // missing from the table below leave NETWORK_SPEED and its unit unchanged from an
                // earlier call.
                AppConfig.NETWORK_TYPE = activeNetwork.getTypeName() + " (" + activeNetwork.getSubtypeName() + ")";
                // Estimated speed per mobile network subtype
                if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    AppConfig.NETWORK_SPEED = 10;
                    AppConfig.NETWORK_SPEED_UNIT = "Mbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                    AppConfig.NETWORK_SPEED = 10;
                    AppConfig.NETWORK_SPEED_UNIT = "Mbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    AppConfig.NETWORK_SPEED = 5;
                    AppConfig.NETWORK_SPEED_UNIT = "Mbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA) {
                    AppConfig.NETWORK_SPEED = 2;
                    AppConfig.NETWORK_SPEED_UNIT = "Mbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA) {
                    AppConfig.NETWORK_SPEED = 1;
                    AppConfig.NETWORK_SPEED_UNIT = "Mbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EHRPD) {
                    AppConfig.NETWORK_SPEED = 1;
                    AppConfig.NETWORK_SPEED_UNIT = "Mbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA) {
                    AppConfig.NETWORK_SPEED = 700;
                    AppConfig.NETWORK_SPEED_UNIT = "Kbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                    AppConfig.NETWORK_SPEED = 600;
                    AppConfig.NETWORK_SPEED_UNIT = "Kbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                    AppConfig.NETWORK_SPEED = 400;
                    AppConfig.NETWORK_SPEED_UNIT = "Kbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS) {
                    AppConfig.NETWORK_SPEED = 400;
                    AppConfig.NETWORK_SPEED_UNIT = "Kbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
                    AppConfig.NETWORK_SPEED = 100;
                    AppConfig.NETWORK_SPEED_UNIT = "Kbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT) {
                    AppConfig.NETWORK_SPEED = 50;
                    AppConfig.NETWORK_SPEED_UNIT = "Kbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                    AppConfig.NETWORK_SPEED = 50;
                    AppConfig.NETWORK_SPEED_UNIT = "Kbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN) {
                    AppConfig.NETWORK_SPEED = 25;
                    AppConfig.NETWORK_SPEED_UNIT = "Kbps";
                } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                    AppConfig.NETWORK_SPEED = 14;
                    AppConfig.NETWORK_SPEED_UNIT = "Kbps";
                }
            }
            // A new client is built on every call, and the request URL ends with
            // AppConfig.timestamp(), so each test request has a different URL.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(AppConfig.NETWORK_SPEED_TEST_URL+AppConfig.timestamp()).build();
            // The start time is taken before enqueueing, so time spent waiting in the queue and
            // opening the connection counts toward the measured speed.
            final long startTime = System.currentTimeMillis();
            // Downloads a test image to measure the actual transfer speed
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // When the download fails, the estimate written above decides whether to warn.
                    // The warning toast is posted to the main thread, and any exception while
                    // showing it is ignored.
                    e.printStackTrace();
                    // OkHttp calls back on its own thread; a toast needs the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (AppConfig.NETWORK_SPEED_UNIT.equalsIgnoreCase("Mbps")) {
                                    // Both thresholds are the same rate: 0.15 Mbps and 150 Kbps. A
                                    // unit other than these two shows no toast.
                                    if (AppConfig.NETWORK_SPEED < 0.15) {
                                            Toast.makeText(activity, activity.getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else if (AppConfig.NETWORK_SPEED_UNIT.equalsIgnoreCase("Kbps")) {
                                    if (AppConfig.NETWORK_SPEED < 150) {
                                        Toast.makeText(activity, activity.getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }catch (Exception ex){}
                        }
                    });
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            // The whole body is buffered in memory in 1024-byte chunks, and only
                            // its size is used. The stream is closed in finally even if a read
                            // throws.
                            InputStream input = response.body().byteStream();
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            try {
                                int data;
                                byte[] arr = new byte[1024];
                                while ((data = input.read(arr)) != -1) {
                                    buffer.write(arr, 0, data);
                                }
                            } finally {
                                input.close();
                            }
                            long endtime = System.currentTimeMillis();
                            // The buffered size is converted to 1024-byte kilobytes and divided by
                            // the elapsed seconds. For example, 512,000 bytes in 2000 ms is 500 ÷
                            // 2 = 250, while the same bytes in 4000 ms give 125, which triggers
                            // the warning.
                            int kilobytePerSec = (int) Math
                                    .round(buffer.size() / 1024.0 / (Math.floor(endtime - startTime) / 1000));
                            // This overwrites the estimate, and the unit becomes "Kbps" even when
                            // the estimate was in Mbps. Later readers of AppConfig then see the
                            // measured value.
                            AppConfig.NETWORK_SPEED = kilobytePerSec;
                            AppConfig.NETWORK_SPEED_UNIT = "Kbps";

                            // The boundary differs from the fallback checks: here exactly 150
                            // still shows the toast, while the estimate checks need less than 150.
                            if (kilobytePerSec <= 150) {
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Toast.makeText(activity, activity.getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                                                } catch (Exception ex){}
                                            }
                                        });
                            }
                        }catch (Exception ex){
                            // Any error while reading the body leaves NETWORK_SPEED at the
                            // estimate, because the assignment above had not run. The same
                            // threshold checks as the failure path are then applied.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (AppConfig.NETWORK_SPEED_UNIT.equalsIgnoreCase("Mbps")) {
                                            if (AppConfig.NETWORK_SPEED < 0.15) {
                                                    Toast.makeText(activity, activity.getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else if (AppConfig.NETWORK_SPEED_UNIT.equalsIgnoreCase("Kbps")) {
                                            if (AppConfig.NETWORK_SPEED < 150) {
                                                Toast.makeText(activity, activity.getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }catch (Exception ex1){}
                                }
                            });
                        }
                    }
                    // The response is closed whether or not it succeeded. For an unsuccessful
                    // response this is the only place its body is released.
                    response.close();
                }
            });
        }catch (Exception ex){
        }
    }

    //This method loads the app config and forces an update when a newer app version is available
    public static void getConfig(final Context context, final boolean progress) {
        // Forces an English default locale for the whole process before building the zone label,
        // so the label is made from English capitals, the same way localDate makes it.
        Locale.setDefault(new Locale("en"));
        String timeZone = TimeZone.getDefault().getDisplayName().replaceAll("([a-z])","").replace(" ", "");
        // When offline the method returns before the progress dialog appears, so no hide call is
        // needed.
        if (!isOnline(context))
            return;

        // The progress dialog is shown only when requested, and both callbacks hide it under the
        // same flag, so it is never left open by this call.
        if (progress)
            Alert.showProgress(context);
        // Sends the current user id, organization id, the short zone label, the platform name and
        // a timestamp. The call runs asynchronously, and Retrofit delivers its callbacks on
        // Android's main thread.
        retrofit2.Call<ConfigResponse> call = ApiClient.getClient().create(ApiInterface.class).getConfig(User.userId, AppConfig.ORG_ID, timeZone, "Android", AppConfig.timestamp());
        call.enqueue(new retrofit2.Callback<ConfigResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ConfigResponse> call, retrofit2.Response<ConfigResponse> response) {
                if (progress)
                    Alert.hideProgress();
                if (response.isSuccessful()) {
                    // Both the HTTP result and the status field in the body must succeed. A 2xx
                    // response whose body reports another status updates nothing and sends no
                    // broadcast.
                    if (response.body().getStatus() == 200) {
                        Log.d("AppVersion", response.body().getData().getAppVersion());
                        try {
                            long currentVersionCode = Long.valueOf(0);
                            try {
                                // The installed app's versionCode, not its version name, is the
                                // value compared. If the package lookup fails, the value stays 0,
                                // so any positive server version triggers the update prompt.
                                currentVersionCode = PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // A newer version is available, the user has to update the app
                            if (Long.valueOf(response.body().getData().getAppVersion()) > currentVersionCode) {
                                Alert.alertForceToUpdateApp(context);
                            }
                        }catch (Exception ex){}

                        try {
                            // Each nullable number from the server defaults to 0 when absent. One
                            // try block covers the whole group, so an exception stops the
                            // assignments after it. For example, a missing GST object leaves CGST
                            // and SGST with their old values while the earlier prices are already
                            // updated.
                            AppConfig.PAY_AS_YOU_GO_PROCESSING_FEE =
                                    response.body().getData().getPayAsYouGoProcessingFee() == null ? Double.valueOf(0) : response.body().getData().getPayAsYouGoProcessingFee().doubleValue();
                            AppConfig.PAY_AS_YOU_PREE_AUTHORIZATION_AMOUNT =
                                    response.body().getData().getPayAsYouGoPreAuthorizationAmount() == null ? Double.valueOf(0) : response.body().getData().getPayAsYouGoPreAuthorizationAmount().doubleValue();

                            AppConfig.RFID_PRICE =
                                    response.body().getData().getRfidPrice() == null ? Double.valueOf(0) : response.body().getData().getRfidPrice().doubleValue();

                            AppConfig.FOB_PRICE =
                                    response.body().getData().getFobPrice() == null ? Double.valueOf(0) : response.body().getData().getFobPrice().doubleValue();

                            AppConfig.RFID_FOB_LIMIT_PER_ORDER =
                                    response.body().getData().getRfidLimitPerOrder() == null ? 0 : response.body().getData().getRfidLimitPerOrder().intValue();

                            AppConfig.CGST =
                                    response.body().getData().getGST().getCGST() == null ? Double.valueOf(0) : response.body().getData().getGST().getCGST().doubleValue();

                            AppConfig.SGST =
                                    response.body().getData().getGST().getSGST() == null ? Double.valueOf(0) : response.body().getData().getGST().getSGST().doubleValue();
                        }catch (Exception ex){}

                        // The broadcasts use actions named after the two activity classes and
                        // carry action=CONFIG_UPDATED. They are sent after AppConfig is written,
                        // so receivers read the new values, even if the fee block stopped partway.
                        context.sendBroadcast(new Intent(AddMoneyActivity.class.getName()).putExtra("action", AppConfig.CONFIG_UPDATED));
                        context.sendBroadcast(new Intent(RequestRFIDActivity.class.getName()).putExtra("action", AppConfig.CONFIG_UPDATED));

                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ConfigResponse> call, Throwable t) {
                // A failure only closes the dialog. AppConfig keeps its previous values, and
                // nothing is retried or broadcast.
                if (progress)
                    Alert.hideProgress();
            }
        });
    }

    public static void reportChargerIssue(Context context, ChargerIssueRequest chargerIssueRequest) {
        // Offline calls are dropped without a message, and the report is not queued for later.
        if (!isOnline(context)) return;

        retrofit2.Call<StatusResponse> call = ApiClient.getClient().create(ApiInterface.class)
                .reportChargerIssue(chargerIssueRequest);

        // The report is sent without waiting for a result. A successful reply triggers no action,
        // and a failure is only logged with String.valueOf, so a null message is logged as "null".
        call.enqueue(new retrofit2.Callback<StatusResponse>() {
            @Override
            public void onResponse(retrofit2.Call<StatusResponse> call, retrofit2.Response<StatusResponse> response) {
                if (response.isSuccessful()) {
                }
            }

            @Override
            public void onFailure(retrofit2.Call<StatusResponse> call, Throwable t) {
                    Log.d("reportChargerIssue", String.valueOf(t.getMessage()));
            }
        });
    }
}
