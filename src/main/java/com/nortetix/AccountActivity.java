/*
 * Shows the signed-in user's account screen: a header with the profile image text, name and
 * balance, and a single-column list of eight menu entries handed to AccountAdapter. onCreate binds
 * the views, moves the action bar below the status bar, builds the menu and registers a receiver
 * whose action is this class's name. userInfo fills the header; it runs from onResume while
 * User.session() is true and again whenever that broadcast arrives, so the app can refresh the
 * header by sending it. Without a session the screen finishes instead, and the receiver is
 * unregistered in onDestroy.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Adapter.AccountAdapter;
import com.nortetix.Class.Menu;
import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

public class AccountActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private TextView textViewProfileImage, textViewAccountName, textViewAccountBalance;
    private RecyclerView recyclerView;

    private ArrayList<Menu> menuList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        textViewProfileImage = findViewById(R.id.textViewProfileImage);
        textViewAccountName = findViewById(R.id.textViewAccountName);
        textViewAccountBalance = findViewById(R.id.textViewAccountBalance);
        recyclerView = findViewById(R.id.recyclerView);


        // The top margin equals the status bar height, so the action bar starts just below it; for
        // example, a 24 px status bar gives a 24 px margin. setLayoutParams applies the changed
        // margin.
        int statusBarHeight = Utils.getStatusBarHeight(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        constraintLayoutActionBar.setLayoutParams(layoutParams);


        // The list order is the display order, so the adapter shows these entries at positions 0
        // to 7.
        menuList.add(new Menu(R.drawable.ic_account, getString(R.string.my_profile)));
        menuList.add(new Menu(R.drawable.ic_ev, getString(R.string.my_ev)));
        menuList.add(new Menu(R.drawable.ic_wallet, getString(R.string.my_wallet)));
        menuList.add(new Menu(R.drawable.ic_rfid, getString(R.string.manage_rfid_cards)));
        menuList.add(new Menu(R.drawable.ic_rfid_history, getString(R.string.rfid_requests)));
        menuList.add(new Menu(R.drawable.ic_promocode, getString(R.string.promocode)));
        menuList.add(new Menu(R.drawable.ic_promocode_history, getString(R.string.promocode_history)));
        menuList.add(new Menu(R.drawable.ic_change_password, getString(R.string.change_password)));

        // A GridLayoutManager with a span count of 1 lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(new AccountAdapter(this, menuList));

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The filter action is the fully qualified class name, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(AccountActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // This check runs on every resume, so returning here after the session ends closes the
        // screen instead of showing old data.
        if (!User.session()) {
            finish();
        } else {
            userInfo();
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, and the empty catch stops
        // onDestroy from failing in that case.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the class-name action refreshes the header.
            if (intent.getAction().equals(AccountActivity.class.getName())) {
                userInfo();
            }
        }
    };



    public void userInfo() {
        textViewProfileImage.setText(User.profileImage());

        // The Html.fromHtml overload with a mode flag exists from API 24 (N); older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewAccountName.setText(Html.fromHtml(User.fullName(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textViewAccountName.setText(Html.fromHtml(User.fullName()));
        }

        // The balance text is the configured currency symbol followed directly by the formatted
        // amount, with no space between them.
        textViewAccountBalance.setText(AppConfig.currencySymbol() + Utils.currencyFormat(User.accountBalance));
    }
}
