/*
 * Lets the user rate a charging station out of stars, with optional text, and submits it for the
 * station id passed in the intent extras. A submit with zero stars is blocked. After the server
 * saves the review, the returned review is serialised with Gson and broadcast to the station info
 * and review list screens so they can show it, and then this screen closes. A broadcast sent under
 * this class's name also closes the screen.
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
import com.nortetix.API.ReviewResponse;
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

public class AddRatingReviewActivity extends AppCompatActivity {
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private RatingBar ratingBar;
    private EditText editTextReview;
    private Button buttonSubmit;

    private ApiInterface apiService;
    /**
     * The station id comes from the "stationId" int extra and is sent unchanged in the review
     * request.
     */
    private int stationId;
    /**
     * Whole-star rating. Zero means nothing has been chosen yet and blocks submission.
     */
    private int rating=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rating_review);

        try {
            // With no extras, getExtras() returns null and the call throws. The catch asks to
            // finish the activity, but the rest of onCreate still runs.
            stationId=getIntent().getExtras().getInt("stationId");
        }catch (Exception ex){
            onBackPressed();
        }

        constraintLayoutActionBar=findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack =findViewById(R.id.imageButtonBack);
        ratingBar=findViewById(R.id.ratingBar);
        editTextReview=findViewById(R.id.editTextReview);
        buttonSubmit=findViewById(R.id.buttonSubmit);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin= Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);

        apiService= ApiClient.getAuthClient().create(ApiInterface.class);

        // Sets a text input type without the multi-line flag, so the keyboard shows a Done action
        // instead of a newline key.
        editTextReview.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextReview.setRawInputType(InputType.TYPE_CLASS_TEXT);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rate, boolean fromUser) {
                // Rounds the bar's float value to the nearest whole star, so 3.5 becomes 4.
                rating= Math.round(ratingBar.getRating());
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard first, so the snackbar or progress indicator that follows is
                // not covered.
                Utils.hideKeyBoard(AddRatingReviewActivity.this);
                if(rating==0){
                    Alert.snackbarOk(view,getString(R.string.please_give_rating));
                }else{
                    addReview(AddRatingReviewActivity.this);
                }
            }
        });

        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(AddRatingReviewActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen if the session has ended while it was in the background.
        if(!User.session()){
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (Exception ex){

        }
    }

    /**
     * Any broadcast with this class's name as its action closes the screen. Extras are not
     * checked.
     */
    BroadcastReceiver broadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(AddRatingReviewActivity.class.getName())){
                finish();
            }
        }
    };

    /**
     * Does nothing except show a snackbar when offline. Otherwise it sends stationId, rating and
     * the review text, even if the text is empty, and hides progress before handling any outcome.
     */
    private void addReview(Context context) {
        if (Utils.isOnline(context)){
            Alert.showProgress(context);
            ReviewRequest reviewRequest=new ReviewRequest();
            reviewRequest.stationId=stationId;
            reviewRequest.rating=rating;
            reviewRequest.review=editTextReview.getText().toString();

            apiService.addReview(reviewRequest).enqueue(new Callback<ReviewResponse>() {
                @Override
                public void onResponse(Call<ReviewResponse> call, Response<ReviewResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()){
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {

                            Toast.makeText(context,getString(R.string.thanks_for_sharing_your_experience),Toast.LENGTH_SHORT).show();

                            // Builds the new review from the server's id, user id, date, rating
                            // and text. The name comes from the local user, because the response
                            // data does not provide one.
                            Station.RatingAndReviews ratingAndReviews=new Station.RatingAndReviews();
                            ratingAndReviews.id=response.body().getData().getId();
                            ratingAndReviews.userId=response.body().getData().getUserId();
                            ratingAndReviews.userName=User.fullName();
                            ratingAndReviews.addedDate=response.body().getData().getDate();
                            ratingAndReviews.rating=response.body().getData().getRating();
                            ratingAndReviews.comment=response.body().getData().getReview();


                            // Each listening screen has a receiver on its own class name. Both get
                            // the same JSON under action ADD_REVIEW, so the station page and the
                            // review list update without a reload. setPackage keeps the review and
                            // the user's name inside this app.
                            Intent intent=new Intent(StationInfoActivity.class.getName());
                            intent.setPackage(getPackageName());
                            intent.putExtra("action", AppConfig.ADD_REVIEW);
                            intent.putExtra("ratingAndReviews",new Gson().toJson(ratingAndReviews));
                            sendBroadcast(intent);

                            Intent intent3=new Intent(RatingsReviewsActivity.class.getName());
                            intent3.setPackage(getPackageName());
                            intent3.putExtra("action", AppConfig.ADD_REVIEW);
                            intent3.putExtra("ratingAndReviews",new Gson().toJson(ratingAndReviews));
                            sendBroadcast(intent3);

                            finish();
                        } else if(response.body().getStatus() == 401){
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                        }else {
                            // A review that already exists ends the screen after the alert,
                            // because this user cannot add another review for this station.
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.REVIEW_ALREADY_EXISTS)){
                                Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.review_already_exist));
                            }else {
                                Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        // An HTTP 401 is handled like a 401 status in the body: the user is
                        // cleared and the screen closes after the alert.
                        if(response.code()== 401){
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                        }else {
                            Alert.alertOkButton(context,null,getString(R.string.server_failed));
                        }
                    }
                }
                @Override
                public void onFailure(Call<ReviewResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // A network failure keeps the screen open with a snackbar, so the user can
                    // retry without re-entering the review.
                    Alert.snackbarOk(buttonSubmit,getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonSubmit,getString(R.string.no_internet_connection));
        }
    }
}
