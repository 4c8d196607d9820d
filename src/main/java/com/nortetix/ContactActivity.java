/*
 * Shows a contact form that sends a subject, optional vehicle make and model, a message and a
 * copy-to-self flag to the server, together with the signed-in user's stored email. The submit
 * button checks the form first and only then calls contactUs, which posts the payload through an
 * authenticated Retrofit client and turns the HTTP code and the body's own status into dialogs or
 * snackbars. Tapping the support-number text opens the dialer, or copies the number if no dialer
 * can be started. The screen closes when the session is gone on resume, or when a non-exported
 * broadcast whose action is this class's full name arrives.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.ContactUsRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactActivity extends AppCompatActivity {
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;

    private Spinner spinnerSubject;
    private EditText editTextMake, editTextModel, editTextMessage;
    private CheckBox checkBoxCopy;
    private Button buttonSubmit;

    private TextView textViewCustomerSupport;


    private ApiInterface apiService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);


        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);

        spinnerSubject = findViewById(R.id.spinnerSubject);
        editTextMake = findViewById(R.id.editTextMake);
        editTextModel = findViewById(R.id.editTextModel);
        editTextMessage = findViewById(R.id.editTextMessage);
        checkBoxCopy = findViewById(R.id.checkBoxCopy);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        textViewCustomerSupport = findViewById(R.id.textViewCustomerSupport);


        // Pushes the custom action bar down by the status bar's height; the cast assumes the bar's
        // parent is a ConstraintLayout, or it throws ClassCastException.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);


        // Built once here and reused by every contactUs call.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);


        // Together with the raw input type below, this makes the keyboard show a Done key instead
        // of a newline key; setRawInputType changes only what the keyboard is told, not how the
        // view lays out its text.
        editTextMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextMessage.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Fills the format string's placeholder with the support number, so the number shown is
        // the same one dialed or copied below.
        textViewCustomerSupport.setText(String.format(getString(R.string.contact_our_support_center_at), getString(R.string.customer_support_number)));

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        textViewCustomerSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed; if no app can handle it, startActivity throws and the
                    // catch copies the number instead.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + getString(R.string.customer_support_number)));
                    startActivity(dialIntent);
                } catch (Exception e) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("tel", getString(R.string.customer_support_number));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), getString(R.string.number_copied), Toast.LENGTH_SHORT).show();
                }
            }
        });



        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(ContactActivity.this);
                // Position 0 is taken as "no subject chosen", so the spinner's first entry is
                // never sent. Checks run in order and stop at the first failure; the message
                // length counts every character without trimming, so a 9-character message is
                // rejected and a 10-character one passes. Make and model are not checked and may
                // be sent empty.
                if(spinnerSubject.getSelectedItemPosition() == 0) {
                    Alert.snackbarOk(view, getString(R.string.select_subject));
                } else if (editTextMessage.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_message));
                } else if (editTextMessage.getText().toString().length() < 10) {
                    Alert.snackbarOk(view, getString(R.string.message_should_be_min_n_digits));
                } else {
                    contactUs(ContactActivity.this);
                }

            }
        });

        // Any of the app's own broadcasts with this action closes the screen;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(ContactActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }




    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back after the session ended elsewhere closes the
        // screen.
        if (!User.session()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // that exception is caught and ignored here.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ContactActivity.class.getName())) {
                finish();
            }
        }
    };


    // Call contact us API
    private void contactUs(final Context context) {
        // When offline, no progress dialog is shown and no request is made; only a snackbar
        // anchored on the submit button appears.
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            ContactUsRequest payload = new ContactUsRequest();
            payload.email = User.email;
            // Sends the spinner item's display text, not its position.
            payload.subject = spinnerSubject.getSelectedItem().toString();
            payload.vehicleMake = editTextMake.getText().toString();
            payload.vehicleModel = editTextModel.getText().toString();
            payload.message = editTextMessage.getText().toString();
            payload.sendCopyToUser = checkBoxCopy.isChecked();


            Call<StatusResponse> call = apiService.contactUs(payload);

            // The request runs in the background; on Android, Retrofit delivers these callbacks on
            // the main thread, so views and dialogs can be used directly.
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // Hidden first in both callbacks so the progress dialog never outlives the
                    // request.
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The body carries its own status besides the HTTP code: an HTTP 200
                        // response whose body status is 401 is handled as an expired session, just
                        // like an HTTP 401.
                        if (response.body().getStatus() == 200) {
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.mail_sent_successfully));
                        } else if (response.body().getStatus() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.EMAIL_NOT_EXIST)) {
                            /* Email not exist */
                            Alert.alertOkButton(context, null, getString(R.string.email_not_found));
                        } else {
                            /* Something went wrong */
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }

                    } else {
                        // An HTTP-level 401 also clears the stored user before the session-expired
                        // dialog is shown; every other non-2xx code gets the generic server-failed
                        // alert.
                        if (response.code() == 401) {
                            /* Session expired or invalid tokin */
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            /* Server maintenance */
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }

                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // Reached on network errors or when the response cannot be read; shown as a
                    // snackbar rather than a dialog.
                    Alert.hideProgress();
                    /* Server maintenance;*/
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }
    }
}
