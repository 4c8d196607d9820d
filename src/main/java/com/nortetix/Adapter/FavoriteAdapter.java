/*
 * Lists favourite charging stations as cards showing a reference number, an optional HTML address
 * and a station image. Tapping a card opens StationInfoActivity for that station id. The overflow
 * button opens a popup to unfavourite the station or open a route on the map. Unfavouriting asks
 * for confirmation, sends the station id through the favourite endpoint, and removes the row from
 * the shared list only when the reply status is 200. When the list becomes empty, a broadcast goes
 * out so the hosting screen can react.
 */
package com.nortetix.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.FavRequest;
import com.nortetix.API.FavResponse;
import com.nortetix.Class.Station;
import com.nortetix.Class.User;
import com.nortetix.R;
import com.nortetix.StationInfoActivity;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavViewHolder> {
    /**
     * The constructor replaces this with the caller's list, so removals here also shrink the list
     * the caller holds.
     */
    private ArrayList<Station> stationList = new ArrayList<>();

    private Context context;

    public FavoriteAdapter(Context context, ArrayList<Station> stationList) {
        this.context = context;
        this.stationList = stationList;
    }

    @Override
    public FavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_favorite, parent, false);
        FavViewHolder favViewHolder = new FavViewHolder(view);
        return favViewHolder;
    }

    @Override
    public void onBindViewHolder(final FavViewHolder holder, final int position) {
        final Station station = stationList.get(position);
        holder.textViewTitle.setText(station.referNo);

        // The address row is shown only for a non-null, non-empty address; null or an empty string
        // hides it with GONE so it takes no space.
        if (station.stationAddress != null) {
            if (station.stationAddress.length() > 0) {
                // From API 24, Html.fromHtml takes a mode flag, so legacy mode is passed there and
                // the one-argument form is used on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.textViewAddress.setText(Html.fromHtml(station.stationAddress, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.textViewAddress.setText(Html.fromHtml(station.stationAddress));
                }
                holder.textViewAddress.setVisibility(View.VISIBLE);
            } else
                holder.textViewAddress.setVisibility(View.GONE);
        } else
            holder.textViewAddress.setVisibility(View.GONE);

        // The default icon is set first so that a recycled row never keeps the previous station's
        // picture while the new one loads.
        holder.imageViewStation.setImageResource(R.drawable.ic_station);
        // An empty image path keeps the default icon; otherwise Glide loads the path into the
        // view, with a thumbnail request at full size.
        if (station.stationImage.length() > 0) {
            Glide.with(holder.imageViewStation.getContext())
                    .load(station.stationImage)
                    .thumbnail(1f)
                    .into(holder.imageViewStation);
        } else
            holder.imageViewStation.setImageResource(R.drawable.ic_station);

        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an
                // activity; the opened screen receives only the station id.
                context.startActivity(new Intent(context, StationInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("stationId", station.stationId));
            }
        });

        //click event implement
        holder.imageButtonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position, which remove later uses as the index to delete.
                menu(v, station, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stationList.size();
    }

    public class FavViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ConstraintLayout constraintLayout;
        private ImageView imageViewStation;
        private TextView textViewTitle, textViewAddress;
        private ImageButton imageButtonMore;

        public FavViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            constraintLayout = view.findViewById(R.id.constraintLayout);
            imageViewStation = view.findViewById(R.id.imageViewStation);
            textViewTitle = view.findViewById(R.id.textViewTitle);
            textViewAddress = view.findViewById(R.id.textViewAddress);
            imageButtonMore = view.findViewById(R.id.imageButtonMore);
        }
    }

    /**
     * Builds the favourite popup on the tapped button. Remove goes through a confirmation dialog,
     * route map hands the station coordinates to Utils.openGoogleMap, and unknown items return
     * false so they are not consumed.
     */
    private void menu(View v, Station station, int position) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_fav, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_remove:
                        // The dialog cannot be cancelled, so only the yes or no buttons close it;
                        // yes closes the dialog before starting the request.
                        new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                                .setCancelable(false)
                                .setMessage(context.getString(R.string.do_you_want_to_remove_station_from_favorites))
                                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        remove(v, position, station.stationId);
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
                    case R.id.nav_route_map:
                        Utils.openGoogleMap(context, station.latitude, station.longitude);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Unfavourites a station on the server. When offline it shows a snackbar and makes no request;
     * otherwise a progress indicator stays up until onResponse or onFailure hides it.
     */
    private void remove(View v, int position, int stationId) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            // The request carries only the station id.
            FavRequest favRequest = new FavRequest();
            favRequest.stationId = stationId;

            ApiInterface apiInterface = ApiClient.getAuthClient().create(ApiInterface.class);
            Call<FavResponse> call = apiInterface.favourite(favRequest);

            call.enqueue(new Callback<FavResponse>() {
                @Override
                public void onResponse(Call<FavResponse> call, Response<FavResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Even after a successful HTTP call, the row is removed and the list
                        // redrawn only when the body status is 200.
                        if (response.body().getStatus() == 200) {
                            stationList.remove(position);
                            notifyDataSetChanged();
                            // An emptied list sends a broadcast named after the host context's
                            // class, with AppConfig.DELETE in the "action" extra.
                            if (stationList.size() == 0)
                                context.sendBroadcast(new Intent(context.getClass().getName()).putExtra("action", AppConfig.DELETE));
                            Toast.makeText(context, context.getString(R.string.station_removed_from_favourite), Toast.LENGTH_SHORT).show();
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.RECORD_NOT_FOUND)) {
                            Alert.alertOkButton(context, null, context.getString(R.string.record_not_found));
                        } else {
                            Alert.alertOkButton(context, null, context.getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // HTTP 401 clears the stored user and shows an alert that finishes the
                        // activity; any other HTTP error shows a snackbar on the tapped view.
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                        } else
                            Alert.snackbarOk(v, context.getString(R.string.somthing_went_wrong));
                    }
                }

                @Override
                public void onFailure(Call<FavResponse> call, Throwable t) {
                    // Network errors and response conversion errors land here and show a
                    // server-failure snackbar.
                    Alert.hideProgress();
                    Alert.snackbarOk(v, context.getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(v, context.getString(R.string.no_internet_connection));
        }
    }
}
