/*
 * Lets a signed-in user change the star rating and text of one of their existing station reviews
 * and send the change to the server. onCreate reads a station id and a JSON-encoded review from
 * the launching intent, fills the rating bar and text field from that review, and keeps the review
 * object's rating in step with the bar. The submit button calls updateReview, which posts a
 * ReviewRequest built from that object and the text field. On a 200 status it broadcasts the
 * updated review as JSON to StationInfoActivity and RatingsReviewsActivity, then closes.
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
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.ReviewRequest;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.Station;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditRatingReviewActivity extends AppCompatActivity {
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private RatingBar ratingBar;
    private EditText editTextReview;
    private Button buttonSubmit;

    /**
     * Decoded from the "ratingAndReviews" extra and shared by several steps: the rating listener
     * writes its rating, the submit check reads it, and updateReview copies it into the request
     * and writes the new comment back after success.
     */
    private Station.RatingAndReviews ratingAndReviews;
    private int stationId;

    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_rating_review);

        // If the extras bundle is absent, getExtras() returns null and the call throws; the catch
        // closes the screen, and the return stops onCreate before any view is bound or the
        // receiver is registered.
        try {
            stationId = getIntent().getExtras().getInt("stationId");
            ratingAndReviews = new Gson().fromJson(getIntent().getExtras().getString("ratingAndReviews"), Station.RatingAndReviews.class);
        } catch (Exception e) {
            onBackPressed();
            return;
        }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        ratingBar = findViewById(R.id.ratingBar);
        editTextReview = findViewById(R.id.editTextReview);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        // Pushes the custom action bar down by the status bar height so it is not drawn under the
        // status bar.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Gives the soft keyboard a Done key; setting only the raw input type changes what the
        // keyboard offers without changing how the view itself lays out its text.
        editTextReview.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextReview.setRawInputType(InputType.TYPE_CLASS_TEXT);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ratingBar.setRating(ratingAndReviews.rating);
        editTextReview.setText(ratingAndReviews.comment);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Stores a whole number of stars: Math.round turns a bar value of 3.5 into 4 and
                // 0.4 into 0, and 0 is later rejected by the submit check.
                ratingAndReviews.rating = Math.round(ratingBar.getRating());
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(EditRatingReviewActivity.this);

                // A rating of 0 counts as no rating, so the request is sent only for one star or
                // more; the keyboard is hidden first so the snackbar is not covered.
                if (ratingAndReviews.rating == 0) {
                    Alert.snackbarOk(view, getString(R.string.please_give_rating));
                } else {
                    updateReview(EditRatingReviewActivity.this);
                }
            }
        });

        // The filter's action is this class's full name, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out; any matching broadcast closes the screen.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(EditRatingReviewActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every return to the foreground, so the screen closes if User.session()
        // reports false, for example after another screen has ended the session.
        if (!User.session()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when onCreate returned early; the empty catch keeps onDestroy
        // from crashing then.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EditRatingReviewActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Checks connectivity before showing the progress dialog; once the call is enqueued,
     * onResponse and onFailure each hide the dialog first, so it never stays up after the call
     * ends.
     */
    private void updateReview(Context context) {
        if (!Utils.isOnline(context)) {
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
            return;
        }

        Alert.showProgress(context);

        ReviewRequest reviewRequest = new ReviewRequest();
        reviewRequest.stationId = stationId;
        reviewRequest.reviewId = ratingAndReviews.id;
        reviewRequest.rating = ratingAndReviews.rating;
        // The text is read from the field at submit time, while the rating comes from the review
        // object that the listener has kept current.
        reviewRequest.review = editTextReview.getText().toString();

        apiService.updateReview(reviewRequest).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                Alert.hideProgress();

                if (response.isSuccessful()) {
                    Utils.printResponseTime(response);

                    // An HTTP success can still carry an error in the body: status 200 means
                    // updated, 401 means the session expired, a RECORD_NOT_FOUND message closes
                    // the screen, and anything else shows a generic alert and keeps the screen
                    // open for another try.
                    if (response.body().getStatus() == 200) {
                        Toast.makeText(context, getString(R.string.your_review_updated_successfully), Toast.LENGTH_SHORT).show();

                        // Only the comment has to be copied back, since the listener already wrote
                        // the rating; both broadcasts then carry the same JSON with action
                        // EDIT_REVIEW, and setPackage limits delivery to this app.
                        ratingAndReviews.comment = reviewRequest.review;

                        Intent intent1 = new Intent(StationInfoActivity.class.getName());
                        intent1.setPackage(getPackageName());
                        intent1.putExtra("action", AppConfig.EDIT_REVIEW);
                        intent1.putExtra("ratingAndReviews", new Gson().toJson(ratingAndReviews));
                        sendBroadcast(intent1);

                        Intent intent2 = new Intent(RatingsReviewsActivity.class.getName());
                        intent2.setPackage(getPackageName());
                        intent2.putExtra("action", AppConfig.EDIT_REVIEW);
                        intent2.putExtra("ratingAndReviews", new Gson().toJson(ratingAndReviews));
                        sendBroadcast(intent2);

                        finish();
                    } else if (response.body().getStatus() == 401) {
                        // The stored user is cleared before the alert, and dismissing the alert
                        // closes this activity.
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.RECORD_NOT_FOUND)) {
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.record_not_found));
                    } else {
                        Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                    }
                } else {
                    // A non-2xx HTTP 401 is treated the same as a 401 status in the body; other
                    // HTTP errors leave the screen open.
                    if (response.code() == 401) {
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    } else {
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Alert.hideProgress();
                // A transport failure only shows a snackbar, so the rating and text stay on screen
                // and the user can submit again.
                Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
            }
        });
    }
}
