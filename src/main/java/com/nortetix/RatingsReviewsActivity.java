/*
 * Shows the paginated list of ratings and reviews for one station, whose id arrives as the
 * "stationId" intent extra. onCreate binds the views and adapter, calls loadPage for the first
 * page and registers a broadcast receiver. When the list is scrolled, the pagination listener
 * calls loadNextPage, which appends further pages to the same list the adapter shows. The fields
 * currentPage, totalPages, isLoading and isLastPage are shared by the listener and both loaders,
 * and they decide when more pages are requested. Broadcasts whose action is this class's name add,
 * replace or remove the front entry without a reload, and every one of these paths switches
 * visibility between the list, the progress bar and the error panel.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.RatingAndReviewsResponse;
import com.nortetix.Adapter.RatingAndReviewAdapter;
import com.nortetix.Class.Station;
import com.nortetix.Class.User;
import com.nortetix.Custom.PaginationScrollListener;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ratingsAndReviewList is created once and handed to the adapter; loads clear it or append to it
 * and then call notifyDataSetChanged instead of building a new list.
 */
public class RatingsReviewsActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack, imageButtonWriteReview;
    private ProgressBar progressBar;
    /**
     * The error panel is reused for no-network, server-failure, account and empty-list states, and
     * its image and two texts are rewritten before each display.
     */
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription;
    private Button buttonTryAgain, buttonAddReviews;
    private RecyclerView recyclerView;

    /**
     * Read from the intent in onCreate, sent with every review request and passed on to
     * AddRatingReviewActivity.
     */
    private int stationId;
    private ArrayList<Station.RatingAndReviews> ratingsAndReviewList;
    private RatingAndReviewAdapter ratingAndReviewAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ApiInterface apiService;

    /**
     * Number of pages already requested. loadPage sets it to 1, the scroll listener increments it
     * after starting each further request, and failed or offline next-page attempts decrement it
     * again.
     */
    private int currentPage = 0;
    /**
     * Taken from each successful response as ceil(total / limit); for example, 45 reviews with
     * limit 10 give 5 pages.
     */
    private int totalPages = 0;
    /**
     * Starts at the configured limit and is overwritten with the limit reported by the first page.
     */
    private int pageLimit = AppConfig.LIST_LIMIT;
    /**
     * True while a next-page request is in flight, so the scroll listener starts no second
     * request; every outcome of loadNextPage resets it.
     */
    private Boolean isLoading = false;
    /**
     * Becomes true once currentPage reaches totalPages and is exposed to the pagination listener
     * through isLastPage().
     */
    private Boolean isLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ratings_reviews);

        // With no extras bundle, getExtras() returns null and getInt throws, so the activity
        // closes itself through onBackPressed.
        try {
            stationId = getIntent().getExtras().getInt("stationId");
        } catch (Exception e) {
            onBackPressed();
        }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        imageButtonWriteReview = findViewById(R.id.imageButtonWriteReview);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        recyclerView = findViewById(R.id.recyclerView);
        buttonAddReviews = findViewById(R.id.buttonAddReviews);

        // Adds the status bar height as a top margin on the custom action bar layout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);

        // This Retrofit service is shared by loadPage and loadNextPage.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Starting state before loadPage runs: error panel shown, list and write button hidden.
        // loadPage replaces it right away with either the progress bar or the no-connection panel.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        imageButtonWriteReview.setVisibility(View.GONE);

        ratingsAndReviewList = new ArrayList<>();
        ratingAndReviewAdapter = new RatingAndReviewAdapter(this, stationId, false, ratingsAndReviewList);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.hasFixedSize();
        recyclerView.setAdapter(ratingAndReviewAdapter);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // These overrides expose the shared paging fields to the listener, which calls
        // loadMoreItems to fetch more rows.
        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Skips the call while a request is in flight. The counter is passed before it is
                // incremented, so after the first page the calls send 1, then 2, and so on.
                if(!isLoading) {
                    loadNextPage(RatingsReviewsActivity.this,currentPage);
                    currentPage++;
                }
            }

            @Override
            public int getTotalPageCount() {
                return totalPages;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads from the first page and rebuilds the whole list.
                loadPage(RatingsReviewsActivity.this);
            }
        });

        imageButtonWriteReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same screen as buttonAddReviews, with the same stationId extra.
                startActivity(new Intent(getBaseContext(), AddRatingReviewActivity.class).putExtra("stationId",stationId));
            }
        });

        buttonAddReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), AddRatingReviewActivity.class).putExtra("stationId",stationId));
            }
        });

        loadPage(this);

        // The filter's action is this class's name, matching the check in onReceive;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(RatingsReviewsActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes; onCreate also goes through this to close when the station id is
        // missing.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked each time the screen returns to the foreground, so it closes if User.session()
        // reports no session.
        if(!User.session()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, such as the one Android throws for a receiver that is
        // not registered, is swallowed.
        try{
            unregisterReceiver(broadcastReceiver);
        } catch(Exception e) {

        }
    }

    /**
     * Fetches the first page at offset 0 and rebuilds the list, resetting the paging fields. HTTP
     * success and the body's own status are checked separately. A status of 200 fills the list, an
     * ACCOUNT_NOT_EXIST message signs the user out, and any other result shows the error panel.
     * context is used only for the account and session alerts.
     */
    private void loadPage(final Context context) {
        // When offline, no request is sent and only the no-connection panel is shown.
        if(Utils.isOnline(this)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // Retry is shown again here because the empty-list branch hides it.
            buttonTryAgain.setVisibility(View.VISIBLE);
            buttonAddReviews.setVisibility(View.GONE);
            imageButtonWriteReview.setVisibility(View.GONE);

            apiService.reviewList(stationId,User.userId,0, AppConfig.LIST_LIMIT,AppConfig.timestamp()).enqueue(new Callback<RatingAndReviewsResponse>() {
                @Override
                public void onResponse(Call<RatingAndReviewsResponse> call, Response<RatingAndReviewsResponse> response) {
                    if(response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Cleared as soon as the HTTP call succeeds, before the body status is
                        // checked.
                        ratingsAndReviewList.clear();
                        if (response.body().getStatus() == 200) {

                            // The first page counts as page 1, so the scroll listener's next call
                            // passes 1.
                            currentPage = 1;
                            pageLimit = response.body().getData().getLimit();
                            // Example: total 7 with limit 10 gives ceil(0.7) = 1 page, so
                            // currentPage equals totalPages and isLastPage is set at once. Total 0
                            // gives 0 pages and leaves isLastPage false, but the empty branch
                            // below then hides the list.
                            totalPages = (int) Math.ceil((double) response.body().getData().getTotal() / (double) response.body().getData().getLimit());
                            isLastPage = false;

                            if (currentPage == totalPages) {
                                isLastPage = true;
                            }

                            // Each API item is copied field by field into the
                            // Station.RatingAndReviews type that the adapter works with.
                            ArrayList<com.nortetix.API.RatingsAndReview> ratingAndReviewArrayList = response.body().getData().getItems();
                            for(int i=0;i<ratingAndReviewArrayList.size();i++) {
                                com.nortetix.Class.Station.RatingAndReviews ratingAndReview = new com.nortetix.Class.Station.RatingAndReviews();

                                ratingAndReview.id = ratingAndReviewArrayList.get(i).getId();
                                ratingAndReview.userId = ratingAndReviewArrayList.get(i).getUserId();
                                ratingAndReview.userName = ratingAndReviewArrayList.get(i).getFullName();
                                ratingAndReview.addedDate = ratingAndReviewArrayList.get(i).getDate();
                                ratingAndReview.rating = ratingAndReviewArrayList.get(i).getRating();
                                ratingAndReview.comment = ratingAndReviewArrayList.get(i).getReview();

                                ratingsAndReviewList.add(ratingAndReview);
                            }
                            ratingAndReviewAdapter.notifyDataSetChanged();

                            // With reviews present, the header write button is shown unless some
                            // entry's userId equals User.userId, in which case the loop hides it
                            // again.
                            if(ratingsAndReviewList.size() > 0) {
                                imageButtonWriteReview.setVisibility(View.VISIBLE);
                                buttonAddReviews.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                for(int i=0; i<ratingsAndReviewList.size(); i++) {
                                    if(ratingsAndReviewList.get(i).userId == User.userId) {
                                        imageButtonWriteReview.setVisibility(View.GONE);
                                        break;
                                    }
                                }
                            } else {
                                // An empty first page swaps the list for the not-found panel,
                                // showing the add-review button and hiding retry.
                                imageButtonWriteReview.setVisibility(View.GONE);
                                buttonAddReviews.setVisibility(View.VISIBLE);
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_rating_reviews_for_this_station));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else if(response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.account_not_exist));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // HTTP 401 is treated as an expired session, and user data is cleared
                        // before the alert.
                        if(response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<RatingAndReviewsResponse> call, Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // The description shows the throwable's own message instead of a fixed string.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });

        } else {
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one more page below the existing entries. Retrofit delivers the callback only after
     * loadMoreItems has returned, so by then currentPage already counts this page. Example with
     * total 25 and limit 10: totalPages is 3, and the second scroll sends offset 2 and leaves
     * currentPage at 3, which matches totalPages, so isLastPage is set. Every failure path resets
     * isLoading, removes the footer and decrements currentPage, so the next scroll requests the
     * same page.
     */
    private void loadNextPage(final Context context, final int offset) {
        if(Utils.isOnline(context)) {
            // Set before the request so that further scroll events do nothing until a response or
            // failure arrives.
            isLoading = true;
            // The footer is removed again in every callback path, errors included.
            ratingAndReviewAdapter.addLoadingFooter();

            apiService.reviewList(stationId,User.userId,offset,AppConfig.LIST_LIMIT,AppConfig.timestamp()).enqueue(new Callback<RatingAndReviewsResponse>() {
                @Override
                public void onResponse(Call<RatingAndReviewsResponse> call, Response<RatingAndReviewsResponse> response) {
                    if(response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Unlike loadPage, this neither clears the list nor changes pageLimit, and
                        // here isLastPage is only ever set to true.
                        if(response.body().getStatus() == 200) {
                            isLoading = false;
                            totalPages = (int) Math.ceil((double) response.body().getData().getTotal() / (double) response.body().getData().getLimit());
                            if (currentPage == totalPages) {
                                isLastPage = true;
                            }

                            // The footer is removed before the new rows are added to the list.
                            ratingAndReviewAdapter.removeLoadingFooter();

                            ArrayList<com.nortetix.API.RatingsAndReview> ratingAndReviewArrayList = response.body().getData().getItems();
                            for(int i=0;i<ratingAndReviewArrayList.size();i++) {
                                com.nortetix.Class.Station.RatingAndReviews ratingAndReview = new com.nortetix.Class.Station.RatingAndReviews();

                                ratingAndReview.id = ratingAndReviewArrayList.get(i).getId();
                                ratingAndReview.userId = ratingAndReviewArrayList.get(i).getUserId();
                                ratingAndReview.userName = ratingAndReviewArrayList.get(i).getFullName();
                                ratingAndReview.addedDate = ratingAndReviewArrayList.get(i).getDate();
                                ratingAndReview.rating = ratingAndReviewArrayList.get(i).getRating();
                                ratingAndReview.comment = ratingAndReviewArrayList.get(i).getReview();

                                ratingsAndReviewList.add(ratingAndReview);
                            }
                            ratingAndReviewAdapter.notifyDataSetChanged();
                        } else {
                            isLoading = false;
                            // The body reported an error, so the counter steps back and the next
                            // scroll retries this page.
                            currentPage--;
                            ratingAndReviewAdapter.removeLoadingFooter();

                            if(response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.account_not_exist));
                            } else {
                                // A snackbar is used instead of the error panel, so the rows
                                // already loaded stay visible.
                                Alert.snackbarOk(recyclerView,getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        isLoading = false;
                        currentPage--;
                        ratingAndReviewAdapter.removeLoadingFooter();

                        // Unsuccessful responses carry no parsed body
                        if(response.body() != null && response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.account_not_exist));
                        } else {
                            // Any other unsuccessful HTTP code, 401 included, ends here with only
                            // a snackbar, unlike loadPage.
                            Alert.snackbarOk(recyclerView,getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<RatingAndReviewsResponse> call, Throwable t) {
                    // Network failure gets the same rollback as the error responses, so the page
                    // can be requested again.
                    isLoading = false;
                    currentPage--;
                    ratingAndReviewAdapter.removeLoadingFooter();

                    Alert.snackbarOk(recyclerView,getString(R.string.server_failed));
                }
            });

        } else {
            // When offline, no request is made, the loading footer is never added and the page
            // counter is stepped back, so the next scroll asks for the same page again.
            currentPage--;
            Alert.snackbarOk(recyclerView,getString(R.string.no_internet_connection));
        }
    }

    /**
     * Applies review changes sent as broadcasts without reloading. The "action" extra picks add,
     * edit or remove, and "ratingAndReviews" carries the entry as JSON that Gson parses. Edit and
     * remove always work on index 0, the slot where add inserts. Any exception, such as missing
     * extras, unparsable JSON or removing from an empty list, finishes the activity, and so does
     * an unknown action.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the same action string that the IntentFilter registers.
            if(intent.getAction().equals(RatingsReviewsActivity.class.getName())) {
                try {
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.ADD_REVIEW)) {
                        Station.RatingAndReviews tempRatingAndReviews = new Gson().fromJson(intent.getExtras().getString("ratingAndReviews"), Station.RatingAndReviews.class);

                        // Inserted at the top, the position that the edit and remove branches work
                        // on.
                        ratingsAndReviewList.add(0,tempRatingAndReviews);
                        ratingAndReviewAdapter.notifyDataSetChanged();

                        // Applies the same visibility rules as after loadPage: list shown, and
                        // write button hidden if any entry has User.userId.
                        if (ratingsAndReviewList.size() > 0) {
                            imageButtonWriteReview.setVisibility(View.VISIBLE);
                            buttonAddReviews.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            for (int i = 0; i < ratingsAndReviewList.size(); i++) {
                                if (ratingsAndReviewList.get(i).userId == User.userId) {
                                    imageButtonWriteReview.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        } else {
                            imageButtonWriteReview.setVisibility(View.GONE);
                            buttonAddReviews.setVisibility(View.VISIBLE);
                            imageViewError.setImageResource(R.drawable.ic_item_not_found);
                            textViewErrorTitle.setText(getString(R.string.record_not_found));
                            textViewErrorDescription.setText(getString(R.string.item_not_found_in_rating_reviews_for_this_station));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            buttonTryAgain.setVisibility(View.GONE);
                        }
                    } else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.EDIT_REVIEW)) {
                        Station.RatingAndReviews tempRatingAndReviews = new Gson().fromJson(intent.getExtras().getString("ratingAndReviews"), Station.RatingAndReviews.class);
                        // Replaces index 0 without checking which entry is there; on an empty
                        // list, set throws and the catch finishes the activity.
                        ratingsAndReviewList.set(0,tempRatingAndReviews);
                        ratingAndReviewAdapter.notifyDataSetChanged();
                    } else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.REMOVE_REVIEW)) {
                        // Drops the top entry; if that was the only one, the branch below shows
                        // the empty panel with the add button.
                        ratingsAndReviewList.remove(0);
                        ratingAndReviewAdapter.notifyDataSetChanged();

                        if (ratingsAndReviewList.size() > 0) {
                            imageButtonWriteReview.setVisibility(View.VISIBLE);
                            buttonAddReviews.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            for (int i = 0; i < ratingsAndReviewList.size(); i++) {
                                if (ratingsAndReviewList.get(i).userId == User.userId) {
                                    imageButtonWriteReview.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        } else {
                            imageButtonWriteReview.setVisibility(View.GONE);
                            buttonAddReviews.setVisibility(View.VISIBLE);
                            imageViewError.setImageResource(R.drawable.ic_item_not_found);
                            textViewErrorTitle.setText(getString(R.string.record_not_found));
                            textViewErrorDescription.setText(getString(R.string.item_not_found_in_rating_reviews_for_this_station));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            buttonTryAgain.setVisibility(View.GONE);
                        }
                    } else {
                        // An action value that matches none of the three constants closes the
                        // screen.
                        finish();
                    }
                } catch(Exception e) {
                    finish();
                }
            }
        }
    };

}
