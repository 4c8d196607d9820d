/*
 * Shows the signed-in user's account balance, with buttons for adding money, managing cards and
 * auto reload. userInfo writes the balance text from User.accountBalance. onResume draws it and
 * calls AutoRefresh.accountBalance. The receiver redraws it when a broadcast with this class's
 * name carries action USER_INFO, and any other broadcast to this screen closes it.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.Utils;

public class WalletActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private TextView textViewAvailableBalance;
    private Button buttonAddMoney, buttonManageCard, buttonAutoReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        textViewAvailableBalance = findViewById(R.id.textViewAvailableBalance);
        buttonAddMoney = findViewById(R.id.buttonAddMoney);
        buttonManageCard = findViewById(R.id.buttonManageCard);
        buttonAutoReload = findViewById(R.id.buttonAutoReload);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three buttons push their screens over this one; when the user comes back,
                // onResume redraws the balance.
                startActivity(new Intent(getBaseContext(), AddMoneyActivity.class));
            }
        });

        buttonManageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), ManageCardActivity.class));
            }
        });

        buttonAutoReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), AutoReloadActivity.class));
            }
        });

        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(WalletActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()) {
            // Without a session the screen closes and no refresh is started.
            finish();
        } else {
            // The stored balance is drawn at once, before AutoRefresh.accountBalance is called
            // with this activity.
            userInfo();
            AutoRefresh.accountBalance(this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The not-exported registration and filter already limit delivery to this app and this
            // action, so this check repeats the filter.
            if (intent.getAction().equals(WalletActivity.class.getName())) {
                try {
                    // A broadcast with no extras or no action extra throws here, and the catch
                    // then finishes the screen, the same outcome as an unknown action.
                    // equalsIgnoreCase matches USER_INFO in any letter case.
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.USER_INFO)) {
                        userInfo();
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        }
    };

    private void userInfo() {
        // The currency symbol is prefixed directly to the formatted balance, with no space between
        // them.
        textViewAvailableBalance.setText(AppConfig.currencySymbol() + Utils.currencyFormat(User.accountBalance));
    }
}
