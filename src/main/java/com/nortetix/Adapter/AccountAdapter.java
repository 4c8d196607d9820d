/*
 * Shows the account menu as rows of an icon and a title, and opens a screen when a row is tapped.
 * onCreateViewHolder inflates a row, and onBindViewHolder fills it from the Menu at that position
 * and attaches a click listener. The listener picks the target activity by comparing the row's
 * title with localised string resources, so routing depends on displayed text rather than on any
 * id. The adapter and every listener read the one list passed to the constructor.
 */
package com.nortetix.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.ChangePasswordActivity;
import com.nortetix.Class.Menu;
import com.nortetix.EVListActivity;
import com.nortetix.MyProfileActivity;
import com.nortetix.PromoCodeActivity;
import com.nortetix.PromoCodeHistoryActivity;
import com.nortetix.R;
import com.nortetix.RFIDListActivity;
import com.nortetix.RFIDRequestListActivity;
import com.nortetix.WalletActivity;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {

    /**
     * The empty initial list is replaced by the constructor argument, which is stored by
     * reference, so the caller's list is the one shown.
     */
    private ArrayList<Menu> list = new ArrayList<>();
    private Context context;

    public AccountAdapter(Context context, ArrayList<Menu> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_account, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder accountViewHolder, int i) {

        accountViewHolder.imageView.setImageResource(list.get(i).image);
        accountViewHolder.textView.setText(list.get(i).title);

        // The listener reads list.get(i) with the position captured at bind time, so it relies on
        // the row being rebound whenever items move.
        accountViewHolder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The titles are checked in order against eight string resources, and the first
                // match wins. A Menu whose title matches none of them does nothing when tapped,
                // and renaming a resource breaks routing unless the menu titles come from the same
                // resource.
                if (list.get(i).title.equals(context.getString(R.string.my_profile))) {

                    context.startActivity(new Intent(context, MyProfileActivity.class));

                } else if (list.get(i).title.equals(context.getString(R.string.my_ev))) {

                    context.startActivity(new Intent(context, EVListActivity.class));

                } else if (list.get(i).title.equals(context.getString(R.string.my_wallet))) {

                    context.startActivity(new Intent(context, WalletActivity.class));

                } else if (list.get(i).title.equals(context.getString(R.string.manage_rfid_cards))) {

                    context.startActivity(new Intent(context, RFIDListActivity.class));

                } else if (list.get(i).title.equals(context.getString(R.string.rfid_requests))) {

                    context.startActivity(new Intent(context, RFIDRequestListActivity.class));

                } else if (list.get(i).title.equals(context.getString(R.string.promocode))) {

                    context.startActivity(new Intent(context, PromoCodeActivity.class));

                } else if (list.get(i).title.equals(context.getString(R.string.promocode_history))) {

                    context.startActivity(new Intent(context, PromoCodeHistoryActivity.class));

                } else if (list.get(i).title.equals(context.getString(R.string.change_password))) {

                    context.startActivity(new Intent(context, ChangePasswordActivity.class));

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private ImageView imageView;
        private TextView textView;

        /**
         * The holder looks up its three views once, so binding a recycled row does not search the
         * layout again.
         */
        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);

            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
