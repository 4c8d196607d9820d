/*
 * Shows the details of one past charging session and its feedback, and opens the screen for giving
 * or editing feedback. The session arrives as JSON in the chargingActivity extra, is parsed with
 * Gson in onCreate and kept in a field. setData copies that field into the views on every resume,
 * so a session replaced while this screen is in the background appears when it returns. A
 * non-exported broadcast with this class's name as its action either swaps in an updated session
 * for the feedback-update action or closes the screen. Opening the screen also requests an in-app
 * review flow.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.Class.ChargingActivity;
import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;

public class ChargingActivityInfoActivity extends AppCompatActivity {

    private ConstraintLayout   constraintLayoutActionBar;
    private ImageButton        imageButtonBack;

    private TextView                    textViewStationId;
    private TextView                    textViewAddress;
    private TextView                    textViewPort;
    private TextView                    textViewLevel;
    private TextView                    textViewStartTime;
    private TextView                    textViewEndTime;
    private TextView                    textViewDuration;
    private TextView                    textViewEnergy;
    private TextView                    textViewPrice;
    private TextView                    textViewTransactionFee;
    private TextView                    textViewTotal;
    /**
     * Parsed from the launch extra and replaced by feedback-update broadcasts; both feedback
     * buttons pass it on, serialized back to JSON.
     */
    private ChargingActivity            chargingActivity;
    private TextView                    textViewFeedbackComment;
    private ImageView                   imageViewFeedbackRating;
    private TextView                    textViewFeedbackRating;
    private ImageButton                 imageButtonEdit;
    private Button                      buttonFeedback;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_info);

        // A missing extras bundle or malformed JSON throws here and finishes the screen. The rest
        // of onCreate still runs, but a finish during onCreate skips onResume, so setData never
        // runs with a failed parse.
        try {
            chargingActivity = new Gson().fromJson(getIntent().getExtras().getString("chargingActivity"), ChargingActivity.class);
        } catch ( Exception e ) {
            onBackPressed();
        }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);

        textViewStationId = findViewById(R.id.textViewStationId);
        textViewAddress = findViewById(R.id.textViewAddress);
        textViewPort = findViewById(R.id.textViewPort);
        textViewLevel = findViewById(R.id.textViewLevel);
        textViewStartTime = findViewById(R.id.textViewStartTime);
        textViewEndTime = findViewById(R.id.textViewEndTime);
        textViewDuration = findViewById(R.id.textViewDuration);
        textViewEnergy = findViewById(R.id.textViewEnergy);
        textViewPrice = findViewById(R.id.textViewPrice);
        textViewTransactionFee = findViewById(R.id.textViewTransactionFee);
        textViewTotal = findViewById(R.id.textViewTotal);
        textViewFeedbackComment = findViewById(R.id.textViewFeedbackComment);
        imageViewFeedbackRating = findViewById(R.id.imageViewFeedbackRating);
        textViewFeedbackRating = findViewById(R.id.textViewFeedbackRating);
        imageButtonEdit = findViewById(R.id.imageButtonEdit);
        buttonFeedback = findViewById(R.id.buttonFeedback);

        // Moves the action bar below the status bar; the cast requires a ConstraintLayout parent.
        ConstraintLayout.LayoutParams pLayoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        pLayoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(pLayoutParams);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            onBackPressed();
        }});

        // Opens the feedback screen with the current session serialized to JSON. setData shows
        // this button only when no feedback exists.
        buttonFeedback.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            startActivity(new Intent(getBaseContext(), FeedbackActivity.class).putExtra("chargingActivity", new Gson().toJson(chargingActivity)));
        }});

        imageButtonEdit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            // Same target and extra as the feedback button; shown only when feedback exists, so
            // that it can be edited.
            startActivity(new Intent(getBaseContext(), FeedbackActivity.class).putExtra("chargingActivity", new Gson().toJson(chargingActivity)));
        }});

        // Requests a review flow each time this screen is created and launches it only when the
        // request succeeds. Whether a dialog actually appears is decided by the review API.
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> requestReviewFlow = reviewManager.requestReviewFlow();
        requestReviewFlow.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
        @Override
        public void onComplete( Task<ReviewInfo> task ) {
            if ( task.isSuccessful() ) {
                reviewManager.launchReviewFlow(ChargingActivityInfoActivity.this, task.getResult());
            } else {
                // On failure, only the exception message is logged and the screen carries on.
                Log.d("AppReview", task.getException().getMessage());
            }
        }});

        // Not exported and registered with this class's name as its only action; it stays
        // registered until onDestroy, so it also receives broadcasts while the screen is paused.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(ChargingActivityInfoActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the session has ended, the screen closes. Otherwise the views are refilled from the
        // current field, which picks up any update received by broadcast while paused.
        if ( !User.session() ) {
            finish();
        } else {
            setData(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch ( Exception e ) {}
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            if ( intent.getAction().equals(ChargingActivityInfoActivity.class.getName()) ) {
                try {
                    String action = intent.getExtras().getString("action");
                    // Any other action closes the screen, and a missing extras bundle or action
                    // throws and also closes it. An update only replaces the field; the views
                    // change at the next setData call in onResume.
                    if ( action.equalsIgnoreCase(AppConfig.UPDATE_FEEDBACK) ) {
                        chargingActivity = new Gson().fromJson(intent.getExtras().getString("chargingActivity"), ChargingActivity.class);
                    } else {
                        finish();
                    }
                } catch ( Exception e ) {
                    finish();
                }
            }
        }
    };

    private void setData( Context context ) {
        // Requires chargingActivity to be non-null; it is only reached after a successful parse in
        // onCreate or a broadcast update.
        textViewStationId.setText(chargingActivity.referNo);

        // Hidden first and shown only for a non-empty address, which is rendered as HTML. The form
        // with a mode flag is used from API 24 on; older versions use the one-argument form.
        textViewAddress.setVisibility(View.GONE);
        if ( chargingActivity.stationAddress != null && chargingActivity.stationAddress.length() > 0 ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                textViewAddress.setText(Html.fromHtml(chargingActivity.stationAddress, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textViewAddress.setText(Html.fromHtml(chargingActivity.stationAddress));
            }
            textViewAddress.setVisibility(View.VISIBLE);
        }

        // Raw values become display text through Utils helpers. Each money line is the symbol
        // derived from currencyCode and currencySymbol, followed directly by the formatted amount
        // with no space.
        textViewPort.setText(Utils.connectorName(context, chargingActivity.port));
        textViewLevel.setText(Utils.connectorLevel(context, chargingActivity.level));
        textViewStartTime.setText(Utils.localDateTime(chargingActivity.startTime));
        textViewEndTime.setText(Utils.localDateTime(chargingActivity.endTime));
        textViewDuration.setText(Utils.hHMMSS(chargingActivity.duration));
        // Energy gets a space and the kWh unit string after the formatted number.
        textViewEnergy.setText(Utils.kWhFormat(chargingActivity.kWhUsed) + " " + getString(R.string.kwh));
        textViewPrice.setText(Utils.currencySymbol(chargingActivity.currencyCode, chargingActivity.currencySymbol) + Utils.currencyFormat(chargingActivity.cost));
        textViewTransactionFee.setText(Utils.currencySymbol(chargingActivity.currencyCode, chargingActivity.currencySymbol) + Utils.currencyFormat(chargingActivity.transactionFee));
        textViewTotal.setText(Utils.currencySymbol(chargingActivity.currencyCode, chargingActivity.currencySymbol) + Utils.currencyFormat(chargingActivity.total));

        // feedbackCount works as a rating from 1 to 5 that picks both the face icon and the label;
        // for example, 3 shows ic_mood_3 with the average text. Other values leave the icon and
        // label as they were.
        if ( chargingActivity.feedbackCount == 1 ) {
            imageViewFeedbackRating.setImageResource(R.drawable.ic_mood_1);
            textViewFeedbackRating.setText(getString(R.string.very_poor));
        } else if ( chargingActivity.feedbackCount == 2 ) {
            imageViewFeedbackRating.setImageResource(R.drawable.ic_mood_2);
            textViewFeedbackRating.setText(getString(R.string.poor));
        } else if ( chargingActivity.feedbackCount == 3 ) {
            imageViewFeedbackRating.setImageResource(R.drawable.ic_mood_3);
            textViewFeedbackRating.setText(getString(R.string.average));
        } else if ( chargingActivity.feedbackCount == 4 ) {
            imageViewFeedbackRating.setImageResource(R.drawable.ic_mood_4);
            textViewFeedbackRating.setText(getString(R.string.good));
        } else if ( chargingActivity.feedbackCount == 5 ) {
            imageViewFeedbackRating.setImageResource(R.drawable.ic_mood_5);
            textViewFeedbackRating.setText(getString(R.string.excellent));
        }
        // The comment is set whatever its value, but it is only visible when a rating exists.
        textViewFeedbackComment.setText(chargingActivity.feedbackComment);

        // Any positive count shows the rating, comment and edit button and hides the feedback
        // button; zero or less does the reverse. A count above 5 therefore shows rating views that
        // this method did not update.
        if ( chargingActivity.feedbackCount > 0 ) {
            imageViewFeedbackRating.setVisibility(View.VISIBLE);
            textViewFeedbackRating.setVisibility(View.VISIBLE);
            imageButtonEdit.setVisibility(View.VISIBLE);
            textViewFeedbackComment.setVisibility(View.VISIBLE);
            buttonFeedback.setVisibility(View.GONE);
        } else {
            imageViewFeedbackRating.setVisibility(View.GONE);
            textViewFeedbackRating.setVisibility(View.GONE);
            imageButtonEdit.setVisibility(View.GONE);
            textViewFeedbackComment.setVisibility(View.GONE);
            buttonFeedback.setVisibility(View.VISIBLE);
        }
    }

}
