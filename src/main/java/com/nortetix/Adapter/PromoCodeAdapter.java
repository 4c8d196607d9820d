/*
 * Lists promo codes in a RecyclerView with one layout_promocode row each, showing the code, amount
 * and date; rows have no click handling. The view holder finds its three text views once, and
 * onBindViewHolder fills them from the PromoCode at that position.
 */
package com.nortetix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Class.PromoCode;
import com.nortetix.R;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

public class PromoCodeAdapter extends RecyclerView.Adapter<PromoCodeAdapter.PromoCodeViewHolder> {

    private Context context;
    private ArrayList<PromoCode> promoCodeList = new ArrayList<>();

    /**
     * The list must not be null, because getItemCount calls size on it; it is used directly, not
     * copied.
     */
    public PromoCodeAdapter(Context context, ArrayList<PromoCode> promoCodeList) {
        this.context = context;
        this.promoCodeList = promoCodeList;
    }

    @Override
    public PromoCodeAdapter.PromoCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PromoCodeAdapter.PromoCodeViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_promocode, parent, false));
    }

    @Override
    public void onBindViewHolder(PromoCodeAdapter.PromoCodeViewHolder holder, int position) {
        PromoCode promoCode = promoCodeList.get(position);

        holder.textViewCode.setText(promoCode.code);
        // The currency symbol comes from the app-wide AppConfig, not from a station's currency as
        // it does in PortAdapter.
        holder.textViewAmount.setText(AppConfig.currencySymbol() + Utils.currencyFormat(promoCode.amount));
        // The stored dateTime goes through Utils.localDateTime before it is shown, rather than
        // being displayed as stored.
        holder.textViewDate.setText(Utils.localDateTime(promoCode.dateTime));
    }

    @Override
    public int getItemCount() {
        return promoCodeList.size();
    }

    public class PromoCodeViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewCode;
        private TextView textViewAmount;
        private TextView textViewDate;

        public PromoCodeViewHolder(View view) {
            super(view);
            textViewCode = view.findViewById(R.id.textViewCode);
            textViewAmount = view.findViewById(R.id.textViewAmount);
            textViewDate = view.findViewById(R.id.textViewDate);
        }
    }
}
