/*
 * Renders stations as RecyclerView cards. Each card shows the reference number, then either the
 * distance in miles or the connector level, an optional HTML address, and up to three ports with
 * price, status colours and connector icon. Two flags fixed at construction choose the variant:
 * showDistance picks the second line, and a false withBackground repaints the divider light gray.
 * Tapping a card opens StationInfoActivity with that station's id. All binding runs inside one try
 * block with an empty catch, so an exception stops binding partway and the row keeps whatever had
 * been set before it.
 */
package com.nortetix.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Class.Station;
import com.nortetix.R;
import com.nortetix.StationInfoActivity;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {

    private Context context;
    private ArrayList<Station> stationList = new ArrayList<>();
    /**
     * Both are read on every bind and never reassigned, so every row of one adapter takes the same
     * variant.
     */
    private Boolean showDistance, withBackground;

    public StationAdapter(Context context, ArrayList<Station> list, Boolean showDistance, Boolean withBackground) {
        this.context = context;
        this.stationList = list;
        this.showDistance = showDistance;
        this.withBackground = withBackground;
    }

    @Override
    public StationAdapter.StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StationAdapter.StationViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_station, parent, false));
    }

    @Override
    public void onBindViewHolder(StationAdapter.StationViewHolder holder, int position) {

        final Station station = stationList.get(position);

        try {

            // station_id_s is a format string filled with the reference number as its single
            // argument.
            holder.textViewStationId.setText(String.format(context.getString(R.string.station_id_s), station.referNo));

            // With showDistance, station.distance is formatted by Utils.distance into the s_miles
            // string; otherwise the row shows the connector level label for station.level.
            if (showDistance) {
                holder.textViewDistance.setText(String.format(context.getString(R.string.s_miles), Utils.distance(station.distance)));
            } else {
                holder.textViewDistance.setText(Utils.connectorLevel(context, station.level));
            }

            // Both branches set visibility because a recycled card keeps the address state of the
            // station it showed before.
            if (station.stationAddress != null) {

                if (station.stationAddress.length() > 0) {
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

            // Only the false case sets a colour; with true, the divider keeps its layout colour,
            // which stays consistent because the flag is fixed per adapter.
            if (!withBackground) {
                holder.viewLine.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGray));
            }

            // All three port blocks are hidden first and shown again only for ports that exist. A
            // recycled card that showed three ports then shows one if the new station has one.
            // Ports past the third are not displayed.
            holder.constraintLayoutPort1.setVisibility(View.GONE);
            holder.constraintLayoutPort2.setVisibility(View.GONE);
            holder.constraintLayoutPort3.setVisibility(View.GONE);

            // The three port blocks repeat the same steps for indices 0, 1 and 2, each guarded by
            // the list size so a short list is never read past its end.
            if (station.ports.size() > 0) {

                Station.Port port = station.ports.get(0);

                holder.constraintLayoutPort1.setVisibility(View.VISIBLE);

                // A positive price gives symbol plus formatted price, adding "/" and the unit when
                // the unit is non-null and non-empty; zero or below shows the free string.
                // Example: price 0.3 with unit "kWh" gives the symbol, the formatted 0.3, then
                // "/kWh".
                if (port.portPrice > 0) {

                    if (port.portPriceUnit != null) {

                        if (port.portPriceUnit.length() > 0) {
                            holder.textViewPort1Price.setText(Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(port.portPrice) + "/" + port.portPriceUnit);
                        } else {
                            holder.textViewPort1Price.setText(Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(port.portPrice));
                        }

                    } else {
                        holder.textViewPort1Price.setText(Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(port.portPrice));
                    }

                } else {
                    holder.textViewPort1Price.setText(context.getString(R.string.free));
                }

                // port.status drives three things through Utils: the status label, the block's
                // background drawable and the label's text colour.
                holder.textViewPort1Status.setText(Utils.portStatus(context, port.status));
                holder.constraintLayoutPort1Background.setBackground(Utils.portBackgroundColor(context, port.status));

                holder.textViewPort1Status.setTextColor(Utils.portTextColor(context, port.status));

                // The icon depends on both the port's connectorType and the station's chagerType;
                // the label next to it is the port's own connectorName.
                holder.imageViewPort1Type.setImageResource(Utils.connectorTypeResource(port.connectorType, station.chagerType));
                holder.textViewPort1Type.setText(port.connectorName);

            }

            // Same steps as the first port, applied to the second block's views.
            if (station.ports.size() > 1) {

                Station.Port port = station.ports.get(1);

                holder.constraintLayoutPort2.setVisibility(View.VISIBLE);

                if (port.portPrice > 0) {

                    if (port.portPriceUnit != null) {

                        if (port.portPriceUnit.length() > 0) {
                            holder.textViewPort2Price.setText(Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(port.portPrice) + "/" + port.portPriceUnit);
                        } else {
                            holder.textViewPort2Price.setText(Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(port.portPrice));
                        }

                    } else {
                        holder.textViewPort2Price.setText(Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(port.portPrice));
                    }

                } else {
                    holder.textViewPort2Price.setText(context.getString(R.string.free));
                }

                holder.textViewPort2Status.setText(Utils.portStatus(context, port.status));
                holder.constraintLayoutPort2Background.setBackground(Utils.portBackgroundColor(context, port.status));
                holder.textViewPort2Status.setTextColor(Utils.portTextColor(context, port.status));

                holder.imageViewPort2Type.setImageResource(Utils.connectorTypeResource(port.connectorType, station.chagerType));
                holder.textViewPort2Type.setText(port.connectorName);

            }

            // Same steps again for the third port; any later ports are ignored.
            if (station.ports.size() > 2) {

                Station.Port port = station.ports.get(2);

                holder.constraintLayoutPort3.setVisibility(View.VISIBLE);

                if (port.portPrice > 0) {

                    if (port.portPriceUnit != null) {

                        if (port.portPriceUnit.length() > 0) {
                            holder.textViewPort3Price.setText(Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(port.portPrice) + "/" + port.portPriceUnit);
                        } else {
                            holder.textViewPort3Price.setText(Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(port.portPrice));
                        }

                    } else {
                        holder.textViewPort3Price.setText(Utils.currencySymbol(station.currencyCode, station.currencySymbol) + Utils.currencyFormat(port.portPrice));
                    }

                } else {
                    holder.textViewPort3Price.setText(context.getString(R.string.free));
                }

                holder.textViewPort3Status.setText(Utils.portStatus(context, port.status));
                holder.constraintLayoutPort3Background.setBackground(Utils.portBackgroundColor(context, port.status));
                holder.textViewPort3Status.setTextColor(Utils.portTextColor(context, port.status));

                holder.imageViewPort3Type.setImageResource(Utils.connectorTypeResource(port.connectorType, station.chagerType));
                holder.textViewPort3Type.setText(port.connectorName);

            }

            // The whole card is the click target; FLAG_ACTIVITY_NEW_TASK lets startActivity run
            // when context is not an Activity.
            holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    context.startActivity(new Intent(context, StationInfoActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("stationId", station.stationId));

                }
            });

        } catch (Exception e) {

        }

    }

    @Override
    public int getItemCount() {
        return stationList.size();
    }

    /**
     * Looks each view up once per holder so that binds reuse the references. Each port block has
     * an outer container toggled for visibility, an inner container coloured by status, an icon, a
     * type label, a status label and a price.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private TextView textViewStationId;
        private TextView textViewDistance;
        private TextView textViewAddress;

        private ConstraintLayout constraintLayoutPort1;
        private ConstraintLayout constraintLayoutPort1Background;
        private ImageView imageViewPort1Type;
        private TextView textViewPort1Type;
        private TextView textViewPort1Status;
        private TextView textViewPort1Price;

        private ConstraintLayout constraintLayoutPort2;
        private ConstraintLayout constraintLayoutPort2Background;
        private ImageView imageViewPort2Type;
        private TextView textViewPort2Type;
        private TextView textViewPort2Status;
        private TextView textViewPort2Price;

        private ConstraintLayout constraintLayoutPort3;
        private ConstraintLayout constraintLayoutPort3Background;
        private ImageView imageViewPort3Type;
        private TextView textViewPort3Type;
        private TextView textViewPort3Status;
        private TextView textViewPort3Price;

        /**
         * Divider whose colour changes only when withBackground is false.
         */
        private View viewLine;

        public StationViewHolder(View view) {
            super(view);

            constraintLayout = view.findViewById(R.id.constraintLayout);
            textViewStationId = view.findViewById(R.id.textViewStationId);
            textViewDistance = view.findViewById(R.id.textViewDistance);
            textViewAddress = view.findViewById(R.id.textViewAddress);

            constraintLayoutPort1 = view.findViewById(R.id.constraintLayoutPort1);
            constraintLayoutPort1Background = view.findViewById(R.id.constraintLayoutPort1Background);
            imageViewPort1Type = view.findViewById(R.id.imageViewPort1Type);
            textViewPort1Type = view.findViewById(R.id.textViewPort1Type);
            textViewPort1Status = view.findViewById(R.id.textViewPort1Status);
            textViewPort1Price = view.findViewById(R.id.textViewPort1Price);

            constraintLayoutPort2 = view.findViewById(R.id.constraintLayoutPort2);
            constraintLayoutPort2Background = view.findViewById(R.id.constraintLayoutPort2Background);
            imageViewPort2Type = view.findViewById(R.id.imageViewPort2Type);
            textViewPort2Type = view.findViewById(R.id.textViewPort2Type);
            textViewPort2Status = view.findViewById(R.id.textViewPort2Status);
            textViewPort2Price = view.findViewById(R.id.textViewPort2Price);

            constraintLayoutPort3 = view.findViewById(R.id.constraintLayoutPort3);
            constraintLayoutPort3Background = view.findViewById(R.id.constraintLayoutPort3Background);
            imageViewPort3Type = view.findViewById(R.id.imageViewPort3Type);
            textViewPort3Type = view.findViewById(R.id.textViewPort3Type);
            textViewPort3Status = view.findViewById(R.id.textViewPort3Status);
            textViewPort3Price = view.findViewById(R.id.textViewPort3Price);

            viewLine = view.findViewById(R.id.viewLine);

        }
    }

}
