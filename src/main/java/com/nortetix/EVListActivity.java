/*
 * Lists the signed-in account's vehicles, fetched from the server, and offers a button that opens
 * AddEVActivity. Each resume calls loadPage, which switches the screen between three states: a
 * progress bar, an error panel (image, title, description and retry button), and the RecyclerView.
 * evList is the one list shared with EVAdapter: loadPage clears and refills that same instance and
 * then notifies the adapter, so the list must not be replaced by a new object. A non-exported
 * broadcast named after this class reloads the list when its "action" extra is DELETE and closes
 * the screen otherwise.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.EVListResponse;
import com.nortetix.Adapter.EVAdapter;
import com.nortetix.Class.EV;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EVListActivity extends AppCompatActivity {
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private ProgressBar progressBar;

    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription;
    private Button buttonTryAgain;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    private FloatingActionButton fab;


    private ApiInterface apiService;

    private ArrayList<EV> evList;
    private EVAdapter evAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evlist);


        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        progressBar = findViewById(R.id.progressBar);

        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);

        recyclerView = findViewById(R.id.recyclerView);

        fab = findViewById(R.id.fab);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Starting state before any load; onResume runs right after onCreate and calls loadPage,
        // which replaces it.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        evList = new ArrayList<>();
        // The adapter keeps this list, and loadPage changes it in place.
        evAdapter = new EVAdapter(this, evList);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(evAdapter);


        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same load as onResume, so retry repeats the full request and state
                // handling.
                loadPage(EVListActivity.this);
            }
        });


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the add screen closes, onResume runs again and reloads the list, so a newly
                // added vehicle shows up.
                startActivity(new Intent(getBaseContext(), AddEVActivity.class));
            }
        });


        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(EVListActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // With no session the screen closes; otherwise the list is fetched again on every return
        // to this screen.
        if (!User.session()) {
            finish();
        } else {
            loadPage(EVListActivity.this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EVListActivity.class.getName())) {
                try {
                    // Only an "action" extra equal to DELETE (case ignored) reloads the list. Any
                    // other value closes the screen, and so do missing extras or a missing
                    // "action" key, because the null they produce throws NullPointerException,
                    // which the catch turns into finish().
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.DELETE)) {
                        loadPage(EVListActivity.this);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        }
    };



    // Load page
    private void loadPage(final Context context) {
        // Each call shows the loading state and sends a new request; the callback later moves the
        // screen to the list or the error panel.
        if (Utils.isOnline(this)) {

            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // Made visible again here because the empty-list state hides it.
            buttonTryAgain.setVisibility(View.VISIBLE);



            Call<EVListResponse> call = apiService.evList(User.accountId, AppConfig.timestamp());
            call.enqueue(new Callback<EVListResponse>() {
                @Override
                public void onResponse(Call<EVListResponse> call, Response<EVListResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        EV item;
                        // Cleared before the list is rebuilt, so a reload replaces the entries
                        // instead of adding to them.
                        evList.clear();
                        if (response.body().getStatus() == 200) {
                            ArrayList<EVListResponse.Item> items = response.body().getItems();
                            for (int i = 0; i < items.size(); i++) {
                                item = new EV();
                                item.evId = items.get(i).getId();
                                // Null text fields become empty strings so the connector lookup
                                // below and the adapter always get non-null values; evId is copied
                                // unchanged.
                                item.year = items.get(i).getYear() == null ? "" : items.get(i).getYear();
                                item.make = items.get(i).getMake() == null ? "" : items.get(i).getMake();
                                item.model = items.get(i).getModel() == null ? "" : items.get(i).getModel();
                                item.connectorType = items.get(i).getConnectorType() == null ? "" : items.get(i).getConnectorType();
                                item.vehicleType = items.get(i).getVehicleType() == null ? "" : items.get(i).getVehicleType();

                                /* Convert connector type code to string */
                                item.connectorType = Utils.connectorType(context, item.connectorType);

                                evList.add(item);
                            }
                            // Notifies the adapter once after the whole list is rebuilt, not once
                            // for each item.
                            evAdapter.notifyDataSetChanged();

                            // A 200 status with zero items is shown as "record not found" with the
                            // retry button hidden; the other error states keep it visible.
                            if (evList.size() > 0) {
                                /* Display list */
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                /* Item not found */
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_ev_list_info));

                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                            /* Account not exist */
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                        } else {
                            /* Something went wrong */
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // A 401 from the HTTP layer clears the stored user and shows the
                        // session-expired alert; every other non-2xx code gets the server-failed
                        // panel.
                        if (response.code() == 401) {
                            /* Session expired or invalid tokin */
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            /* Server maintenance */
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    }
                }

                // Reached on network errors or when the response cannot be read; the throwable's
                // own message becomes the description text.
                @Override
                public void onFailure(Call<EVListResponse> call, Throwable t) {
                    /* Server maintenance;*/
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    textViewErrorDescription.setText(t.getMessage());

                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        } else {

            // Offline: the panel shows the network error with retry visible, and no request is
            // sent.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            buttonTryAgain.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


}
