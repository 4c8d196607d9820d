/*
 * Entry screen for someone who is not signed in. Each of its three buttons opens login,
 * registration or guest browsing on top of it, and this screen stays in the back stack underneath.
 * It closes when a broadcast arrives whose action is this class's name. The receiver is registered
 * at the end of onCreate as not exported, so only this app's broadcasts reach it, and it is
 * unregistered in onDestroy.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class PreLoginActivity extends AppCompatActivity {

    private Button buttonLogin, buttonSignUp, buttonGuest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_login);

        buttonLogin = findViewById(R.id.buttonLogin);
        buttonSignUp = findViewById(R.id.buttonSignUp);
        buttonGuest = findViewById(R.id.buttonGuest);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen is pushed without finishing this one, so pressing back there
                // returns here.
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
            }
        });

        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), RegisterActivity.class));
            }
        });

        buttonGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), GuestActivity.class));
            }
        });

        // The filter's action is this class's fully qualified name, and senders must use exactly
        // that string for the screen to close.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(PreLoginActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example if onCreate stopped before registering it; that exception is
            // swallowed here.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    // Login and OTP verification send a plain broadcast, the forced update sends CLOSE_APP: both close this screen
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PreLoginActivity.class.getName())) {
                finish();
            }
        }
    };
}
