/*
 * Lists the user's shipping addresses as single-choice radio rows, each with a remove button. The
 * chosen index is kept in selectedPosition and reported to the host by broadcast. Picking a row
 * sends SELECT with its position. A removal confirmed in a dialog and accepted by the server sends
 * DELETE with its position. removeShippingAddress checks connectivity, shows progress, calls the
 * authenticated API and maps each outcome to a toast, an alert or a snackbar. The list itself is
 * not edited here, so a row stays until its owner drops the entry and notifies the adapter.
 */
package com.nortetix.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.ShippingAddress;
import com.nortetix.Class.User;
import com.nortetix.R;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShippingAddressAdapter extends RecyclerView.Adapter<ShippingAddressAdapter.AddressViewHolder> {

    private Context context;
    private ArrayList<ShippingAddress> list = new ArrayList<>();
    /**
     * Index of the checked row, or -1 when none is checked; binding checks only the row at this
     * index.
     */
    private int selectedPosition = -1;

    public ShippingAddressAdapter(Context context, ArrayList<ShippingAddress> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ShippingAddressAdapter.AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShippingAddressAdapter.AddressViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_shipping_address, parent, false));
    }

    @Override
    public void onBindViewHolder(ShippingAddressAdapter.AddressViewHolder holder, int position) {

        final int p = position;
        final ShippingAddress address = list.get(p);

        // Joins the non-empty parts with ", " and appends the zip after " - "; each ternary skips
        // the separator while s is still empty. Example: line1 empty, line2 "Unit 4", city
        // "Springfield", zip "12345" gives "Unit 4, Springfield - 12345".
        String s = address.addressLine1;

        if (address.addressLine2.length() > 0) {
            s = s.length() > 0 ? s + ", " + address.addressLine2 : address.addressLine2;
        }

        if (address.city.length() > 0) {
            s = s.length() > 0 ? s + ", " + address.city : address.city;
        }

        if (address.state.length() > 0) {
            s = s.length() > 0 ? s + ", " + address.state : address.state;
        }

        if (address.country.length() > 0) {
            s = s.length() > 0 ? s + ", " + address.country : address.country;
        }

        if (address.zipCode != null) {

            if (address.zipCode.length() > 0) {
                s = s.length() > 0 ? s + " - " + address.zipCode : address.zipCode;
            }

        }

        // The joined text is parsed as HTML, so markup inside any address part is rendered rather
        // than shown literally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.radioButton.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.radioButton.setText(Html.fromHtml(s));
        }

        // Each bind sets the checked state because a recycled radio button keeps the state of the
        // row it showed before.
        if (selectedPosition == -1) {
            holder.radioButton.setChecked(false);
        } else {
            holder.radioButton.setChecked(selectedPosition == p);
        }

            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rebinding every row redraws the previously checked row as unchecked, since
                    // each row's button is checked only by comparison with selectedPosition.
                    selectedPosition = p;
                    notifyDataSetChanged();

                    // The action string is the runtime class name of context, so only a receiver
                    // registered under that name gets the SELECT event with the chosen position.
                    context.sendBroadcast(new Intent(context.getClass().getName())
                            .putExtra("action", AppConfig.SELECT)
                            .putExtra("position", p));

                }
            });

        holder.buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                alertDelete(v, p, address);

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;
        private Button buttonRemove;

        public AddressViewHolder(View view) {
            super(view);

            radioButton = view.findViewById(R.id.radioButton);
            buttonRemove = view.findViewById(R.id.buttonRemove);

        }

    }

    /**
     * The dialog cannot be dismissed by back press or outside tap; only yes goes on to the server
     * call.
     */
    private void alertDelete(final View v, final int p, final ShippingAddress address) {

        new AlertDialog.Builder(context, R.style.AlertDialogStyle).setCancelable(false)
                .setMessage(context.getString(R.string.do_you_want_to_remove_shipping_address)).setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

                removeShippingAddress(v, p, address);

            }
        }).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).show();

    }

    /**
     * v serves only as the snackbar anchor; p is the index sent in the DELETE broadcast and used
     * to shift selectedPosition.
     */
    private void removeShippingAddress(final View v, final int p, ShippingAddress address) {

        // When offline, no request is made and a snackbar reports it.
        if (Utils.isOnline(context)) {

            Alert.showProgress(context);

            // The request runs asynchronously; every callback path hides the progress indicator
            // first.
            ApiClient.getAuthClient().create(ApiInterface.class).removeShippingAddress(address.addressId, AppConfig.timestamp()).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        // An HTTP success is split by the status inside the body, checked in this
                        // order: 200, then a record-not-found message, then 401. A 401 body
                        // carrying the not-found message therefore shows the not-found alert.
                        if (response.body().getStatus() == 200) {

                            Toast.makeText(context, context.getString(R.string.shipping_address_removed_successfully), Toast.LENGTH_SHORT).show();

                            // Keeps the index on the same address once entry p leaves the list.
                            // With 3 selected and 1 removed, it becomes 2. Removing the selected
                            // entry clears it to -1, and a selection before p is left alone.
                            if (selectedPosition == p) {
                                selectedPosition = -1;
                            } else if (selectedPosition > p) {
                                selectedPosition--;
                            }

                            context.sendBroadcast(new Intent(context.getClass().getName())
                                    .putExtra("action", AppConfig.DELETE)
                                    .putExtra("position", p));

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.RECORD_NOT_FOUND)) {

                            Alert.alertOkButton(context, null, context.getString(R.string.record_not_found));

                        } else if (response.body().getStatus() == 401) {

                            // A 401 in the body or as the HTTP code clears the stored user and
                            // shows an alert that finishes the activity.
                            User.clear();

                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));

                        } else {

                            Alert.snackbarOk(v, context.getString(R.string.somthing_went_wrong));

                        }

                    } else if (response.code() == 401) {

                        User.clear();

                        Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));

                    } else {

                        Alert.snackbarOk(v, context.getString(R.string.server_failed));

                    }

                }

                // Network errors and exceptions show the same server-failed snackbar as a non-401
                // HTTP error.
                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    Alert.snackbarOk(v, context.getString(R.string.server_failed));
                }
            });

        } else {

            Alert.snackbarOk(v, context.getString(R.string.no_internet_connection));

        }

    }

}
