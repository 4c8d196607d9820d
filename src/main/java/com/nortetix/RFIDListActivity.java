/*
 * Shows the user's RFID cards in three swipeable tabs: activated, not activated and deactivated.
 * Each tab is a fragment that gets this activity and its status constant. A ViewPager2 adapter
 * creates the fragments by position, and a TabLayoutMediator labels the tabs from the same titles
 * array, so the array's order must match the positions in createFragment. The request-card button
 * opens a separate request screen. The list closes on resume when no session is open, and also on
 * a not-exported broadcast carrying this class's name.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.nortetix.Class.User;
import com.nortetix.Fragment.FragmentRFIDListActivated;
import com.nortetix.Fragment.FragmentRFIDListDeActivated;
import com.nortetix.Fragment.FragmentRFIDListNotActivated;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class RFIDListActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private Button buttonRequestCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfidlist);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        buttonRequestCard = findViewById(R.id.buttonRequestCard);

        // Pushes the custom action bar down by the status bar's height so it sits below the status
        // bar instead of under it.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        // One tab per card status; each fragment loads its own list when it is shown
        final String[] titles = {getString(R.string.activated), getString(R.string.not_activated), getString(R.string.deactivated)};
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position 1 (the second tab) is not activated and position 2 is deactivated. Any
                // other position, which can only be 0 since getItemCount is 3, falls through to
                // activated, matching the titles array order.
                if (position == 1) {
                    return FragmentRFIDListNotActivated.newInstance(RFIDListActivity.this, AppConfig.NOT_ACTIVATED);
                } else if (position == 2) {
                    return FragmentRFIDListDeActivated.newInstance(RFIDListActivity.this, AppConfig.DEACTIVATED);
                }
                return FragmentRFIDListActivated.newInstance(RFIDListActivity.this, AppConfig.ACTIVATED);
            }

            @Override
            public int getItemCount() {
                // The tab count comes from the titles array (3), so adding a status needs both a
                // new title and a new branch in createFragment.
                return titles.length;
            }
        });
        // attach() must run after setAdapter, because the mediator reads the ViewPager2 adapter to
        // build its tabs and refuses to attach when there is none.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(titles[position]);
            }
        }).attach();

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonRequestCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), RequestRFIDActivity.class));
            }
        });

        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(RFIDListActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the return from the request screen, so a session that
        // ended meanwhile closes the list.
        if (!User.session()) {
            finish();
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
            // The receiver may not be registered if onCreate did not finish; the resulting
            // exception is ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    // The fragments' session-expired and account alerts broadcast here
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RFIDListActivity.class.getName())) {
                finish();
            }
        }
    };
}
