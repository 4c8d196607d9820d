/*
 * Lets the user rate a charging session from 1 to 5 with an optional comment, saves it on the
 * server, and tells other screens about the change. The session arrives as a JSON ChargingActivity
 * extra, and its feedbackCount and feedbackComment fill in the mood panel and text box at start.
 * The five mood buttons only set the shared rating field and redraw one result panel. The submit
 * button checks that rating and calls submitFeedback. On a 200 body status, the updated session is
 * broadcast as JSON to two other screens and this one closes.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.FeedbackRequest;
import com.nortetix.API.FeedbackResponse;
import com.nortetix.Class.ChargingActivity;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private ConstraintLayout constraintLayoutResult;
    private ImageView imageViewResult;
    private TextView textViewResult;
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private ImageButton imageButton3;
    private ImageButton imageButton4;
    private ImageButton imageButton5;
    private EditText editTextComment;
    private Button buttonSubmit;

    private ApiInterface apiService;

    /**
     * Session being rated, parsed from the intent extra. Its feedbackId picks add or update, and
     * it is changed in place after a successful save so the broadcasts carry the new values.
     */
    private ChargingActivity chargingActivity;
    /**
     * Chosen score from 1 to 5, where 0 means nothing is chosen and submit is refused. It starts
     * from feedbackCount, so a session rated before can be resubmitted without tapping a mood
     * again.
     */
    private int rating = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        try {
            // The whole session is passed as a Gson string under "chargingActivity". A missing
            // extras bundle or malformed JSON throws into the catch.
            chargingActivity = new Gson().fromJson(getIntent().getExtras().getString("chargingActivity"), ChargingActivity.class);
        } catch (Exception ex) {
            onBackPressed();
        }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        constraintLayoutResult = findViewById(R.id.constraintLayoutResult);
        imageViewResult = findViewById(R.id.imageViewResult);
        textViewResult = findViewById(R.id.textViewResult);
        imageButton1 = findViewById(R.id.imageButton1);
        imageButton2 = findViewById(R.id.imageButton2);
        imageButton3 = findViewById(R.id.imageButton3);
        imageButton4 = findViewById(R.id.imageButton4);
        imageButton5 = findViewById(R.id.imageButton5);
        editTextComment = findViewById(R.id.editTextComment);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        // Built from ApiClient.getAuthClient(), where the password reset screen uses getClient().
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // adjust top margin
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        // Sets the custom bar's top margin to the status bar height so the bar starts below the
        // status bar.
        params.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);

        // IME_ACTION_DONE together with a raw TYPE_CLASS_TEXT input type makes the keyboard show a
        // Done key for this comment box.
        editTextComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextComment.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Hidden until a score exists, so a session with no earlier rating shows no mood panel.
        constraintLayoutResult.setVisibility(View.GONE);

        rating = chargingActivity.feedbackCount;
        // Restores an earlier rating. For example, feedbackCount 3 shows ic_mood_3 with the
        // average label. A value above 5 makes the panel visible without setting its image or
        // text.
        if (rating > 0) {
            constraintLayoutResult.setVisibility(View.VISIBLE);
            if (rating == 1) {
                imageViewResult.setImageResource(R.drawable.ic_mood_1);
                textViewResult.setText(getString(R.string.very_poor));
            } else if (rating == 2) {
                imageViewResult.setImageResource(R.drawable.ic_mood_2);
                textViewResult.setText(getString(R.string.poor));
            } else if (rating == 3) {
                imageViewResult.setImageResource(R.drawable.ic_mood_3);
                textViewResult.setText(getString(R.string.average));
            } else if (rating == 4) {
                imageViewResult.setImageResource(R.drawable.ic_mood_4);
                textViewResult.setText(getString(R.string.good));
            } else if (rating == 5) {
                imageViewResult.setImageResource(R.drawable.ic_mood_5);
                textViewResult.setText(getString(R.string.excellent));
            }
        }
        // Fills in the earlier comment so an edit starts from it.
        editTextComment.setText(chargingActivity.feedbackComment);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Every mood button writes the same rating field and redraws the one shared result panel,
        // so tapping another button just replaces the earlier choice.
        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 1;
                constraintLayoutResult.setVisibility(View.VISIBLE);
                imageViewResult.setImageResource(R.drawable.ic_mood_1);
                textViewResult.setText(getString(R.string.very_poor));
            }
        });

        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 2;
                constraintLayoutResult.setVisibility(View.VISIBLE);
                imageViewResult.setImageResource(R.drawable.ic_mood_2);
                textViewResult.setText(getString(R.string.poor));
            }
        });

        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 3;
                constraintLayoutResult.setVisibility(View.VISIBLE);
                imageViewResult.setImageResource(R.drawable.ic_mood_3);
                textViewResult.setText(getString(R.string.average));
            }
        });

        imageButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 4;
                constraintLayoutResult.setVisibility(View.VISIBLE);
                imageViewResult.setImageResource(R.drawable.ic_mood_4);
                textViewResult.setText(getString(R.string.good));
            }
        });

        imageButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 5;
                constraintLayoutResult.setVisibility(View.VISIBLE);
                imageViewResult.setImageResource(R.drawable.ic_mood_5);
                textViewResult.setText(getString(R.string.excellent));
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before any snackbar, alert or progress dialog appears.
                Utils.hideKeyBoard(FeedbackActivity.this);
                // rating is still 0 only when no mood was tapped and the session had no earlier
                // feedback.
                if (rating == 0) {
                    Alert.snackbarOk(v, getString(R.string.please_rate_your_experience));
                } else {
                    // The comment may be empty; only the rating is required.
                    submitFeedback(FeedbackActivity.this, rating, editTextComment.getText().toString());
                }
            }
        });

        // Listens for an action equal to this class name, so any broadcast with that action closes
        // the screen.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(FeedbackActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen and closes it once User.session() reports false.
        if (!User.session()) finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Wrapped in try because unregistering a receiver that is not registered throws
            // IllegalArgumentException, and the exception is deliberately ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(FeedbackActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Builds a FeedbackRequest from the session's feedbackId and sessionId plus the given rating
     * and comment, and sends it asynchronously. The progress dialog shown here is hidden in both
     * onResponse and onFailure.
     */
    private void submitFeedback(final Context context, final int rating, final String comment) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            final FeedbackRequest feedbackRequest = new FeedbackRequest();
            feedbackRequest.feedbackId = chargingActivity.feedbackId;
            feedbackRequest.rating = rating;
            feedbackRequest.comment = comment;
            feedbackRequest.sessionId = chargingActivity.sessionId;

            Call<FeedbackResponse> call;
            // A positive feedbackId means feedback already exists, so the call that gets enqueued
            // is updateFeedback. A value of 0 or less enqueues addFeedback.
            if (feedbackRequest.feedbackId > 0) {
                call = apiService.updateFeedback(feedbackRequest);
            } else {
                call = apiService.addFeedback(feedbackRequest);
            }
            call.enqueue(new Callback<FeedbackResponse>() {
                @Override
                public void onResponse(Call<FeedbackResponse> call, Response<FeedbackResponse> response) {
                    Alert.hideProgress();

                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);

                        // Success is judged by the status field in the body, not only by the HTTP
                        // code, so a 2xx reply can still carry 401 or an error message.
                        if (response.body().getStatus() == 200) {

                            // Tests the feedbackId captured before sending. On the add path the
                            // server's new id is stored in the session, so the next edit goes
                            // through update instead of add.
                            if (feedbackRequest.feedbackId > 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.feedback_updated_successfully), Toast.LENGTH_SHORT).show();
                            } else {
                                chargingActivity.feedbackId = response.body().getFeedback().getId();
                                Toast.makeText(getApplicationContext(), getString(R.string.feedback_added_successfully), Toast.LENGTH_SHORT).show();
                            }

                            // Copies the submitted values into the session so both broadcasts
                            // carry them.
                            chargingActivity.feedbackCount = rating;
                            chargingActivity.feedbackComment = comment;

                            // Sends one broadcast per receiving screen, each keyed on that
                            // screen's class name, with action UPDATE_FEEDBACK and the full
                            // session JSON. A screen that is not registered at that moment does
                            // not get it.
                            Intent intent = new Intent(ChargingActivityInfoActivity.class.getName());
                            intent.putExtra("action", AppConfig.UPDATE_FEEDBACK);
                            intent.putExtra("chargingActivity", new Gson().toJson(chargingActivity));
                            sendBroadcast(intent);

                            intent = new Intent(ChargingActivityActivity.class.getName());
                            intent.putExtra("action", AppConfig.UPDATE_FEEDBACK);
                            intent.putExtra("chargingActivity", new Gson().toJson(chargingActivity));
                            sendBroadcast(intent);

                            finish();

                        } else if (response.body().getStatus() == 401) {
                            // Session expiry reported in the body clears the stored user and shows
                            // an alert that finishes the activity.
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.FEEDBACK_ALREADY_EXISTS)) {
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.review_already_exist));
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.RECORD_NOT_FOUND)) {
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.record_not_found));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // For a non-2xx reply, only HTTP 401 clears the user. Other codes show the
                        // server failure alert and leave the screen open.
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<FeedbackResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Network or conversion failure. The snackbar is anchored to the submit button
                    // because the tapped view is not available here.
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });
        } else {
            // Offline: nothing is sent and no progress dialog is shown.
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }
    }
}
