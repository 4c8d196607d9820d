/*
 * Static helpers that build Android dialogs and a snackbar. Most helpers build a new modal
 * AlertDialog on each call. Two progress overlays instead share the one static progressDialog
 * field: each show method dismisses the tracked dialog before it stores a new one. Several OK
 * handlers broadcast an Intent whose action is the fully qualified name of an activity class,
 * either the caller's own class or a named one; any receiver registered for that action then
 * reacts. alertWithReportIssue leads into needHelpAlert, which offers a phone call, a chat or
 * cancel.
 */
package com.nortetix.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetix.Class.User;
import com.nortetix.GuestActivity;
import com.nortetix.GuestPortActivity;
import com.nortetix.GuestStationInfoActivity;
import com.nortetix.MainActivity;
import com.nortetix.PreLoginActivity;
import com.nortetix.R;
import com.nortetix.RequestRFIDActivity;
import com.google.android.material.snackbar.Snackbar;

public class Alert {
    /**
     * Holds the last progress overlay shown by either showProgress or showConnectingProgress, so
     * only one is tracked at a time, and either hide method closes whichever is current.
     */
    public static AlertDialog progressDialog;

    /**
     * Not cancelable, so OK is the only way out; it closes this dialog and then opens
     * needHelpAlert. Any exception while building or showing the dialog, such as a
     * BadTokenException for a finished activity, is swallowed and nothing appears.
     */
    public static void alertWithReportIssue(final Context context, String titleText, String messageText) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if (titleText != null) {
                alert.setTitle(titleText);
            }
            alert.setCancelable(false)
                    .setMessage(messageText)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            needHelpAlert(context);
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Same guarded construction as alertWithReportIssue, but OK only dismisses the dialog.
     */
    public static void alertOkButton(final Context context, String titleText, String messageText) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if (titleText != null) {
                alert.setTitle(titleText);
            }
            alert.setCancelable(false)
                    .setMessage(messageText)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Has no try/catch, unlike the two helpers above, so a failure to show the dialog reaches the
     * caller. On OK the broadcast action is the runtime class name of context; with an activity as
     * context, that is the activity's own fully qualified class name.
     */
    public static void alertOkButtonWithFinishActivity(final Context context, String titleText, String messageText) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        if (titleText != null) {
            alert.setTitle(titleText);
        }
        alert.setCancelable(false)
                .setMessage(messageText)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        context.sendBroadcast(new Intent(context.getClass().getName()));
                    }
                }).show();
    }

    /**
     * User.clear() runs before the broadcast, so a receiver reacting to it sees the user data
     * already cleared.
     */
    public static void alertOkButtonWithLogout(final Context context, String titleText, String messageText) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        if (titleText != null) {
            alert.setTitle(titleText);
        }
        alert.setCancelable(false)
                .setMessage(messageText)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        User.clear();
                        context.sendBroadcast(new Intent(context.getClass().getName()));
                    }
                }).show();
    }

    /**
     * Inflates the custom layout with no parent and shows orderId in it. On OK it broadcasts to
     * the caller's class and to RequestRFIDActivity; when the caller is RequestRFIDActivity
     * itself, the same action is sent twice.
     */
    public static void alertRFIDRequestSuccess(final Context context, String orderId) {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View orderSuccessDialogLayout = layoutInflaterAndroid.inflate(R.layout.layout_rfid_order_dialog, null, false);

        TextView textViewOrderId = orderSuccessDialogLayout.findViewById(R.id.textViewOrderId);
        textViewOrderId.setText(orderId);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false).setView(orderSuccessDialogLayout)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        context.sendBroadcast(new Intent(context.getClass().getName()));
                        context.sendBroadcast(new Intent(RequestRFIDActivity.class.getName()));
                    }
                }).show();
    }

    /**
     * OK broadcasts to the caller and to the three guest activities in turn; Cancel only closes
     * the dialog and sends nothing.
     */
    public static void alertGuestToLogin(final Context context, String messageText) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        alert.setCancelable(false)
                .setMessage(messageText)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        context.sendBroadcast(new Intent(context.getClass().getName()));
                        context.sendBroadcast(new Intent(GuestPortActivity.class.getName()));
                        context.sendBroadcast(new Intent(GuestStationInfoActivity.class.getName()));
                        context.sendBroadcast(new Intent(GuestActivity.class.getName()));
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();

    }

    /**
     * Has no cancel path, so the dialog can be left only by opening the store page. If no app
     * handles the market: URI, startActivity throws, the catch swallows it and the two CLOSE_APP
     * broadcasts after it are skipped.
     */
    public static void alertForceToUpdateApp(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        alert.setCancelable(false)
                .setMessage(String.format(context.getString(R.string.new_version_of_s_available_on_store), context.getString(R.string.app_name)))
                .setPositiveButton(context.getString(R.string.update_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        try {
                            // Each broadcast carries the extra "action" set to CLOSE_APP so that
                            // receivers can tell this request from the plain class-name broadcasts
                            // sent elsewhere.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                            context.startActivity(intent);

                            context.sendBroadcast(new Intent(MainActivity.class.getName()).putExtra("action", AppConfig.CLOSE_APP));
                            context.sendBroadcast(new Intent(PreLoginActivity.class.getName()).putExtra("action", AppConfig.CLOSE_APP));
                        } catch (Exception e) {
                        }
                    }
                }).show();
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar visible until OK is pressed.
     */
    public static void snackbarOk(View view, String message) {
        final Snackbar snackBar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackBar.dismiss();
            }
        }).show();
    }

    public static void showProgress(Context context) {
        // Dismissing first means a second call cannot leave an earlier overlay on screen with no
        // field still pointing to it.
        hideProgress();
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View progressDialogLayout = inflater.inflate(R.layout.layout_progress_dialog, null);
            progressDialog = new AlertDialog.Builder(context)
                    .setView(progressDialogLayout)
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * The field is not cleared after dismiss; dismissing a dialog that is already closed has no
     * effect, so repeated calls are harmless.
     */
    public static void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the fullscreen style but stores into the same field as showProgress, so hideProgress
     * also closes this overlay.
     */
    public static void showConnectingProgress(Context context) {
        hideConnectingProgress();
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View progressDialogLayout = inflater.inflate(R.layout.layout_charger_connecting_progress, null);
            progressDialog = new AlertDialog.Builder(context, R.style.FullscreenAlertDialogStyle)
                    .setView(progressDialogLayout)
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
        }
    }

    public static void hideConnectingProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a plain Dialog from a layout with three buttons, and each button closes it after its
     * own action.
     */
    public static void needHelpAlert(Context context) {
        try {
            Dialog needHelpAlertDialog = new Dialog(context);
            needHelpAlertDialog.setContentView(R.layout.layout_report_charger_issue);
            needHelpAlertDialog.setCancelable(false);

            Button buttonCall, buttonLiveChat, buttonCancel;

            buttonCall = needHelpAlertDialog.findViewById(R.id.buttonCall);
            buttonLiveChat = needHelpAlertDialog.findViewById(R.id.buttonLiveChat);
            buttonCancel = needHelpAlertDialog.findViewById(R.id.buttonCancel);

            //Call
            buttonCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in and needs no
                        // call permission. If no app handles it, the number is copied to the
                        // clipboard and a toast says so.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + context.getString(R.string.customer_support_number)));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("tel", context.getString(R.string.customer_support_number));
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, context.getString(R.string.number_copied), Toast.LENGTH_SHORT).show();
                    }
                    needHelpAlertDialog.dismiss();
                }
            });

            //Chat
            buttonLiveChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZenDesk.startChat(context);
                    needHelpAlertDialog.dismiss();
                }
            });

            //Cancel
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    needHelpAlertDialog.dismiss();
                }
            });

            needHelpAlertDialog.show();
            // The width is set after show(), so it applies to the window that is already on screen
            // and fills the screen width.
            needHelpAlertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
        }
    }
}
