/*
 * Builds and posts the app's user-visible notifications. It also defines the action names that
 * messages are matched against, always case-insensitively. sendNotification turns an action, a
 * body and an optional JSON refId into localized text. It decodes HTML entities in that text and
 * posts a standard notification. sendChargingSessionNotification fills two RemoteViews layouts
 * with session details. Both methods attach a PendingIntent that opens FullscreenActivity with
 * action, userId and refId extras. Both post on the high-importance channel "CHANNEL_ID_MESSAGE"
 * under a time-derived id.
 */
package com.nortetix.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.nortetix.FullscreenActivity;
import com.nortetix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifications {

    /**
     * These fields are neither final nor constant, so they can be reassigned at run time, and
     * every equalsIgnoreCase match would then use the new value.
     */
    public static String RFID_ACTIVATED = "RFID Activated";
    public static String LOW_BALANCE = "Low Balance";
    public static String CHARGING_SESSION = "Charging Session";
    public static String TRANSACTION = "Transaction";
    public static String NOTIFY_ME = "Notify Me";
    public static String RESERVATION = "Reservation";
    public static String STATION_STATUS = "Station Status";
    public static String CHARGING_IN_PROGRESS = "Charging In Progress";
    public static String USER_ACCOUNT_DELETED = "User Account Deleted";
    public static String USER_ACCOUNT_UPDATED = "User Account Updated";

    /**
     * Create and show a simple notification containing the received FCM message.
     * Nothing is shown when the refId payload cannot be parsed.
     *
     * @param messageBody FCM message body received.
     */
    public static void sendNotification(Context context, String action, String messageBody, int userId, String refId) {
        // isValid turns false only in the NOTIFY_ME, RESERVATION and TRANSACTION branches, when
        // refId is not JSON or lacks a key that getString needs. In that case nothing is posted.
        Boolean isValid = true;
        String message = messageBody;

        // RFID_ACTIVATED ignores messageBody and always shows the localized string. LOW_BALANCE
        // and any unmatched action keep messageBody unchanged.
        if (action.equalsIgnoreCase(RFID_ACTIVATED)) {
            message = context.getString(R.string.rfid_activated_successfully);
        } else if (action.equalsIgnoreCase(LOW_BALANCE)) {
            message = messageBody;
        } else if (action.equalsIgnoreCase(NOTIFY_ME)) {
            try {
                JSONObject jsonObject = new JSONObject(refId);
                message = String.format(context.getString(R.string.station_s_is_available_now), jsonObject.getString("referNo"));
            } catch (JSONException e) {
                isValid = false;
            }
        } else if (action.equalsIgnoreCase(RESERVATION)) {
            try {
                JSONObject jsonObject = new JSONObject(refId);
                message = String.format(context.getString(R.string.station_s_is_reserved_for_you), jsonObject.getString("referNo"));
            } catch (JSONException e) {
                isValid = false;
            }
        } else if (action.equalsIgnoreCase(TRANSACTION)) {
            try {
                JSONObject jsonObject = new JSONObject(refId);
                // Only a "behaviour" of "credit" (any case) counts as a credit. Every other value,
                // including a typo, is shown as a debit.
                if (jsonObject.getString("behaviour").equalsIgnoreCase("credit")) {
                    // The amount is shown as the configured currency symbol followed by
                    // Utils.currencyFormat of the "amount" string.
                    message = String.format(context.getString(R.string.s_credited_to_your_wallet), AppConfig.currencySymbol() + Utils.currencyFormat(jsonObject.getString("amount")));
                } else {
                    message = String.format(context.getString(R.string.s_debited_from_your_wallet), AppConfig.currencySymbol() + Utils.currencyFormat(jsonObject.getString("amount")));
                }
            } catch (JSONException e) {
                isValid = false;
            }
        } else if (action.equalsIgnoreCase(CHARGING_SESSION)) {
            // Server English texts are swapped for localized strings only when the body contains
            // these exact sentences. Any other wording is shown as sent.
            if (message.contains("No energy is being consumed, either car is fully charged or charging session might be interrupted."))
                message = context.getString(R.string.notification_no_energy_is_being_consumed);
            else if (message.contains("Charging Activity update: Hello, this is to notify you that your car has been charging for 3+ hours.")) {
                message = context.getString(R.string.notification_3_hrs_update);
            }
        }
        // Each listed entity in the text is replaced by what AppConfig.currencySymbol returns for
        // it. This happens before HTML decoding, so a replacement that is itself an entity is
        // still decoded.
        message = message.replace("&#36;", AppConfig.currencySymbol("&#36;"));
        message = message.replace("C&#36;", AppConfig.currencySymbol("C&#36;"));
        message = message.replace("&#x20B9;", AppConfig.currencySymbol("&#x20B9;"));
        message = message.replace("&#8353;", AppConfig.currencySymbol("&#8353;"));
        message = message.replace("&#128;", AppConfig.currencySymbol("&#128;"));

        if (isValid) {
            // Decoded twice so that entities inside the HTML text are resolved as well
            Spanned text;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Example: "&amp;#36;" becomes "&#36;" after the first pass and "$" after the
                // second.
                text = Html.fromHtml(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                text = Html.fromHtml(Html.fromHtml(message).toString());
            }

            Intent intent = new Intent(context, FullscreenActivity.class);
            intent.putExtra("action", action);
            intent.putExtra("userId", userId);
            intent.putExtra("refId", refId);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing FullscreenActivity and removes activities
            // above it in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A request code taken from the current millisecond keeps the PendingIntents of
            // different notifications apart. Without it, FLAG_UPDATE_CURRENT would overwrite the
            // extras of an earlier notification with the same intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, "CHANNEL_ID_MESSAGE")
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setSmallIcon(R.drawable.ic_stat_ic_notification)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(text)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created on every call from Android O onward. Creating a channel
                // whose id already exists does not change its importance.
                NotificationChannel channel = new NotificationChannel("CHANNEL_ID_MESSAGE", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmssSSS");
                // The id is the time of day as HHmmssSSS. For example, 13:45:07.123 gives
                // 134507123, and a leading zero is dropped when parsed. The largest value is
                // 235959999, which fits in an int. Notifications posted in the same millisecond
                // share an id, so the later one replaces the earlier.
                notificationManager.notify(Integer.valueOf(dateFormat.format(Calendar.getInstance().getTime())), notificationBuilder.build());
            } catch (Exception e) {

            }
        }
    }


    /**
     * The caller passes the session id as refId and the station's referNo as stationId. Both are
     * used only as the click intent's refId and as the displayed station text.
     */
    public static void sendChargingSessionNotification(Context context, String action, int userId, String refId, String greetings, String stationId, String connectorName, String duration, String energyDelivered, Double finalCost, String currencySymbol) {
        // Only the three known greeting codes are localized. Any other greeting is displayed as
        // received after HTML decoding.
        if (greetings.equalsIgnoreCase("Remote")) {
            greetings = context.getString(R.string.notification_remote);
        } else if (greetings.equalsIgnoreCase("TimeExpired")) {
            greetings = context.getString(R.string.notification_time_expired);
        } else if (greetings.equalsIgnoreCase("EVDisconnected")) {
            greetings = context.getString(R.string.notification_EV_disconnected);
        }

        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.layout_session_notification_collapsed);
        notificationLayout.setTextViewText(R.id.textViewGreetings, Utils.fromHtml(greetings));
        RemoteViews notificationLayoutExpanded = new RemoteViews(context.getPackageName(), R.layout.layout_session_notification);
        notificationLayoutExpanded.setTextViewText(R.id.textViewGreetings, Utils.fromHtml(greetings));
        notificationLayoutExpanded.setTextViewText(R.id.textViewStationId, ": " + stationId);
        notificationLayoutExpanded.setTextViewText(R.id.textViewPortId, ": " + connectorName);
        notificationLayoutExpanded.setTextViewText(R.id.textViewEnergyDelivered, ": " + energyDelivered);
        // The currency symbol is HTML-decoded separately because it may arrive as an entity.
        // finalCost is then formatted by Utils.currencyFormat.
        notificationLayoutExpanded.setTextViewText(R.id.textViewFinalCost, ": " + Utils.fromHtml(currencySymbol) + Utils.currencyFormat(finalCost));
        notificationLayoutExpanded.setTextViewText(R.id.textViewDuration, ": " + duration);

        // The app logo inside the layouts is shown only from Android N up to, but not including,
        // Android S. On other versions it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationLayout.setViewVisibility(R.id.imageViewAppLogo, View.GONE);
            notificationLayoutExpanded.setViewVisibility(R.id.imageViewAppLogo, View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationLayout.setViewVisibility(R.id.imageViewAppLogo, View.VISIBLE);
            notificationLayoutExpanded.setViewVisibility(R.id.imageViewAppLogo, View.VISIBLE);
        } else {
            notificationLayout.setViewVisibility(R.id.imageViewAppLogo, View.GONE);
            notificationLayoutExpanded.setViewVisibility(R.id.imageViewAppLogo, View.GONE);
        }

        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("userId", userId);
        intent.putExtra("refId", refId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CHANNEL_ID_MESSAGE")
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setCustomContentView(notificationLayout)
                .setCustomBigContentView(notificationLayoutExpanded)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID_MESSAGE", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmssSSS");
            // The id is built from the time of day in the same way as in sendNotification. If
            // building or posting fails, the empty catch drops the notification silently.
            notificationManager.notify(Integer.valueOf(dateFormat.format(Calendar.getInstance().getTime())), notificationBuilder.build());
        } catch (Exception e) {

        }
    }
}
