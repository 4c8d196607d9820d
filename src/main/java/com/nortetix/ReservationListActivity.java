/*
 * Shows the signed-in user's reservations as a vertical list that is fetched again from the server
 * on every resume. loadPage toggles three views (progress bar, error panel and list) so that one
 * of them is showing after each outcome. On success it refills the shared stationList that backs
 * the adapter and notifies the adapter. Besides onResume, loadPage is also called by the try-again
 * button and by a broadcast whose "action" extra equals AppConfig.DELETE. Any other broadcast with
 * this class name as its action closes the screen. The same receiver is registered in onCreate and
 * unregistered in onDestroy.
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
import com.nortetix.API.ReservationListResponse;
import com.nortetix.Adapter.ReservationAdapter;
import com.nortetix.Class.Station;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationListActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar, constraintLayoutError;
    private ImageButton imageButtonBack;
    private ProgressBar progressBar;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription;
    private Button buttonTryAgain;

    private ReservationAdapter reservationAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The same list object given to the adapter in onCreate is cleared and refilled in place
     * rather than replaced, and the adapter is notified after each refill.
     */
    private ArrayList<Station> stationList;

    private ApiInterface apiService;

    // Reloads the list after a deletion, otherwise closes this screen
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ReservationListActivity.class.getName())) {
                try {
                    // A broadcast with no extras, or with no "action" string, throws here and
                    // lands in the catch, so it closes the screen just like any value other than
                    // DELETE. The comparison ignores case.
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.DELETE)){
                        loadPage(ReservationListActivity.this);
                    }else {
                        finish();
                    }
                }catch (Exception e){
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_list);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);

        recyclerView = findViewById(R.id.recyclerView);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                constraintLayoutActionBar.getLayoutParams();
        // The status bar height is added as a top margin so the action bar sits below the status
        // bar.
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        // The error panel shows the layout's default content until onResume, which runs after
        // onCreate, calls loadPage.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        stationList = new ArrayList<>();
        reservationAdapter = new ReservationAdapter(this, stationList);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(reservationAdapter);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPage(ReservationListActivity.this);
            }
        });

        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(ReservationListActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()){
            finish();
        }else {
            // Reloading on each resume refreshes the list when the user comes back from another
            // screen.
            loadPage(ReservationListActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {}
    }

    private void loadPage(final Context context) {
        // The online check uses the activity itself, while the callbacks use the passed context
        // for dialogs.
        if (Utils.isOnline(this)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // The try-again button is made visible again here because the empty-list outcome hides
            // it.
            buttonTryAgain.setVisibility(View.VISIBLE);

            apiService.reservationList(User.userId,
                    AppConfig.ORG_ID,
                    AppConfig.timestamp()).enqueue(new Callback<ReservationListResponse>() {
                @Override
                public void onResponse(Call<ReservationListResponse> call, Response<ReservationListResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The list is emptied on any HTTP-successful response, before the body
                        // status is checked.
                        stationList.clear();
                        if (response.body().getStatus() == 200) {
                            ArrayList<ReservationListResponse.Item> items = response.body().getItems();
                            // Each item becomes one Station. The reservation fields come from the
                            // item itself, and the id, reference number, name and address come
                            // from its nested station object.
                            for (int i=0; i<items.size(); i++) {
                                Station station = new Station();
                                station.reservationId = items.get(i).getReservationId();
                                station.reservationIdTag = items.get(i).getIdTag();
                                station.reservationEndTime =items.get(i).getEndTime();
                                station.reservedPortId = items.get(i).getPortId();
                                station.reservedPortName = items.get(i).getPortName();
                                station.stationId = items.get(i).getStation().getStationId();
                                station.referNo = items.get(i).getStation().getReferNo();
                                station.stationName = items.get(i).getStation().getStationName();
                                station.stationAddress = items.get(i).getStation().getAddress();
                                stationList.add(station);
                            }

                            reservationAdapter.notifyDataSetChanged();
                            // An empty result shows a "not found" panel with no try-again button.
                            // The list can still be reloaded through onResume or a delete
                            // broadcast.
                            if (stationList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_reservation_list_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);

                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else  if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)){
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null,
                                    getString(R.string.account_not_exist));

                        }else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }else {
                        // An HTTP 401 is treated as an expired session: the stored user is cleared
                        // and a dialog ends the activity. Other error codes show the
                        // server-failure panel with its retry button.
                        if (response.code() == 401){
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReservationListResponse> call, Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // The panel shows the throwable's own message as its description, in place of
                    // the fixed info text used for other errors.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        } else {
            // When offline, no request is made and the network-error panel is shown with the retry
            // button left as it was.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
