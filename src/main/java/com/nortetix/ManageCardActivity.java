/*
 * Lists the saved payment cards of the signed-in account and reloads them every time the screen
 * resumes. onResume finishes the screen when User.session() is false; otherwise it calls loadPage.
 * loadPage asks the authenticated client for the card list using User.accountId and a timestamp,
 * copies each API card into a local Card and refreshes the adapter over the shared cardList.
 * loadPage switches among the spinner, the error panel and the list for each outcome. The 401 and
 * account-missing paths instead clear the user and show a dialog that finishes the activity. A
 * receiver keyed on this class name reloads the list for a "DELETE" action and otherwise closes
 * the screen.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.CardListResponse;
import com.nortetix.Adapter.CardAdapter;
import com.nortetix.Class.Card;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageCardActivity extends AppCompatActivity {

    private ApiInterface apiService;
    private LinearLayoutManager linearLayoutManager;
    private CardAdapter cardAdapter;
    /**
     * The same list instance was handed to CardAdapter, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Card> cardList;
    private ConstraintLayout constraintLayoutActionBar, constraintLayoutError;
    private ImageButton imageButtonBack;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription;
    private Button buttonTryAgain, buttonAddCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_card);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        recyclerView = findViewById(R.id.recyclerView);
        buttonAddCard = findViewById(R.id.buttonAddCard);

        // Sets the action bar's top margin to the status bar height so the bar sits below the
        // status bar.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(ManageCardActivity.this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        // Uses the authenticated client, unlike the login screen's plain ApiClient.getClient().
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Starts with the error panel visible and the list hidden; onResume runs loadPage straight
        // after and replaces this state.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        cardList = new ArrayList<>();
        cardAdapter = new CardAdapter(ManageCardActivity.this, cardList);
        linearLayoutManager = new LinearLayoutManager(ManageCardActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(cardAdapter);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the same request; the offline and failure paths below leave this button
                // visible.
                loadPage(ManageCardActivity.this);
            }
        });

        buttonAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new card appears after returning here, because onResume calls loadPage
                // again.
                startActivity(new Intent(getBaseContext(), AddCardActivity.class));
            }
        });

        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(ManageCardActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super.onBackPressed().
        finish();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when the "action" extra equals "DELETE", ignoring case. Any other value
            // finishes the screen, and missing extras throw inside the try and also finish it.
            if (intent.getAction().equals(ManageCardActivity.class.getName())) {
                try {
                    if (intent.getExtras().getString("action").equalsIgnoreCase("DELETE")) {
                        loadPage(ManageCardActivity.this);
                    } else
                        finish();
                } catch (Exception e) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume so the list refreshes whenever the screen comes back to the front,
        // and a session cleared elsewhere closes it.
        if (!User.session()) {
            finish();
        } else {
            loadPage(ManageCardActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) { }
    }

    private void loadPage(final Context context) {
        if (Utils.isOnline(ManageCardActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // Makes Try Again visible again, since the empty-list outcome hides it.
            buttonTryAgain.setVisibility(View.VISIBLE);

            // A fresh AppConfig.timestamp() value is passed with the account id on each call.
            Call<CardListResponse> call = apiService.worldPayCardList(User.accountId, AppConfig.timestamp());
            call.enqueue(new Callback<CardListResponse>() {
                @Override
                public void onResponse(@NonNull Call<CardListResponse> call, @NonNull Response<CardListResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The list is emptied on every HTTP-successful reply, including ones whose
                        // body status is not 200.
                        cardList.clear();
                        if (response.body().getStatus() == 200) {
                            ArrayList<com.nortetix.API.Card> cards = response.body().getItems();
                            Card card;
                            // Copies all twelve fields one card at a time. For example, two API
                            // cards yield two Card objects in the same order.
                            for (int i = 0; i < cards.size(); i++) {
                                card = new Card();
                                card.id = cards.get(i).getId();
                                card.cardNo = cards.get(i).getCardNo();
                                card.expiryMonth = cards.get(i).getExpiryMonth();
                                card.expiryYear = cards.get(i).getExpiryYear();
                                card.cardName = cards.get(i).getCardName();
                                card.cardType = cards.get(i).getCardType();
                                card.defaultCard = cards.get(i).getDefaultCard();
                                card.billingZipcode = cards.get(i).getBillingZipcode();
                                card.billingAddress1 = cards.get(i).getBillingAddress1();
                                card.paymentAccountId = cards.get(i).getPaymentAccountId();
                                card.networkTransactionId = cards.get(i).getNetworkTransactionId();
                                card.transactionId = cards.get(i).getTransactionId();
                                cardList.add(card);
                            }
                            // Called once after the loop rather than per card; the visibility
                            // switch below depends on the final size.
                            cardAdapter.notifyDataSetChanged();

                            if (cardList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_card_list_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else {
                            // A missing account clears the stored user before showing a dialog
                            // that finishes this activity. The spinner is not hidden in this path.
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context,null,
                                        getString(R.string.account_not_exist));
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // HTTP 401 clears the user and shows the session-expired dialog that
                        // finishes the screen. Other HTTP errors show the server-failed panel.
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null, getString(R.string.session_expired));
                        } else {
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
                public void onFailure(@NonNull Call<CardListResponse> call, @NonNull Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // Shows the throwable's own message as the error description.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        } else {
            // Offline shows the network-error panel without sending a request, with Try Again
            // available to check again.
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
