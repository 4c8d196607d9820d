/*
 * Shows saved cards with a radio button, letting the user choose one at a time.
 * lastSelectedPosition holds the chosen row, and binding checks a row's button only when its
 * position matches. Tapping either the row or its button stores the position, redraws every row so
 * the previous choice clears, and broadcasts CARD_SELECTION with that position under the context's
 * class name. The receiving screen maps the position back to its own card list.
 */
package com.nortetix.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Class.Card;
import com.nortetix.R;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

public class CardRadioAdapter extends RecyclerView.Adapter<CardRadioAdapter.CardViewHolder> {

    /**
     * A value of -1 matches no position, so no row is checked until the user picks one.
     */
    private int lastSelectedPosition = -1;
    private Context context;
    private ArrayList<Card> list;

    public CardRadioAdapter(Context context, ArrayList<Card> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_card_radio, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder cardViewHolder, int i) {

        Card card = list.get(i);

        cardViewHolder.imageView.setImageResource(Utils.cardResource(context, card.cardType));
        cardViewHolder.textViewCardNo.setText(AppConfig.CARD_MASK + card.cardNo);
        cardViewHolder.textViewExpiry.setText(card.expiryMonth + "/" + card.expiryYear);

        // Setting the checked state on every bind matters because holders are reused. Without it,
        // a recycled row could keep a stale check mark.
        cardViewHolder.radioButton.setChecked(lastSelectedPosition == i);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private ImageView imageView;
        private TextView textViewCardNo, textViewExpiry;
        private RadioButton radioButton;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);

            constraintLayout = itemView.findViewById(R.id.constraintLayout);

            imageView = itemView.findViewById(R.id.imageView);
            textViewCardNo = itemView.findViewById(R.id.textViewCardNo);
            textViewExpiry = itemView.findViewById(R.id.textViewExpiry);

            radioButton = itemView.findViewById(R.id.radioButton);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition reads the row's position at click time, so the stored
                    // value stays correct after rows shift.
                    lastSelectedPosition = getAdapterPosition();
                    notifyDataSetChanged();

                    context.sendBroadcast(new Intent(context.getClass().getName())
                            .putExtra("action", "CARD_SELECTION")
                            .putExtra("position", lastSelectedPosition));
                }
            });

            constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checks the button immediately so the tap shows at once. notifyDataSetChanged
                    // then rebinds every row from lastSelectedPosition.
                    radioButton.setChecked(true);

                    lastSelectedPosition = getAdapterPosition();
                    notifyDataSetChanged();

                    // Sends the same broadcast as the radio button, so the receiver cannot tell
                    // which of the two was tapped.
                    context.sendBroadcast(new Intent(context.getClass().getName())
                            .putExtra("action", "CARD_SELECTION")
                            .putExtra("position", lastSelectedPosition));
                }
            });
        }
    }
}
