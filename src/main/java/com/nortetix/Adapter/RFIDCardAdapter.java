/*
 * Shows a user's cards in a RecyclerView, labelling each by type and status and offering a button
 * that either activates a not-activated card or reports an activated one as lost. A paging footer
 * is a placeholder RFIDCard appended to the shared list, and getItemViewType treats the last
 * position as that footer while isLoadingAdded is set. Tapping the action button opens a yes/no
 * dialog through alert. A yes calls updateStatus, which sends the activate or deactivate request
 * and, when the body status is 200, drops the card from the list and redraws the whole view.
 */
package com.nortetix.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.RFIDStatusChangeRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.RFIDCard;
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

public class RFIDCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's own list, not a copy, so footer placeholders
     * and removed cards also change the list the caller holds.
     */
    private ArrayList<RFIDCard> rfidList = new ArrayList<>();
    private Context context;
    /**
     * True while the last list entry is the placeholder footer; getItemViewType reads it to choose
     * the row layout.
     */
    private boolean isLoadingAdded = false;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    public RFIDCardAdapter(Context context, ArrayList<RFIDCard> rfidList) {
        this.context = context;
        this.rfidList = rfidList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than ITEM or LOADING.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM: {
                viewHolder = getViewHolder(parent, inflater);
                break;
            }
            case LOADING: {
                viewHolder = new LoadingViewHolder(inflater.inflate(R.layout.layout_progress, parent, false));
                break;
            }
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        return new RFIDCardViewHolder(inflater.inflate(R.layout.layout_rfid_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        // The lookup runs for the footer row too, which works because the footer is a real
        // placeholder RFIDCard rather than a gap in the list.
        final RFIDCard rfidCard = rfidList.get(position);

        switch (getItemViewType(position)) {
            case ITEM: {
                RFIDCardViewHolder holder = (RFIDCardViewHolder) holders;
                holder.textViewCardID.setText(rfidCard.rfidHex);
                // When the configured ORG_ID is 1, each bound card is stamped with it, so the
                // organisation check below passes and only cardType decides the label; this writes
                // into the shared RFIDCard object.
                if(AppConfig.ORG_ID == 1){
                    rfidCard.orgId = AppConfig.ORG_ID;
                }
                // Cards from another organisation show the generic other-card label and image
                // whatever their cardType is.
                if (rfidCard.orgId == AppConfig.ORG_ID) {
                    if (rfidCard.cardType.equalsIgnoreCase("RFID")){
                        holder.textViewCardName.setText(context.getString(R.string.rfid_card));
                        holder.imageViewCard.setImageResource(R.drawable.rfid_card);
                    } else {
                        holder.textViewCardName.setText(context.getString(R.string.other_card));
                        holder.imageViewCard.setImageResource(R.drawable.other_card);
                    }
                } else {
                    holder.textViewCardName.setText(context.getString(R.string.other_card));
                    holder.imageViewCard.setImageResource(R.drawable.other_card);
                }

                // Status picks the button: ACTIVATED offers report-lost in red, NOT_ACTIVATED
                // offers activate in green, and any other status hides both the button and the
                // divider line.
                if (rfidCard.status.equalsIgnoreCase(AppConfig.ACTIVATED)) {
                    holder.textViewStatus.setText(context.getString(R.string.activated));
                    holder.line.setVisibility(View.VISIBLE);
                    holder.buttonAction.setVisibility(View.VISIBLE);
                    holder.buttonAction.setText(context.getString(R.string.report_lost_card));
                    holder.buttonAction.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                } else if (rfidCard.status.equalsIgnoreCase(AppConfig.NOT_ACTIVATED)) {
                    holder.textViewStatus.setText(context.getString(R.string.not_activated));
                    holder.line.setVisibility(View.VISIBLE);
                    holder.buttonAction.setVisibility(View.VISIBLE);
                    holder.buttonAction.setText(context.getString(R.string.activate_card));
                    holder.buttonAction.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                } else {
                    holder.textViewStatus.setText(context.getString(R.string.deactivated));
                    holder.line.setVisibility(View.GONE);
                    holder.buttonAction.setVisibility(View.GONE);
                }

                // The status is read again at click time; NOT_ACTIVATED asks to activate (true),
                // ACTIVATED asks to report lost (false), and any other status makes the click do
                // nothing.
                holder.buttonAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rfidCard.status.equalsIgnoreCase(AppConfig.NOT_ACTIVATED)) {
                            alert(v, position, rfidCard, true);
                        } else if (rfidCard.status.equalsIgnoreCase(AppConfig.ACTIVATED)) {
                            alert(v, position, rfidCard, false);
                        }
                    }
                });
                break;
            }
            case LOADING: {
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return rfidList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 cards and the footer added the size is 11, so only position 10 maps to
        // LOADING while the flag is set.
        return (position == rfidList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Appends a placeholder card and reports just that one insertion; removeLoadingFooter must run
     * before the next page is appended, or the placeholder stays in the middle of the list.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        rfidList.add(new RFIDCard());
        notifyItemInserted(rfidList.size() - 1);
    }

    /**
     * Expects a non-empty list whose last entry is the placeholder from addLoadingFooter; on an
     * empty list get throws.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = rfidList.size() - 1;
        RFIDCard rfidCard = rfidList.get(position);
        if (rfidCard != null) {
            rfidList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Looks up the row's views once, so binding does not search the layout each time.
     */
    public class RFIDCardViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView imageViewCard;
        private TextView textViewCardName;
        private TextView textViewCardID;
        private TextView textViewStatus;
        private Button buttonAction;
        private View line;

        public RFIDCardViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            imageViewCard = view.findViewById(R.id.imageViewCard);
            textViewCardName = view.findViewById(R.id.textViewCardName);
            textViewCardID = view.findViewById(R.id.textViewCardID);
            textViewStatus = view.findViewById(R.id.textViewStatus);
            buttonAction = view.findViewById(R.id.buttonAction);
            line = view.findViewById(R.id.line);
        }
    }

    /**
     * Holds the progress layout; onBindViewHolder binds nothing to it.
     */
    protected class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds the confirmation text with the card type filled in, using the report-lost wording
     * unless isActivate is true. The dialog cannot be dismissed by tapping outside it, and only
     * the yes button goes on to updateStatus.
     */
    private void alert(View v, int position, RFIDCard rfidCard, boolean isActivate) {
        String msg = String.format(context.getString(R.string.do_you_want_to_report_lost_s_card), rfidCard.cardType);
        if (isActivate) {
            msg = String.format(context.getString(R.string.do_you_want_to_activate_s_card), rfidCard.cardType);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        updateStatus(v, position, rfidCard, isActivate);
                    }
                }).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    private void updateStatus(View v, int position, RFIDCard rfidCard, boolean activate) {
        // With no connection nothing is sent and only a no-internet snackbar is shown.
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            // The request carries only the card's hex ID; activate picks the activate endpoint,
            // otherwise the deactivate one is called.
            RFIDStatusChangeRequest request = new RFIDStatusChangeRequest();
            request.cardId = rfidCard.rfidHex;

            ApiInterface apiInterface = ApiClient.getAuthClient().create(ApiInterface.class);
            Call<StatusResponse> call = null;
            if (activate)
                call = apiInterface.gridKeyActivate(request);
            else
                call = apiInterface.gridKeyDeactivate(request);
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // The progress indicator is hidden first, before any branch, so it closes
                    // whatever the outcome.
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // A successful HTTP reply can still carry an error status in its body;
                        // only a body status of 200 counts as done.
                        if (response.body().getStatus() == 200) {
                            if (activate)
                                Toast.makeText(context, String.format(context.getString(R.string.s_card_activated_successfully), rfidCard.cardType), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, String.format(context.getString(R.string.s_card_deactivated_successfully), rfidCard.cardType), Toast.LENGTH_SHORT).show();
                            // The card leaves the list after either action, and the whole list is
                            // redrawn because every later position shifts down by one.
                            rfidList.remove(position);
                            notifyDataSetChanged();
                        } else {
                            // Body errors are matched by message text first; only if none matches
                            // does a body status of 401 end the session the same way an HTTP 401
                            // does.
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.CARD_ALREADY_ACTIVATED))
                                Alert.alertOkButton(context, null, String.format(context.getString(R.string.s_card_already_activated), rfidCard.cardType));
                            else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.INVALID_CARD))
                                Alert.alertOkButton(context, null, String.format(context.getString(R.string.invalid_s_card), rfidCard.cardType));
                            else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.RECORD_NOT_FOUND)) {
                                Alert.alertOkButton(context, null, context.getString(R.string.record_not_found));
                            } else if (response.body().getStatus() == 401) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                            } else {
                                Alert.snackbarOk(v, context.getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        // HTTP 401 clears the stored user and shows a session-expired alert that
                        // finishes the activity; any other HTTP error gets a server-failed
                        // snackbar.
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                        } else
                            Alert.snackbarOk(v, context.getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // Network or conversion failures hide the progress indicator and show the same
                    // server-failed message.
                    Alert.hideProgress();
                    Alert.snackbarOk(v, context.getString(R.string.server_failed));
                }
            });
        } else
            Alert.snackbarOk(v, context.getString(R.string.no_internet_connection));
    }
}
