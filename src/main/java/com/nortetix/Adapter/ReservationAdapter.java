/*
 * Shows reserved stations as RecyclerView rows with the reference number, an optional HTML
 * address, the reserved connector, the reservation id and its end time. Each row has two buttons.
 * One opens StationInfoActivity for that station's id. The other asks for confirmation and, on
 * yes, starts a WebSocketCancelReservation task with the station, port and reservation ids plus
 * the user's id and mobile number from User. The adapter never edits its list, so rows change only
 * when the caller notifies it.
 */
package com.nortetix.Adapter;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Class.Station;
import com.nortetix.Class.User;
import com.nortetix.R;
import com.nortetix.StationInfoActivity;
import com.nortetix.Task.WebSocketCancelReservation;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ReservationViewHolder> {

    /**
     * Same object as activity, kept as a Context for inflating layouts, looking up strings and
     * starting activities.
     */
    private Context context;
    private Activity activity;
    /**
     * The constructor replaces this with the caller's list itself, so the caller's later edits
     * appear only once it notifies the adapter.
     */
    private ArrayList<Station> stationList = new ArrayList<>();

    public ReservationAdapter(Activity activity, ArrayList<Station> list) {
        this.activity = activity;
        this.context = activity;
        this.stationList = list;
    }

    @Override
    public ReservationAdapter.ReservationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReservationAdapter.ReservationViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_reservation, parent, false));
    }

    @Override
    public void onBindViewHolder(ReservationAdapter.ReservationViewHolder holder, int position) {

        // Read at bind time; both click handlers capture this station, so they act on the data the
        // row was bound with.
        final Station station = stationList.get(position);

        holder.textViewTitle.setText(station.referNo);

        // Hidden when null or empty and visible otherwise; both branches set visibility because a
        // recycled row keeps the state of the station it showed before.
        if (station.stationAddress != null) {

            if (station.stationAddress.length() > 0) {
                // API 24 and up uses the mode overload, while older releases only have the
                // one-argument form; in both, tags in the address render as formatting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.textViewAddress.setText(Html.fromHtml(station.stationAddress, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.textViewAddress.setText(Html.fromHtml(station.stationAddress));
                }
                holder.textViewAddress.setVisibility(View.VISIBLE);
            } else {
                holder.textViewAddress.setVisibility(View.GONE);
            }

        } else {
            holder.textViewAddress.setVisibility(View.GONE);
        }

        holder.textViewPort.setText(Utils.connectorName(context, station.reservedPortName));

        holder.textViewReservationId.setText(station.reservationId);
        holder.textViewExpiryTime.setText(Utils.localDateTime(station.reservationEndTime));

        holder.buttonStationInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                // Activity; the station id is the only extra.
                context.startActivity(new Intent(context, StationInfoActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("stationId", station.stationId));

            }
        });

        holder.buttonCancelReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert(station, position);

            }
        });

    }


    @Override
    public int getItemCount() {
        return stationList.size();
    }


    public class ReservationViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewTitle;
        private TextView textViewAddress;
        private TextView textViewPort;
        private TextView textViewReservationId;
        private TextView textViewExpiryTime;
        private Button buttonStationInfo;
        private Button buttonCancelReservation;

        public ReservationViewHolder(View itemView) {
            super(itemView);

            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewAddress = itemView.findViewById(R.id.textViewAddress);
            textViewPort = itemView.findViewById(R.id.textViewPort);
            textViewReservationId = itemView.findViewById(R.id.textViewReservationId);
            textViewExpiryTime = itemView.findViewById(R.id.textViewExpiryTime);
            buttonStationInfo = itemView.findViewById(R.id.buttonStationInfo);
            buttonCancelReservation = itemView.findViewById(R.id.buttonCancelReservation);

        }
    }

    private boolean isLoadingAdded = false;

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * Back presses and outside taps cannot close this dialog, so it closes only through yes or no;
     * yes starts the cancel task and leaves the list here unchanged.
     */
    private void alert(Station station, int position) {

        new AlertDialog.Builder(context, R.style.AlertDialogStyle).setCancelable(false)
                .setMessage(context.getString(R.string.do_you_want_to_cancel_reservation)).setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

                // User.userId and User.address.mobile are read when yes is pressed, so they must
                // be set by then.
                new WebSocketCancelReservation(activity, station.stationId, station.referNo, station.reservedPortId, station.reservationId, User.userId, User.address.mobile).start();

            }
        }).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).show();

    }

}
