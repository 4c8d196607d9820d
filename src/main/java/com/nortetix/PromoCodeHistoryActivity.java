/*
 * Shows the signed-in user's promo code history as a vertical list fetched from the server.
 * onCreate binds the views and attaches one adapter to promoCodeList. onResume then either closes
 * the screen when User.session() is false or calls loadPage. loadPage refills that list in place
 * from an asynchronous Retrofit call and switches between a progress bar, an error panel whose
 * image and text depend on the cause, and the list itself. A broadcast carrying this class's name
 * as its action closes the screen from elsewhere in the app.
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
import com.nortetix.API.PromoCodeHistoryResponse;
import com.nortetix.Adapter.PromoCodeAdapter;
import com.nortetix.Class.PromoCode;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoCodeHistoryActivity extends AppCompatActivity {
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;
    private RecyclerView recyclerView;

    private ApiInterface apiService;
    /**
     * Handed to promoCodeAdapter in onCreate; loadPage clears and refills this same instance and
     * then notifies the adapter, so the shown rows stay tied to it.
     */
    private ArrayList<PromoCode> promoCodeList;
    private PromoCodeAdapter promoCodeAdapter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code_history);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);

        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        recyclerView = findViewById(R.id.recyclerView);

        // Pushes the custom action bar below the status bar by giving it a top margin equal to the
        // status bar height; the cast holds only while the bar's parent is a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Starting state before any request; onResume follows onCreate and replaces it with the
        // progress state or the offline panel.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        promoCodeList = new ArrayList<>();
        promoCodeAdapter = new PromoCodeAdapter(this, promoCodeList);

        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(promoCodeAdapter);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the same request onResume makes, passing the activity as the
                // context for any alert.
                loadPage(PromoCodeHistoryActivity.this);
            }
        });

        // Not exported, so only broadcasts sent from within this app reach it; the action must be
        // this class's fully qualified name. It is registered here and released in onDestroy.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(PromoCodeHistoryActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs on first start and on every return to the foreground, so the history is fetched again
     * each time; without a session the screen closes instead of loading.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()) {
            finish();
        } else {
            loadPage(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the try keeps onDestroy from crashing in that case.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) { }
    }

    private void loadPage(final Context context) {
        if (Utils.isOnline(this)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // Made visible up front; of the branches below, only the empty-result one hides it
            // again.
            buttonTryAgain.setVisibility(View.VISIBLE);

            // Sends User.userId and AppConfig.timestamp(). enqueue returns at once, and Retrofit
            // on Android delivers the callback on the main thread, which lets it touch views
            // directly.
            Call<PromoCodeHistoryResponse> call = apiService.promoCodeHistory(User.userId, AppConfig.timestamp());
            call.enqueue(new Callback<PromoCodeHistoryResponse>() {
                @Override
                public void onResponse(Call<PromoCodeHistoryResponse> call, Response<PromoCodeHistoryResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Emptied before the body's status is checked, so any successful HTTP
                        // reply discards the previous rows.
                        promoCodeList.clear();

                        // Success is decided by the status field inside the body, not the HTTP
                        // code: an HTTP 200 reply can still carry another status and fall to the
                        // branches below.
                        if (response.body().getStatus() == 200) {
                            ArrayList<PromoCodeHistoryResponse.Item> items = response.body().getItems();
                            // Each item becomes one PromoCode in server order, copying amount,
                            // code and date; three items yield three rows, top to bottom as
                            // received.
                            for (int i = 0; i < items.size(); i++) {
                                PromoCode promoCode = new PromoCode();
                                promoCode.amount = items.get(i).getAmount();
                                promoCode.code = items.get(i).getPromoCode();
                                promoCode.dateTime = items.get(i).getDate();
                                promoCodeList.add(promoCode);
                            }
                            // One notification after the loop redraws the whole list instead of
                            // per-item inserts.
                            promoCodeAdapter.notifyDataSetChanged();

                            // Zero items is a normal outcome here: the panel shows a not-found
                            // message instead of the list.
                            if (promoCodeList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_promo_code_history_info));

                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                            // The stored user is cleared before the alert appears, so the session
                            // is already gone whatever happens with the dialog; the progress bar
                            // is left visible on this path.
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));

                        } else {
                            // Any other body status gets the generic something-went-wrong panel
                            // with retry still visible.
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    } else if (response.code() == 401) {
                        // HTTP 401 is read as an expired session: the same clearing and alert as
                        // the missing-account case, with a different message.
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));

                    } else {
                        // HTTP codes outside 200–299, other than 401, show the server-failed title
                        // with the generic description.
                        imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                        textViewErrorTitle.setText(getString(R.string.server_failed));
                        textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                        progressBar.setVisibility(View.GONE);
                        constraintLayoutError.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<PromoCodeHistoryResponse> call, Throwable t) {
                    // Reached on network errors or an unreadable body. The throwable's own message
                    // becomes the description, and TextView shows a null message as blank.
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    textViewErrorDescription.setText(t.getMessage());

                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });

        } else {
            // Offline: no request is made, and the network-error panel is shown with retry
            // available.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            buttonTryAgain.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Created along with the activity instance, so it already exists when onCreate registers it;
     * its action check repeats the filter's.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(PromoCodeHistoryActivity.class.getName())) {
                finish();
            }
        }
    };
}
