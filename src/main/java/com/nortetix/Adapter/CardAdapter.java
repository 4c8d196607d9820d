/*
 * Lists saved payment cards with a type icon, a masked number and an expiry date, and deletes a
 * card after the user confirms. The delete button opens a yes/no dialog. Yes calls remove, which
 * checks the connection, shows progress and sends the delete call for the card's paymentAccountId
 * through Retrofit. When the body status is 200, the row is dropped from the caller's list, and if
 * that empties it a DELETE broadcast goes out under the context's class name. Every other outcome
 * ends in an alert or a snackbar.
 */
package com.nortetix.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.Card;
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

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    private Context context;
    private ArrayList<Card> list = new ArrayList<>();

    public CardAdapter(Context context, ArrayList<Card> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder cardViewHolder, int i) {

        Card card = list.get(i);

        cardViewHolder.imageView.setImageResource(Utils.cardResource(context, card.cardType));
        // The visible number is the CARD_MASK prefix followed by the stored cardNo.
        cardViewHolder.textViewCardNo.setText(AppConfig.CARD_MASK + card.cardNo);
        // The expiry month and year are joined with a slash, so "04" and "27" show as "04/27".
        cardViewHolder.textViewExpiry.setText(card.expiryMonth + "/" + card.expiryYear);

        cardViewHolder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Because the dialog is not cancelable, it closes only through Yes or No, and only
                // Yes triggers deletion.
                new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.do_you_want_to_remove_card))
                        .setPositiveButton(context.getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // The tapped button becomes the anchor for any snackbar,
                                        // and i is the position captured at bind time, which
                                        // remove deletes on success.
                                        remove(v, i, card.paymentAccountId);
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .show();

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textViewCardNo, textViewExpiry;
        private ImageButton imageButtonDelete;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            textViewCardNo = itemView.findViewById(R.id.textViewCardNo);
            textViewExpiry = itemView.findViewById(R.id.textViewExpiry);
            imageButtonDelete = itemView.findViewById(R.id.imageButtonDelete);
        }
    }

    /**
     * Works only when Utils.isOnline reports a connection. Otherwise it just shows a snackbar and
     * sends nothing, and index must still point at the card being deleted when the reply arrives.
     */
    private void remove(View snackView, int index, String paymentAccountId) {

        if (Utils.isOnline(context)) {

            // Progress stays visible until the call returns. Both onResponse and onFailure hide it
            // before doing anything else.
            Alert.showProgress(context);

            ApiInterface apiInterface = ApiClient.getAuthClient().create(ApiInterface.class);
            Call<StatusResponse> call = apiInterface.deleteWorldPayCard(paymentAccountId);

            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {

                    Alert.hideProgress();

                    // isSuccessful covers only the HTTP level. The app's own outcome is then read
                    // from the status and message in the body.
                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        if (response.body().getStatus() == 200) {

                            // This removes from the caller's list as well, since the adapter holds
                            // that same object.
                            list.remove(index);
                            notifyDataSetChanged();

                            if (list.size() == 0) {
                                // This is sent only when the last card has been removed. The
                                // action string is the context's class name, so only a receiver
                                // registered under that name gets it.
                                context.sendBroadcast(new Intent(context.getClass().getName())
                                        .putExtra("action", "DELETE"));
                            }

                            Toast.makeText(context, context.getString(R.string.card_removed_successfully),
                                    Toast.LENGTH_SHORT).show();

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.RECORD_NOT_FOUND)) {

                            // Body messages are compared with ResponseMessage constants ignoring
                            // case. A message matching neither constant falls through to the
                            // generic error.
                            Alert.alertOkButton(context, null, context.getString(R.string.record_not_found));

                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.CARD_EXISTS_IN_AUTO_RELOAD)) {

                            Alert.alertOkButton(context, null, context.getString(R.string.card_exists_in_autorelad));

                        } else {

                            Alert.alertOkButton(context, null, context.getString(R.string.somthing_went_wrong));
                        }

                    } else {

                        // HTTP 401 ends the session: the user state is cleared and an alert
                        // finishes the current activity.
                        if (response.code() == 401) {

                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));

                        } else {
                            Alert.snackbarOk(snackView, context.getString(R.string.somthing_went_wrong));
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Reached when no HTTP response arrived at all, for example a network error.
                    Alert.snackbarOk(snackView, context.getString(R.string.server_failed));
                }
            });

        } else {
            Alert.snackbarOk(snackView, context.getString(R.string.no_internet_connection));
        }
    }
}
