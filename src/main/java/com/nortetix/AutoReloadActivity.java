/*
 * Lets the signed-in user view and change the automatic reload setting: a starting amount, a
 * recurring amount, the card to charge and an on/off switch. Each onResume checks the session and
 * calls getAutoReload. It fills autoReloadRequest, the input fields and the two parallel card
 * lists from the server. It also switches between loading, error and form panels. The submit
 * button validates the inputs, builds a new autoReloadRequest from them and hands it to
 * setAutoReload. On success that toasts and finishes. A broadcast whose action is this class's
 * name also closes the screen.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.AutoReloadRequest;
import com.nortetix.API.AutoReloadResponse;
import com.nortetix.API.StatusResponse;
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

public class AutoReloadActivity extends AppCompatActivity {

    private ApiInterface apiService;
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;
    private ScrollView scrollView;
    private EditText editTextAmount;
    /**
     * Shared by both calls: getAutoReload fills it from the server for prefilling, and the submit
     * handler replaces it with the values setAutoReload posts.
     */
    private AutoReloadRequest autoReloadRequest = new AutoReloadRequest();
    private TextView textViewRecurringAmountOption;
    /**
     * cardList and cardNoList are filled together in getAutoReload, so index i in one matches
     * index i in the other. Submit relies on this to map a displayed masked number back to its
     * payment account id.
     */
    private ArrayList<Card> cardList = new ArrayList<>();
    private ArrayList<String> cardNoList = new ArrayList<>();
    private TextView textViewCardOption;
    private Switch switchStatus;
    private Button buttonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_reload);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        scrollView = findViewById(R.id.scrollView);
        editTextAmount = findViewById(R.id.editTextAmount);
        textViewRecurringAmountOption = findViewById(R.id.textViewRecurringAmountOption);
        textViewCardOption = findViewById(R.id.textViewCardOption);
        switchStatus = findViewById(R.id.switchStatus);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        // Set Action Bar
        ConstraintLayout.LayoutParams actionBarLayoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        // Pushes the custom action bar down by the status bar height so it sits below the status
        // bar.
        actionBarLayoutParams.topMargin = Utils.getStatusBarHeight(AutoReloadActivity.this);
        constraintLayoutActionBar.setLayoutParams(actionBarLayoutParams);

        // Retrofit API Service
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);
        // Starting state shows only the error panel; getAutoReload, run from onResume, replaces it
        // with the loading view or the form.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        buttonSubmit.setVisibility(View.GONE);

        // Set Amount
        String amountMin = AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.AUTO_RELOAD_MINIMUM_AMOUNT);
        // The hint shows the minimum with the currency symbol, built the same way as the
        // validation message on submit.
        editTextAmount.setHint(String.format(getString(R.string.amount_min_s), amountMin));

        // Back Button
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Try Again
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAutoReload(AutoReloadActivity.this);
            }
        });

        // Recurring Amount
        textViewRecurringAmountOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array is read fresh on each click, so prefixing the currency symbol does not
                // pile up across clicks. For example "50" becomes the symbol followed by "50".
                // That label is parsed back into a number on submit.
                final CharSequence[] items = getResources().getStringArray(R.array.recurring_amount);

                for (int i = 0; i < items.length; i++) {
                    items[i] = AppConfig.currencySymbol().toString() + items[i];
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(AutoReloadActivity.this);
                builder.setTitle(getString(R.string.select_recurring_amount));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        textViewRecurringAmountOption.setText(items[item]);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // Card
        textViewCardOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options are the masked numbers from cardNoList; if no cards were loaded the
                // dialog has no items.
                final CharSequence[] items = cardNoList.toArray(new CharSequence[cardNoList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(AutoReloadActivity.this);
                builder.setTitle(getString(R.string.select_card));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        textViewCardOption.setText(items[item]);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // Submit
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(AutoReloadActivity.this);

                // Dots are removed before the length test, so input like "." counts as empty
                // instead of reaching Double.valueOf, which would throw on it.
                if (editTextAmount.getText().toString().replace(".", "").length() == 0) {
                    String amountMin = AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.AUTO_RELOAD_MINIMUM_AMOUNT);
                    Alert.snackbarOk(v, String.format(getString(R.string.enter_amount_min_s), amountMin));
                } else if (Double.valueOf(editTextAmount.getText().toString()) < AppConfig.AUTO_RELOAD_MINIMUM_AMOUNT) {
                    String amountMin = AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.AUTO_RELOAD_MINIMUM_AMOUNT);
                    Alert.snackbarOk(v, String.format(getString(R.string.enter_amount_min_s), amountMin));
                } else if (textViewRecurringAmountOption.getText().toString().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.select_recurring_amount));
                } else if (textViewCardOption.getText().toString().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.select_card));
                } else {
                    // The displayed text is the mask plus the card digits, so removing the mask
                    // leaves the digits sent as cardNo.
                    String cardNo = textViewCardOption.getText().toString().replace(AppConfig.CARD_MASK, "");
                    // The card label is only ever set from cardNoList entries, by the picker or
                    // the prefill, so indexOf finds it and the same index gives the matching
                    // payment account id.
                    String paymentId = cardList.get(cardNoList.indexOf(textViewCardOption.getText().toString())).paymentAccountId;

                    autoReloadRequest = new AutoReloadRequest();
                    autoReloadRequest.amount = Double.valueOf(editTextAmount.getText().toString());
                    // Undoes the label format: the currency symbol and thousands commas are
                    // stripped, so a label of the symbol plus "1,000" parses to 1000.0.
                    autoReloadRequest.recurringAmount = Double.valueOf(textViewRecurringAmountOption.getText().toString().replace(AppConfig.currencySymbol(), "").replace(",", ""));
                    autoReloadRequest.cardNo = cardNo;
                    autoReloadRequest.flag = switchStatus.isChecked();
                    autoReloadRequest.paymentId = paymentId;

                    setAutoReload(AutoReloadActivity.this);
                }
            }
        });

        // Not exported, so only broadcasts from this app with an action equal to this class's name
        // reach the receiver; it is unregistered in onDestroy.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(AutoReloadActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        AutoReloadActivity.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a session cleared elsewhere closes this screen; otherwise
        // the settings are reloaded each time the screen returns.
        if (!User.session()) {
            AutoReloadActivity.this.finish();
        } else {
            getAutoReload(AutoReloadActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; that case is ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignore) {

        }
    }

    private void getAutoReload(final Context context) {
        if (Utils.isOnline(AutoReloadActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            // Try Again is shown again here because the no-cards branch below hides it.
            buttonTryAgain.setVisibility(View.VISIBLE);
            buttonSubmit.setVisibility(View.GONE);

            Call<AutoReloadResponse> call = apiService.autoReload(User.userId, User.accountId, AppConfig.timestamp());
            call.enqueue(new Callback<AutoReloadResponse>() {
                @Override
                public void onResponse(Call<AutoReloadResponse> call, Response<AutoReloadResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            cardList.clear();
                            cardNoList.clear();
                            // Stays empty when no listed card's payment account id matches the
                            // saved one, in which case the card picker is left unfilled.
                            String cardNo = "";

                            autoReloadRequest = new AutoReloadRequest();
                            // If the data or its card list is missing, the exception stops filling
                            // midway. Values set before it are kept and the rest keep the new
                            // request's defaults. The card lists then hold only the cards added so
                            // far.
                            try {
                                autoReloadRequest.id = response.body().getData().getId();
                                autoReloadRequest.amount = response.body().getData().getAmount();
                                autoReloadRequest.recurringAmount = response.body().getData().getRecurringAmount();
                                autoReloadRequest.cardNo = response.body().getData().getCardNo();
                                autoReloadRequest.paymentId = response.body().getData().getPaymentId();
                                autoReloadRequest.flag = response.body().getData().getFlag();

                                ArrayList<com.nortetix.API.Card> tempCardList = response.body().getData().getCardList();
                                for (int i = 0; i < tempCardList.size(); i++) {
                                    Card card = new Card();
                                    // The mask is prefixed here and stripped again on submit, so
                                    // both steps must use the same AppConfig.CARD_MASK.
                                    card.cardNo = AppConfig.CARD_MASK + tempCardList.get(i).getCardNo();
                                    card.paymentAccountId = tempCardList.get(i).getPaymentAccountId();
                                    cardList.add(card);
                                    cardNoList.add(card.cardNo);

                                    // Compared without case; the last matching card wins if
                                    // several share the saved payment id.
                                    if (card.paymentAccountId.equalsIgnoreCase(autoReloadRequest.paymentId)) {
                                        cardNo = card.cardNo;
                                    }
                                }
                            } catch (Exception ignore) {

                            }

                            // A zero amount means none is saved, so the field stays empty and its
                            // minimum hint shows.
                            if (autoReloadRequest.amount > 0) {
                                editTextAmount.setText(Utils.inputAmountFormat(autoReloadRequest.amount));
                            }

                            if (autoReloadRequest.recurringAmount > 0) {
                                textViewRecurringAmountOption.setText(AppConfig.currencySymbol() + Utils.currencyFormat(autoReloadRequest.recurringAmount));
                            }

                            if (cardNo.length() > 0) {
                                textViewCardOption.setText(cardNo);
                            }

                            switchStatus.setChecked(autoReloadRequest.flag);

                            // Without any card the form and submit button stay hidden, leaving a
                            // "not found" panel with no Try Again.
                            if (cardList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                                buttonSubmit.setVisibility(View.VISIBLE);
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_card_list_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        }
                    } else {
                        // HTTP 401 is treated as an expired session: the user is cleared and the
                        // alert closes this activity.
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<AutoReloadResponse> call, Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // The failure's own message is shown as the description, in place of a fixed
                    // string.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
            });

        } else {
            // Offline, the error panel shows with Try Again so the user can retry once connected.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            buttonTryAgain.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    private void setAutoReload(final Context context) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            // Posts the request the submit handler just built from the form.
            Call<StatusResponse> call = apiService.autoReload(autoReloadRequest);
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();

                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);

                        if (response.body().getStatus() == 200) {
                            // The toast follows the switch value that was sent, choosing the
                            // activated or deactivated text.
                            if (autoReloadRequest.flag) {
                                Toast.makeText(context, getString(R.string.auto_reload_activated_successfully), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getString(R.string.auto_reload_deactivated_successfully), Toast.LENGTH_SHORT).show();
                            }
                            AutoReloadActivity.this.finish();

                        } else if (response.body().getStatus() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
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
                    Alert.hideProgress();
                    // The submit button is the snackbar anchor because the form is on screen when
                    // this runs.
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Lets other parts of the app close this screen by broadcasting an intent whose action is this
     * class's name.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AutoReloadActivity.class.getName())) {
                AutoReloadActivity.this.finish();
            }
        }
    };
}
