/*
 * Shows a form for registering an electric vehicle: a year spinner built at runtime, make and
 * model text fields, and connector-type and vehicle-type spinners. After a submit passes
 * validation, the values go into an EVRequest and are sent through the authenticated Retrofit API.
 * The reply either closes the screen with a toast, clears the session on a 401, or shows an error
 * for the make, the model, or the request in general. Like the other screens, it closes on a
 * broadcast whose action is this class's name, or when it resumes with no session.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.EVRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddEVActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;

    private ImageButton imageButtonBack;

    private Spinner spinnerYear, spinnerConnectorType, spinnerVehicleType;

    private EditText editTextMake, editTextModel;

    private Button buttonSubmit;

    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ev);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);

        imageButtonBack = findViewById(R.id.imageButtonBack);

        spinnerYear = findViewById(R.id.spinnerYear);
        spinnerConnectorType = findViewById(R.id.spinnerConnectorType);
        spinnerVehicleType = findViewById(R.id.spinnerVehicleType);

        editTextMake = findViewById(R.id.editTextMake);
        editTextModel = findViewById(R.id.editTextModel);

        buttonSubmit = findViewById(R.id.buttonSubmit);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Index 0 is a "select year" prompt, followed by years from the current one down to 2005.
        // In 2025 that gives the prompt plus 21 years, "2025" through "2005".
        ArrayList<String> yearsList = new ArrayList<String>();
        yearsList.add(getString(R.string.select_year));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int currentYear = year; currentYear >= 2005; currentYear--) {
            yearsList.add(String.valueOf(currentYear));
        }
        String yearsArray[] = yearsList.toArray(new String[yearsList.size()]);
        ArrayAdapter<String> yearsSpinnerAdapter = new ArrayAdapter<String>(
                AddEVActivity.this, android.R.layout.simple_spinner_item, yearsArray);
        yearsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(yearsSpinnerAdapter);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(AddEVActivity.this);

                // Position 0 in each spinner counts as no selection, so the year prompt, and the
                // first entry of the connector and vehicle spinners, can never be submitted. The
                // first failing check is the only one reported.
                if (spinnerYear.getSelectedItemPosition() == 0) {
                    Alert.snackbarOk(view, getString(R.string.select_year_));
                } else if (editTextMake.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_vehicle_make));
                } else if (editTextModel.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_vehicle_model));
                } else if (spinnerConnectorType.getSelectedItemPosition() == 0) {
                    Alert.snackbarOk(view, getString(R.string.select_connector_type));
                } else if (spinnerVehicleType.getSelectedItemPosition() == 0) {
                    Alert.snackbarOk(view, getString(R.string.select_vehicle_type));
                } else {
                    addEV(AddEVActivity.this);
                }
            }
        });

        // Not exported, and matched on this class's name, so only in-app broadcasts with that
        // action can close the screen; onDestroy removes it again.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(AddEVActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly with finish() and does not call super.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so the form closes if the session ended while it was in the
        // background.
        if (User.session() == false) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against the IllegalArgumentException that unregisterReceiver throws when the
        // receiver is not registered.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Broadcast Receiver
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AddEVActivity.class.getName())) {
                finish();
            }
        }
    };

    private void addEV(final Context context) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            EVRequest request = new EVRequest();
            // The year and vehicle type are sent as the text shown in the spinner. The connector
            // label is converted to a code by Utils.connectorTypeCode first.
            request.year = spinnerYear.getSelectedItem().toString();
            request.make = editTextMake.getText().toString();
            request.model = editTextModel.getText().toString();
            request.connectorType = Utils.connectorTypeCode(context, spinnerConnectorType.getSelectedItem().toString());
            request.vehicleType = spinnerVehicleType.getSelectedItem().toString();

            Call<StatusResponse> serverCall = apiService.addEV(request);
            // On Android, Retrofit delivers these callbacks on the main thread, so the toast and
            // dialogs are shown directly without runOnUiThread.
            serverCall.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();

                    // The status is checked at two levels. After a 2xx HTTP reply, the status
                    // field in the body decides the result: 200 adds the vehicle and closes the
                    // screen, 401 ends the session, and otherwise the message is matched
                    // case-insensitively against the make and model error codes.
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            Toast.makeText(context, getString(R.string.ev_added_successfully), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (response.body().getStatus() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_PARAM_MAKE)) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_make));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_PARAM_MODEL)) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_model));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // A non-2xx reply: HTTP 401 clears the session and shows an alert that
                        // finishes the activity, just like a 401 in the body; any other code is
                        // reported as a server failure.
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // Network or conversion failure; the snackbar is anchored to the submit button
                    // because no clicked view is available here.
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });
        } else {
            // Offline: nothing is sent and the progress dialog is never shown.
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }
    }
}
