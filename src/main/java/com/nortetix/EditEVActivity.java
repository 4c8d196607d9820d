/*
 * Shows a form for editing one electric vehicle that arrives as JSON in the launching intent, and
 * sends the edited values to the server. onCreate parses the vehicle, fills the year list and
 * prefills the fields. The update button then validates the form and calls editEV, which posts an
 * EVRequest and maps the reply to a toast, an alert or a snackbar. A broadcast whose action is
 * this class's name closes the screen, and onResume closes it whenever User.session() reports no
 * session.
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
import com.nortetix.Class.EV;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditEVActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private Spinner spinnerYear, spinnerConnectorType, spinnerVehicleType;
    private EditText editTextMake, editTextModel;
    private Button buttonUpdate;

    /**
     * Vehicle being edited, parsed once in onCreate; only its evId goes into the request, since
     * every other sent value is read from the form.
     */
    private EV ev;

    /**
     * Authenticated API client, created in onCreate before any click can reach editEV.
     */
    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_ev);

        try
        {
            // A missing extras bundle or JSON that Gson cannot parse throws here, and the screen
            // closes before any view is bound or the receiver is registered.
            ev = new Gson().fromJson(getIntent().getExtras().getString("ev"), EV.class);
        }
        catch (Exception exception)
        {
            onBackPressed();
            return;
        }
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        spinnerYear = findViewById(R.id.spinnerYear);
        spinnerConnectorType = findViewById(R.id.spinnerConnectorType);
        spinnerVehicleType = findViewById(R.id.spinnerVehicleType);
        editTextMake = findViewById(R.id.editTextMake);
        editTextModel = findViewById(R.id.editTextModel);
        buttonUpdate = findViewById(R.id.buttonUpdate);


        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Years from the current one down to 2005, after a placeholder entry
        ArrayList<String> listYear = new ArrayList<>();
        // Index 0 is the placeholder, which is why the update check treats position 0 as no year
        // chosen; with a current year of Y, the entries after it run from Y down to 2005, that is
        // Y minus 2004 years.
        listYear.add(getString(R.string.select_year));
        for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= 2005 ; i--) {
            listYear.add(String.valueOf(i));
        }
        String[] years = listYear.toArray(new String[listYear.size()]);
        ArrayAdapter<String> dataAdapterYears = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years);
        dataAdapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(dataAdapterYears);

        // These adapters are used here only to find where the stored connector type and vehicle
        // type sit within the connector_types and vehicle_types arrays.
        ArrayAdapter<String> dataAdapterConnectorTypes = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.connector_types));
        ArrayAdapter<String> dataAdapterVehicleTypes = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.vehicle_types));

        editTextMake.setText(ev.make);
        editTextModel.setText(ev.model);
        // getPosition matches by string equality, so the stored year, connector type and vehicle
        // type must equal an entry exactly to be preselected.
        spinnerYear.setSelection(dataAdapterYears.getPosition(ev.year));
        spinnerConnectorType.setSelection(dataAdapterConnectorTypes.getPosition(ev.connectorType));
        spinnerVehicleType.setSelection(dataAdapterVehicleTypes.getPosition(ev.vehicleType));

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(EditEVActivity.this);

                // Checks run in form order and only the first failing one is reported; position 0
                // of each spinner is its placeholder.
                if(spinnerYear.getSelectedItemPosition() == 0)
                    Alert.snackbarOk(v,getString(R.string.select_year_));
                else if(editTextMake.getText().toString().length() == 0)
                    Alert.snackbarOk(v,getString(R.string.enter_vehicle_make));
                else if(editTextModel.getText().toString().length() == 0)
                    Alert.snackbarOk(v,getString(R.string.enter_vehicle_model));
                else if(spinnerConnectorType.getSelectedItemPosition() == 0)
                    Alert.snackbarOk(v,getString(R.string.select_connector_type));
                else if(spinnerVehicleType.getSelectedItemPosition() == 0)
                    Alert.snackbarOk(v,getString(R.string.select_vehicle_type));
                else
                    editEV(EditEVActivity.this);
            }
        });

        // Registered as not exported, so only broadcasts from within this app, with the class name
        // as their action, reach it; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(EditEVActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EditEVActivity.class.getName()))
                finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Both the system back action and the toolbar back button end here, closing the form
        // without sending anything.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so the form closes if the session ended while another screen
        // was in front.
        if(!User.session())
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, as happens when onCreate
        // returned early on a bad vehicle extra; the exception is swallowed.
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (Exception exception){}
    }

    private void editEV(Context context)
    {
        // When offline, no request is made and a snackbar anchored to the update button says so.
        if (Utils.isOnline(context))
        {
            Alert.showProgress(context);
            EVRequest evRequest = new EVRequest();
            evRequest.vehicleId = ev.evId;
            // Year and vehicle type are sent as their displayed text, while the connector type
            // label is converted by Utils.connectorTypeCode before sending.
            evRequest.year = spinnerYear.getSelectedItem().toString();
            evRequest.make = editTextMake.getText().toString();
            evRequest.model = editTextModel.getText().toString();
            evRequest.connectorType = Utils.connectorTypeCode(context, spinnerConnectorType.getSelectedItem().toString());
            evRequest.vehicleType = spinnerVehicleType.getSelectedItem().toString();
            apiService.editEV(evRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // Every callback path hides the progress dialog shown before enqueue.
                    Alert.hideProgress();
                    if(response.isSuccessful())
                    {
                        Utils.printResponseTime(response);
                        // An HTTP success can still carry an error in the body: status 200
                        // confirms and closes, a body status of 401 ends the session, and any
                        // other status is matched case-insensitively by message to a specific
                        // alert, falling back to a generic one.
                        if(response.body().getStatus() == 200)
                        {
                            Toast.makeText(context, getString(R.string.ev_updated_successfully), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else if(response.body().getStatus() == 401)
                        {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }
                        else if(response.body().getMessage().equalsIgnoreCase(ResponseMessage.RECORD_NOT_FOUND))
                            Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                        else if(response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_PARAM_MAKE))
                            Alert.alertOkButton(context, null, getString(R.string.invalid_make));
                        else if(response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_PARAM_MODEL))
                            Alert.alertOkButton(context, null, getString(R.string.invalid_model));
                        else
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                    }
                    else if(response.code() == 401)
                    {
                        // An HTTP-level 401 is handled like a body status of 401: the stored user
                        // is cleared and the alert finishes the activity.
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    }
                    else
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Calls that got no response end here and are reported through a snackbar on
                    // the update button rather than a dialog.
                    Alert.snackbarOk(buttonUpdate,getString(R.string.server_failed));
                }
            });
        }
        else
            Alert.snackbarOk(buttonUpdate,getString(R.string.no_internet_connection));
    }
}
