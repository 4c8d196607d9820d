/*
 * Screen for ordering RFID cards and FOB tags: the user sets two counts, sees a running price
 * total, picks a saved shipping address and submits the order. The counts exist only as text in
 * textViewRFIDCount and textViewFOBCount. Every path that changes them or the selected address
 * ends in total(), which reprices and decides whether buttonSubmit is enabled. loadShippingAdress
 * fills shippingAddressList from the server and switches between the progress bar, the list and
 * the error panel. Select and delete events arrive as broadcasts that update the shippingAddress
 * field, which requestRFIDFOBCard later sends with the counts.
 */
package com.nortetix;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.RFIDRequest;
import com.nortetix.API.RFIDRequestResponse;
import com.nortetix.API.ShippingAddressListResponse;
import com.nortetix.Adapter.ShippingAddressAdapter;
import com.nortetix.Class.Address;
import com.nortetix.Class.ShippingAddress;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestRFIDActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;

    private TextView textViewRFIDCardPrice, textViewFOBCardPrice;
    private TextView textViewRFIDCount;
    private Button buttonRFIDMinus, buttonRFIDPlus;
    private TextView textViewFOBCount;
    private Button buttonFOBMinus, buttonFOBPlus;
    private TextView textViewTotal;
    private Button buttonAddNewAddress;
    private Button buttonSubmit;

    private ProgressBar progressBar;

    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription;
    private Button buttonTryAgain;

    private RecyclerView recyclerViewShippingAddress;
    private ArrayList<ShippingAddress> shippingAddressList;
    private ShippingAddressAdapter shippingAddressAdapter;

    /**
     * The address the order will ship to. Until a SELECT broadcast replaces it, this is a freshly
     * built instance, and total() enables submit only when its addressId is above zero. After a
     * SELECT it is the same object held in shippingAddressList, not a copy.
     */
    private ShippingAddress shippingAddress = new ShippingAddress();

    /**
     * Built once in onCreate and shared by both network calls below. It comes from the
     * authenticated client, so every request here goes out with the user's auth.
     */
    private ApiInterface apiService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_rfid);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);

        textViewRFIDCardPrice = findViewById(R.id.textViewRFIDCardPrice);
        textViewFOBCardPrice = findViewById(R.id.textViewFOBCardPrice);

        textViewRFIDCount = findViewById(R.id.textViewRFIDCount);
        textViewFOBCount = findViewById(R.id.textViewFOBCount);
        textViewTotal = findViewById(R.id.textViewTotal);

        buttonRFIDMinus = findViewById(R.id.buttonRFIDMinus);
        buttonRFIDPlus = findViewById(R.id.buttonRFIDPlus);
        buttonFOBMinus = findViewById(R.id.buttonFOBMinus);
        buttonFOBPlus = findViewById(R.id.buttonFOBPlus);

        buttonAddNewAddress = findViewById(R.id.buttonAddNewAddress);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        progressBar = findViewById(R.id.progressBar);

        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);

        recyclerViewShippingAddress = findViewById(R.id.recyclerViewShippingAddress);


        // Pushes the custom action bar down by the status bar height so it is not drawn underneath
        // the status bar.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Initial panel state only; loadShippingAdress, called at the end of onCreate, switches
        // straight to the progress bar or to an error message.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerViewShippingAddress.setVisibility(View.GONE);

        // The adapter holds this same list instance, so later clear(), add() and remove() calls on
        // shippingAddressList only show once notifyDataSetChanged() is called.
        shippingAddressList = new ArrayList<>();
        shippingAddressAdapter = new ShippingAddressAdapter(this, shippingAddressList);
        recyclerViewShippingAddress.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerViewShippingAddress.setAdapter(shippingAddressAdapter);
        shippingAddressAdapter.notifyDataSetChanged();

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonRFIDMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RFIDCounter("-");
            }
        });
        buttonRFIDPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RFIDCounter("+");
            }
        });

        buttonFOBMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FOBCounter("-");
            }
        });
        buttonFOBPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FOBCounter("+");
            }
        });

        buttonAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as for submit: at least one card or tag must be chosen. The counts go
                // on as int extras "RFID" and "FOB", parsed from the count labels.
                if(Integer.valueOf(textViewRFIDCount.getText().toString())+Integer.valueOf(textViewFOBCount.getText().toString())>0) {
                    Intent intent = new Intent(getBaseContext(), RequestRFIDWithNewAddressActivity.class);
                    intent.putExtra("RFID", Integer.valueOf(textViewRFIDCount.getText().toString()));
                    intent.putExtra("FOB", Integer.valueOf(textViewFOBCount.getText().toString()));
                    startActivity(intent);
                }else
                {
                    Alert.snackbarOk(v, getString(R.string.please_choose_card));
                }
            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRFIDFOBCard(RequestRFIDActivity.this);
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the address load. The load itself makes this button visible again,
                // because the empty-list case hides it.
                loadShippingAdress(RequestRFIDActivity.this);
            }
        });

        // Runs before any address exists, so the submit button starts disabled. It also fills in
        // the unit price labels from the current AppConfig values.
        total();

        Utils.getConfig(this, false);

        loadShippingAdress(this);

        // Registered last, after the list and adapter exist, because the receiver indexes into
        // them. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The filter
        // action is this class's fully qualified name.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(RequestRFIDActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, with no confirmation, even while a request is in flight.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //************************ Session check *******************************
        if (!User.session()) {
            // Checked on every resume, not only at creation, so returning from another screen
            // after the session ended also closes this one.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Failures here are swallowed on purpose, so a receiver that is no longer registered
            // does not crash teardown.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }


    /**
     * Shared by the RFID minus and plus buttons; operator is "+" or "-" and the comparison ignores
     * case. Example, taking a cap of 4: with RFID 2 and FOB 2 the sum is 4, so "+" only shows the
     * toast, while "-" drops RFID to 1 and total() reprices.
     */
    private void RFIDCounter(String operator)
    {
        // The combined RFID plus FOB count is capped at AppConfig.RFID_FOB_LIMIT_PER_ORDER. A "+"
        // at or above the cap only shows a toast. A "-" is always let through, so the user can
        // still go down from the cap.
        if(Integer.valueOf(textViewRFIDCount.getText().toString())+0+Integer.valueOf(textViewFOBCount.getText().toString())>=AppConfig.RFID_FOB_LIMIT_PER_ORDER && operator.equalsIgnoreCase("+"))
        {
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.you_can_apply_max_n_cards), AppConfig.RFID_FOB_LIMIT_PER_ORDER), Toast.LENGTH_SHORT).show();
        }else {
            // Parsed from the label text again rather than kept in a field, so the label must
            // always hold a plain integer.
            int rfid_count = Integer.valueOf(textViewRFIDCount.getText().toString());
            if (operator.equalsIgnoreCase("+"))
            {
                if (rfid_count < AppConfig.RFID_FOB_LIMIT_PER_ORDER) {
                    textViewRFIDCount.setText(String.valueOf(rfid_count + 1));
                } else {
                    Toast.makeText(getApplicationContext(), String.format(getString(R.string.you_can_apply_max_n_cards), AppConfig.RFID_FOB_LIMIT_PER_ORDER), Toast.LENGTH_SHORT).show();
                }
            }else{
                // A "-" at zero does nothing, so the count never goes negative; total() still runs
                // afterwards.
                if (rfid_count > 0) {
                    textViewRFIDCount.setText(String.valueOf(rfid_count - 1));
                }
            }
            total();
        }
    }

    private void FOBCounter(String operator)
    {
        // Mirror of RFIDCounter for the FOB count, with the same combined cap across both card
        // types.
        if(Integer.valueOf(textViewRFIDCount.getText().toString())+0+Integer.valueOf(textViewFOBCount.getText().toString())>=AppConfig.RFID_FOB_LIMIT_PER_ORDER && operator.equalsIgnoreCase("+"))
        {
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.you_can_apply_max_n_cards), AppConfig.RFID_FOB_LIMIT_PER_ORDER), Toast.LENGTH_SHORT).show();
        }else {
            int fob_count = Integer.valueOf(textViewFOBCount.getText().toString());
            if (operator.equalsIgnoreCase("+"))
            {
                if (fob_count < AppConfig.RFID_FOB_LIMIT_PER_ORDER) {
                    textViewFOBCount.setText(String.valueOf(fob_count + 1));
                } else {
                    Toast.makeText(getApplicationContext(), String.format(getString(R.string.you_can_apply_max_n_cards), AppConfig.RFID_FOB_LIMIT_PER_ORDER), Toast.LENGTH_SHORT).show();
                }
            }else{
                if (fob_count > 0) {
                    textViewFOBCount.setText(String.valueOf(fob_count - 1));
                }
            }
            total();
        }
    }

    /**
     * Recomputes everything on screen that depends on the counts, the AppConfig prices or the
     * selected address. Callers run it after any of these change, including the CONFIG_UPDATED
     * broadcast.
     */
    private void total()
    {
        int RFIDCount=Integer.valueOf(textViewRFIDCount.getText().toString());
        int FOBCount=Integer.valueOf(textViewFOBCount.getText().toString());

        // Example: with a unit price of 2.5 and 3 cards, RFIDPrice is 7.5; adding 1 FOB at 4.0
        // makes the shown total 11.5 before currency formatting.
        double RFIDPrice=AppConfig.RFID_PRICE*RFIDCount;
        double FOBPrice=AppConfig.FOB_PRICE*FOBCount;

        // Unit prices are rewritten on every call so a config update shows new prices without
        // rebuilding the screen.
        textViewRFIDCardPrice.setText(AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.RFID_PRICE));
        textViewFOBCardPrice.setText(AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.FOB_PRICE));

        textViewTotal.setText(AppConfig.currencySymbol() + Utils.currencyFormat(RFIDPrice+FOBPrice));


        // Submit needs both a non-zero combined count and a selected address with addressId above
        // zero. Either one missing leaves the button disabled and gray.
        if((RFIDCount+FOBCount)==0)
        {
            buttonSubmit.setEnabled(false);
            buttonSubmit.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
        }else if(shippingAddress.addressId>0)
        {
            buttonSubmit.setEnabled(true);
            buttonSubmit.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }else
        {
            buttonSubmit.setEnabled(false);
            buttonSubmit.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
        }

    }

    /**
     * Fetches the user's saved addresses and rebuilds shippingAddressList. The shippingAddress
     * field is left alone, so an earlier selection survives a reload as long as it is not deleted.
     */
    private void loadShippingAdress(final Context context)
    {
        // When offline, no request is sent and the no-internet panel is shown instead.
        if (Utils.isOnline(this))
        {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerViewShippingAddress.setVisibility(View.GONE);
            // Restored here because the empty-result branch hides Try Again; without this line a
            // later error would show no way to retry.
            buttonTryAgain.setVisibility(View.VISIBLE);

            // Sends the user id and the AppConfig timestamp with the request.
            Call<ShippingAddressListResponse> shippingAddressListResponseCall=apiService.shippingAddressList(User.userId,AppConfig.timestamp());
            shippingAddressListResponseCall.enqueue(new Callback<ShippingAddressListResponse>() {
                @Override
                public void onResponse(Call<ShippingAddressListResponse> call, Response<ShippingAddressListResponse> response) {

                    if (response.isSuccessful())
                    {
                        Utils.printResponseTime(response);
                        // The old entries are dropped as soon as any successful HTTP response
                        // arrives, before the body status is checked.
                        shippingAddressList.clear();

                        if (response.body().getStatus() == 200)
                        {
                            ArrayList<ShippingAddressListResponse.Item> items = response.body().getItems();
                            for(int i=0;i<items.size();i++)
                            {
                                // This local variable shadows the field of the same name, so
                                // building the list never changes the current selection.
                                ShippingAddress shippingAddress=new ShippingAddress();

                                shippingAddress.addressId=items.get(i).getAddressId();
                                // Null text fields from the server become empty strings so the
                                // adapter never receives null for them.
                                shippingAddress.addressLine1=items.get(i).getAddressLine1()==null?"":items.get(i).getAddressLine1();
                                shippingAddress.city=items.get(i).getCity()==null?"":items.get(i).getCity();
                                shippingAddress.state=items.get(i).getState()==null?"":items.get(i).getState();
                                shippingAddress.country=items.get(i).getCountry()==null?"":items.get(i).getCountry();
                                shippingAddress.zipCode=items.get(i).getZipCode()==null?"":items.get(i).getZipCode();
                                shippingAddressList.add(shippingAddress);
                            }
                            shippingAddressAdapter.notifyDataSetChanged();

                            // A status of 200 with zero items is treated as "no addresses yet":
                            // the not-found panel appears and Try Again is hidden, since retrying
                            // would give the same result.
                            if (shippingAddressList.size() > 0)
                            {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerViewShippingAddress.setVisibility(View.VISIBLE);
                            } else
                            {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.shipping_address_not_found_in_your_account));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerViewShippingAddress.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        }
                        else if(response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST))
                        {
                            // Sign-out is done locally, and then an alert finishes the activity
                            // once the user acknowledges it.
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.account_not_exist));
                        }else
                        {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerViewShippingAddress.setVisibility(View.GONE);
                        }
                    } else
                    {
                        // An HTTP 401 means the session is no longer valid; any other non-2xx code
                        // falls through to the generic error panel, which leaves Try Again
                        // visible.
                        if (response.code() == 401)
                        {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                        } else
                        {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerViewShippingAddress.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ShippingAddressListResponse> call, Throwable t) {
                    // Network or parse failure: the throwable's message is shown as the
                    // description.
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerViewShippingAddress.setVisibility(View.GONE);
                }
            });

        } else {
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerViewShippingAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Submits the order with the two counts and the currently selected address. It relies on
     * total() having enabled the button, which only happens with a positive count and addressId
     * above zero.
     */
    private void requestRFIDFOBCard(final Context context)
    {
        if (Utils.isOnline(context)) {

            // The blocking progress is hidden first thing in both onResponse and onFailure, so
            // every outcome dismisses it.
            Alert.showProgress(context);

            // The selected ShippingAddress is copied field by field into the request's Address
            // type.
            Address address=new Address();
            address.addressId=shippingAddress.addressId;
            address.addressLine1=shippingAddress.addressLine1;
            address.addressLine2=shippingAddress.addressLine2;
            address.city=shippingAddress.city;
            address.state=shippingAddress.state;
            address.country=shippingAddress.country;
            address.zipCode=shippingAddress.zipCode;

            RFIDRequest rfidRequest=new RFIDRequest();
            // The counts are read from the labels at send time, so they match what the user sees.
            rfidRequest.noOfRFIDCards=Integer.valueOf(textViewRFIDCount.getText().toString());
            rfidRequest.noOfFOBCards=Integer.valueOf(textViewFOBCount.getText().toString());
            rfidRequest.address=address;

            Call<RFIDRequestResponse> request = apiService.requestRFIDFOBCard(rfidRequest);
            request.enqueue(new Callback<RFIDRequestResponse>() {
                @Override
                public void onResponse(Call<RFIDRequestResponse> call, Response<RFIDRequestResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200)
                        {

                            // On success the account balance is refreshed before the success
                            // alert, which shows the order id from the response.
                            AutoRefresh.accountBalance(context);
                            Alert.alertRFIDRequestSuccess(context,response.body().getData().getOrderId());

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.RFID_REQUEST_IN_PROCESS))
                        {
                            Alert.alertOkButton(context, null, getString(R.string.rfid_card_request_in_progress));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INSUFFICIENT_BALANCE))
                        {
                            // Insufficient balance is detected by matching the response message
                            // text, ignoring case, not by a status code.
                            alertLoadMoney();
                        } else if (response.code() == 401)
                        {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        if (response.code() == 401)
                        {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else
                        {
                            Alert.alertOkButton(context,null,getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<RFIDRequestResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Transport failure gets a snackbar anchored to the submit button, not a
                    // dialog.
                    Alert.snackbarOk(buttonSubmit,getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonSubmit,getString(R.string.no_internet_connection));
        }

    }

    /**
     * Asks whether to load money after an insufficient-balance reply. It cannot be dismissed by
     * tapping outside; Yes opens WalletActivity and No only closes the dialog. This screen stays
     * open either way.
     */
    private void alertLoadMoney()
    {
        new AlertDialog.Builder(this,R.style.AlertDialogStyle)
                .setMessage(getString(R.string.insufficient_balance_do_you_want_to_load_money))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        startActivity(new Intent(getBaseContext(), WalletActivity.class));
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Created with the activity instance, so it exists before onCreate registers it. It reads the
     * extras "action" and "position": CONFIG_UPDATED reprices, SELECT picks the entry at position,
     * and DELETE removes it. Any other action ends the screen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redundant with the intent filter, but it keeps the handler limited to this class's
            // own action name.
            if (intent.getAction().equals(RequestRFIDActivity.class.getName())) {
                try {
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.CONFIG_UPDATED)) {
                        total();
                    } else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.SELECT)) {
                        // The selection becomes the list element itself, and total() then enables
                        // submit if a count is also set.
                        shippingAddress=shippingAddressList.get(intent.getExtras().getInt("position"));
                        total();
                    } else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.DELETE)) {
                        // Compared before removal, because afterwards position would point at a
                        // different entry. If the deleted address was the selected one, the
                        // selection resets to a fresh instance, which disables submit.
                        if(shippingAddress.addressId==shippingAddressList.get(intent.getExtras().getInt("position")).addressId)
                        {
                            shippingAddress=new ShippingAddress();
                        }
                        // Removes by index; the list and adapter must still match the order in
                        // which positions were sent.
                        shippingAddressList.remove(intent.getExtras().getInt("position"));
                        shippingAddressAdapter.notifyDataSetChanged();
                        total();

                        if (shippingAddressList.size() > 0)
                        {
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.GONE);
                            recyclerViewShippingAddress.setVisibility(View.VISIBLE);
                        } else
                        {
                            imageViewError.setImageResource(R.drawable.ic_item_not_found);
                            textViewErrorTitle.setText(getString(R.string.record_not_found));
                            textViewErrorDescription.setText(getString(R.string.shipping_address_not_found_in_your_account));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerViewShippingAddress.setVisibility(View.GONE);
                            buttonTryAgain.setVisibility(View.GONE);
                        }
                    } else {
                        // Any unknown action closes the screen.
                        finish();
                    }
                } catch (Exception e) {
                    // Missing extras, a missing "action" string or an out-of-range position all
                    // land here and also close the screen, so a bad broadcast does not crash the
                    // app.
                    finish();
                }
            }
        }
    };
}
