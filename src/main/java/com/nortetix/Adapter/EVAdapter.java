/*
 * Shows a user's electric vehicles in a RecyclerView, with an optional progress row at the end for
 * pagination. Each vehicle row binds make, model with year, and vehicle and connector type. Its
 * overflow button opens a popup to edit or remove the vehicle. Editing hands the vehicle as JSON
 * to EditEVActivity; removing asks for confirmation, calls the delete endpoint, and drops the row
 * from the shared list only on a 200 status. The loading footer is a placeholder EV appended to
 * the same list, so addLoadingFooter and removeLoadingFooter must be paired, and the
 * isLoadingAdded flag decides how the last row is drawn.
 */
package com.nortetix.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.EV;
import com.nortetix.Class.User;
import com.nortetix.EditEVActivity;
import com.nortetix.R;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * True while the placeholder footer sits at the end of evList; getItemViewType reads it to
     * draw that last row as a spinner.
     */
    private boolean isLoadingAdded = false;
    /**
     * The constructor replaces this empty list with the caller's own list, so additions and
     * removals here change the list the caller holds.
     */
    private ArrayList<EV> evList = new ArrayList<>();

    private Context context;

    public EVAdapter(Context context, ArrayList<EV> evList) {
        this.context = context;
        this.evList = evList;
    }

    /**
     * Builds a vehicle card for ITEM and a progress row for LOADING; any other view type returns
     * null, though getItemViewType only yields these two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.layout_progress, parent, false);
                viewHolder = new LoadingViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.layout_ev, parent, false);
        viewHolder = new EVViewHolder(v1);
        return viewHolder;
    }

    /**
     * The EV is fetched before the type check, so the footer placeholder is read as well, but only
     * vehicle rows are bound; while loading, the last row falls into the empty LOADING case.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final EV ev = evList.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                final EVViewHolder evViewHolder = (EVViewHolder) holder;
                evViewHolder.textViewMake.setText(ev.make);
                evViewHolder.textViewModel.setText(ev.model + ", " + ev.year);
                // An empty vehicle type shows the connector type alone, so the line never starts
                // with a dangling comma.
                if (ev.vehicleType.length() > 0)
                    evViewHolder.textViewType.setText(ev.vehicleType + ", " + ev.connectorType);
                else
                    evViewHolder.textViewType.setText(ev.connectorType);

                //click event implement
                evViewHolder.imageButtonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time is the index the menu later passes to
                        // remove.
                        menu(v, ev, position);
                    }
                });

                evViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                break;
            case LOADING:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return evList.size();
    }

    /**
     * Only the final position can be a loading row, and only while the footer flag is set; with 5
     * entries and a footer added, position 4 is LOADING and positions 0 to 3 are ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == evList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
        Helpers - Pagination
   _________________________________________________________________________________________________
    */

    public void addLoadingFooter() {
        // The flag is set before inserting so that the new last row reports the LOADING type when
        // it is bound; the footer itself is an empty EV object.
        isLoadingAdded = true;
        evList.add(new EV());
        notifyItemInserted(evList.size() - 1);
    }

    /**
     * Must follow addLoadingFooter: it clears the flag and then removes whatever entry is last,
     * assuming that entry is the footer; on an empty list the index is -1 and get throws.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = evList.size() - 1;
        EV ev = evList.get(position);

        if (ev != null) {
            evList.remove(position);
            notifyItemRemoved(position);
        }
    }

    protected class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class EVViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView textViewMake, textViewModel, textViewType;
        private ImageButton imageButtonMore;

        public EVViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            textViewMake = view.findViewById(R.id.textViewMake);
            textViewModel = view.findViewById(R.id.textViewModel);
            textViewType = view.findViewById(R.id.textViewType);
            imageButtonMore = view.findViewById(R.id.imageButtonMore);
        }

    }

    /**
     * Inflates the vehicle menu as a popup anchored on the tapped overflow button; handled items
     * return true so the click counts as consumed, and unknown items return false.
     */
    private void menu(View v, EV ev, int position) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_ev, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_edit:
                        // The whole EV is serialized with Gson and sent as the "ev" string extra
                        // for the edit screen to read back.
                        context.startActivity(new Intent(context, EditEVActivity.class).putExtra("ev", new Gson().toJson(ev)));
                        return true;
                    case R.id.nav_remove:
                        // setCancelable(false) means a back press or an outside tap cannot dismiss
                        // the dialog, so removal waits for an explicit yes or no.
                        new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                                .setCancelable(false)
                                .setMessage(context.getString(R.string.do_you_want_to_remove_ev_from_ev_list))
                                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        remove(v, position, ev.evId);
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Deletes the vehicle on the server and updates the list only after success. When offline it
     * shows a snackbar and sends no request. A 200 status removes the row. A RECORD_NOT_FOUND
     * message, or any other status, shows an alert. HTTP 401 clears the stored user and shows a
     * session-expired alert that finishes the activity. Other HTTP errors and transport failures
     * show a snackbar on the anchor view.
     */
    private void remove(View v, int position, int evId) {
        if (Utils.isOnline(context)) {
            // The progress indicator is hidden in both onResponse and onFailure, so every enqueued
            // call dismisses it.
            Alert.showProgress(context);
            ApiInterface apiInterface = ApiClient.getAuthClient().create(ApiInterface.class);
            Call<StatusResponse> call = apiInterface.deleteEV(evId);

            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            // Removes the row at the position captured when the menu opened, then
                            // redraws the whole list rather than a single item.
                            evList.remove(position);
                            notifyDataSetChanged();
                            // When the last vehicle is gone, a broadcast named after the hosting
                            // context's class carries AppConfig.DELETE in its "action" extra, so a
                            // receiver registered under that name can react to the empty list.
                            if (evList.size() == 0)
                                context.sendBroadcast(new Intent(context.getClass().getName()).putExtra("action", AppConfig.DELETE));
                            Toast.makeText(context, context.getString(R.string.ev_removed_successfully), Toast.LENGTH_SHORT).show();
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.RECORD_NOT_FOUND)) {
                            Alert.alertOkButton(context, null, context.getString(R.string.record_not_found));
                        } else {
                            Alert.alertOkButton(context, null, context.getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                        } else
                            Alert.snackbarOk(v, context.getString(R.string.somthing_went_wrong));
                    }
                }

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
