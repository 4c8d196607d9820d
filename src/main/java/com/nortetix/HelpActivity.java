/*
 * Shows a help screen with a custom action bar, pushed down by the status bar height, and two
 * buttons that open the about and FAQ pages in an external viewer when the device is online.
 */
package com.nortetix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;

public class HelpActivity extends AppCompatActivity {

    private Button buttonAboutUs, buttonFAQ;
    private ImageButton imageButtonBack;
    private ConstraintLayout constraintLayoutActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        buttonAboutUs = findViewById(R.id.buttonAboutUs);
        buttonFAQ = findViewById(R.id.buttonFAQ);

        //Add margin at top of action bar for the status bar
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        buttonAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online check runs on each tap; without a connection, a snackbar anchored to
                // the tapped button is shown instead of launching the viewer.
                if (Utils.isOnline(HelpActivity.this)) {
                    // ACTION_VIEW with the configured URL lets the system pick an app that can
                    // open it.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppConfig.ABOUT_US_URL)));
                } else {
                    Alert.snackbarOk(view, getString(R.string.no_internet_connection));
                }
            }
        });
        buttonFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isOnline(HelpActivity.this)) {
                    // Same flow as the about button, with the FAQ address.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppConfig.FAQ_URL)));
                } else {
                    Alert.snackbarOk(view, getString(R.string.no_internet_connection));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity and skips the default back handling.
        finish();
    }
}
