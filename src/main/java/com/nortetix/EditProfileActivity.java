/*
 * Shows the signed-in user's name and address from the static User fields in an editable form and
 * sends changes to the server. onCreate prefills every field and wires a country picker that
 * writes the chosen country name into textViewCountry. It also sets the update button to validate
 * the form and then call updateUserDetails. That method builds a request from a copy of
 * User.address and, only after a status 200 reply, writes the new name and address back into User
 * and calls AutoRefresh.profileUpdate. A broadcast whose action is this class's name, or a lost
 * session seen in onResume, closes the screen.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.EditProfileRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.Address;
import com.nortetix.Class.User;
import com.nortetix.Class.UserInfo;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.Utils;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private EditText editTextFirstName, editTextLastName, editTextEmail, countryCodePicker, editTextPhone, editTextAddressLine1, editTextAddressLine2, editTextCity, editTextState, editTextZipCode;
    private TextView textViewCountry;
    private Button buttonUpdate;

    /**
     * Created once in onCreate and reused, so each tap on the country label shows the same dialog
     * fragment.
     */
    private CountryPicker countryPicker;

    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        editTextFirstName = findViewById(R.id.editTextFirstName);
        editTextLastName = findViewById(R.id.editTextLastName);
        editTextEmail = findViewById(R.id.editTextEmail);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        editTextPhone = findViewById(R.id.editTextPhone);
        editTextAddressLine1 = findViewById(R.id.editTextAddressLine1);
        editTextAddressLine2 = findViewById(R.id.editTextAddressLine2);
        editTextCity = findViewById(R.id.editTextCity);
        editTextState = findViewById(R.id.editTextState);
        textViewCountry = findViewById(R.id.textViewCountry);
        editTextZipCode = findViewById(R.id.editTextZipCode);
        buttonUpdate = findViewById(R.id.buttonUpdate);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // User.address must be non-null when this screen opens, since every address prefill below
        // reads through it.
        editTextFirstName.setText(User.firstName);
        editTextLastName.setText(User.lastName);
        editTextEmail.setText(User.email);
        countryCodePicker.setText(User.address.countryCode);
        editTextPhone.setText(User.address.mobile);
        editTextAddressLine1.setText(User.address.addressLine1);
        editTextAddressLine2.setText(User.address.addressLine2);
        editTextCity.setText(User.address.city);
        editTextState.setText(User.address.state);
        textViewCountry.setText(User.address.country);
        editTextZipCode.setText(User.address.zipCode);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only the country name from a selection is kept; code, dial code and flag are ignored,
        // and the picker dismisses itself from its own listener.
        countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
        countryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                textViewCountry.setText(name);
                countryPicker.dismiss();
            }
        });

        textViewCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(EditProfileActivity.this);

                // First and last name are required; the zip code may be empty, but if given it
                // needs at least five characters, so 1234 is rejected while an empty value or
                // 12345 passes.
                if(editTextFirstName.getText().toString().length() == 0)
                    Alert.snackbarOk(v,getString(R.string.enter_first_name));
                else if(editTextLastName.getText().toString().length() == 0)
                    Alert.snackbarOk(v,getString(R.string.enter_last_name));
                else if(editTextZipCode.getText().toString().length() > 0 && editTextZipCode.getText().toString().length() < 5)
                    Alert.snackbarOk(v,getString(R.string.enter_valid_zipcode));
                else
                    updateUserDetails(EditProfileActivity.this);
            }
        });

        // Registered as not exported, so only broadcasts from within this app carrying this class
        // name as action can close the screen.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(EditProfileActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EditProfileActivity.class.getName()))
                finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Back simply finishes; unsent edits are dropped.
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
        // Wrapped so that a failing unregister cannot disturb teardown; the exception is
        // discarded.
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (Exception exception){}
    }

    private void updateUserDetails(Context context)
    {
        // When offline, no request is made and a snackbar on the update button reports it.
        if (Utils.isOnline(context))
        {
            Alert.showProgress(context);

            final UserInfo userInfo = new UserInfo();
            // Converted with String.valueOf to the string form the request field holds.
            userInfo.userId = String.valueOf(User.userId);
            userInfo.firstName = editTextFirstName.getText().toString();
            userInfo.lastName = editTextLastName.getText().toString();


            // Serializing to JSON and back gives an independent Address, so form edits leave
            // User.address untouched unless the server accepts them; fields this method does not
            // overwrite, such as countryCode and mobile, keep their stored values.
            final Address address = new Gson().fromJson(new Gson().toJson(User.address), Address.class);
            address.addressLine1 = editTextAddressLine1.getText().toString();
            address.addressLine2 = editTextAddressLine2.getText().toString();
            address.city = editTextCity.getText().toString();
            address.state = editTextState.getText().toString();
            address.country = textViewCountry.getText().toString();
            address.zipCode = editTextZipCode.getText().toString();


            EditProfileRequest editProfileRequest = new EditProfileRequest();
            editProfileRequest.userInfo = userInfo;
            editProfileRequest.address = address;

            apiService.userDetails(editProfileRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if(response.isSuccessful())
                    {
                        Utils.printResponseTime(response);
                        // Only status 200 commits: User's name and address are replaced with the
                        // sent values, AutoRefresh.profileUpdate is called, and the activity
                        // closes.
                        if(response.body().getStatus() == 200)
                        {
                            User.firstName = userInfo.firstName;
                            User.lastName = userInfo.lastName;
                            User.address = address;
                            AutoRefresh.profileUpdate(context);
                            // The toast uses the application context, since this activity finishes
                            // on the next line.
                            Toast.makeText(getApplicationContext(), getString(R.string.profile_updated_successfully), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else if(response.body().getStatus() == 401)
                        {
                            // A body status of 401 clears the stored user and shows an alert that
                            // finishes the activity; any other non-200 body status gets a generic
                            // alert.
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }
                        else
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                    }
                    else if(response.code() == 401)
                    {
                        // An HTTP-level 401 is handled the same way as a body status of 401.
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    }
                    else
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // Calls that got no response end here: the progress is hidden and a snackbar
                    // on the update button reports the failure.
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonUpdate ,getString(R.string.server_failed));
                }
            });
        }
        else
            Alert.snackbarOk(buttonUpdate,getString(R.string.no_internet_connection));
    }
}
