/*
 * Shows the ports of one station as rows in a RecyclerView and opens a port screen when a row is
 * tapped. onCreateViewHolder inflates layout_port, and PortViewHolder looks up its views once.
 * onBindViewHolder fills those views from the port at that position, using the shared StationShort
 * for charger type and currency. The tap handler sends the position and JSON forms of the station
 * summary and the port to GuestPortActivity or PortActivity, chosen by the isGuest flag given at
 * construction.
 */
package com.nortetix.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Class.Station;
import com.nortetix.Class.StationShort;
import com.nortetix.GuestPortActivity;
import com.nortetix.PortActivity;
import com.nortetix.R;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PortAdapter extends RecyclerView.Adapter<PortAdapter.PortViewHolder> {

    private Context context;
    private StationShort stationShort;
    private ArrayList<Station.Port> portList = new ArrayList<>();
    private boolean isGuest;

    public PortAdapter(Context context, StationShort stationShort, ArrayList<Station.Port> list, boolean isGuest) {
        this.context = context;
        this.stationShort = stationShort;
        // Keeps the caller's list itself, not a copy, replacing the initial empty list; changes
        // the caller makes to that list show once the adapter is notified.
        this.portList = list;
        this.isGuest = isGuest;
    }

    @Override
    public PortAdapter.PortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PortAdapter.PortViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_port, parent, false));
    }

    @Override
    public void onBindViewHolder(PortAdapter.PortViewHolder holder, final int position) {

        final Station.Port port = portList.get(position);

        // Every display step runs inside one try; an exception in any step skips the steps after
        // it for this row, and the click listener below is still attached.
        try {

            // The label is derived from the row position, not from the port's own fields.
            holder.textViewPortLabel.setText(Utils.connectorName(context, position));
            holder.imageViewPortType.setImageResource(Utils.connectorTypeResource(port.connectorType, stationShort.chagerType));
            holder.textViewPortType.setText(port.connectorName);

            holder.textViewPortStatus.setText(Utils.portStatus(context, port.status));
            holder.textViewPortStatus.setTextColor(Utils.portTextColor(context, port.status));
            holder.constraintLayoutPort.setBackground(Utils.portBackgroundColor(context, port.status));

            // A positive price shows the symbol and the formatted amount, then "/" and the unit
            // when one exists; a unit of kWh, for example, gives symbol, amount, then "/kWh". A
            // price of zero or less shows the free string instead.
            if (port.portPrice > 0) {
                if (port.portPriceUnit != null && port.portPriceUnit.length() > 0) {
                    holder.textViewPortPrice.setText(Utils.currencySymbol(stationShort.currencyCode, stationShort.currencySymbol) + Utils.currencyFormat(port.portPrice) + "/" + port.portPriceUnit);
                } else {
                    holder.textViewPortPrice.setText(Utils.currencySymbol(stationShort.currencyCode, stationShort.currencySymbol) + Utils.currencyFormat(port.portPrice));
                }
            } else {
                holder.textViewPortPrice.setText(context.getString(R.string.free));
            }

        } catch (Exception e) {

        }

        holder.constraintLayoutPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the value captured at bind time; stationShort and port are turned
                // into JSON strings by Gson and sent as string extras under the keys position,
                // stationShort and port.
                context.startActivity(new Intent(context, isGuest ? GuestPortActivity.class : PortActivity.class)
                        .putExtra("position", position)
                        .putExtra("stationShort", new Gson().toJson(stationShort))
                        .putExtra("port", new Gson().toJson(port)));

            }
        });

    }

    @Override
    public int getItemCount() {
        return portList.size();
    }

    public class PortViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayoutPort;
        private TextView textViewPortLabel;
        private ImageView imageViewPortType;
        private TextView textViewPortType;
        private TextView textViewPortStatus;
        private TextView textViewPortPrice;

        public PortViewHolder(View view) {
            super(view);

            constraintLayoutPort = view.findViewById(R.id.constraintLayoutPort);
            textViewPortLabel = view.findViewById(R.id.textViewPortLabel);
            imageViewPortType = view.findViewById(R.id.imageViewPortType);
            textViewPortType = view.findViewById(R.id.textViewPortType);
            textViewPortStatus = view.findViewById(R.id.textViewPortStatus);
            textViewPortPrice = view.findViewById(R.id.textViewPortPrice);

        }
    }

}
