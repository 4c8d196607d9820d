/*
 * Shows ratings and reviews for one station in a RecyclerView, with a More button only on rows
 * written by the signed-in user. That button opens a popup menu: edit starts
 * EditRatingReviewActivity for a result, passing the station ID and the review as JSON, and remove
 * asks for confirmation and then deletes the review on the server. After a successful delete the
 * adapter leaves its own list unchanged and sends two broadcasts with a REMOVE_REVIEW action
 * extra. While isLoadingAdded is set, a placeholder review at the end of the list serves as the
 * paging footer.
 */
package com.nortetix.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.StatusResponse;
import com.nortetix.Class.Station;
import com.nortetix.Class.User;
import com.nortetix.EditRatingReviewActivity;
import com.nortetix.R;
import com.nortetix.RatingsReviewsActivity;
import com.nortetix.StationInfoActivity;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingAndReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list by reference, so footer placeholders
     * appear in that list too.
     */
    private ArrayList<Station.RatingAndReviews> ratingAndReviewList = new ArrayList<>();
    private Activity activity;
    /**
     * Must not be null, since onBindViewHolder unboxes it in a comparison; when false, the first
     * row hides its divider.
     */
    private Boolean isStationPage;
    /**
     * Used only as an extra for the edit screen.
     */
    private int stationId;
    private boolean isLoadingAdded = false;

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    public RatingAndReviewAdapter(Activity activity, int stationId, Boolean isStationPage, ArrayList<Station.RatingAndReviews> ratingAndReviewList) {
        this.activity = activity;
        this.stationId = stationId;
        this.isStationPage = isStationPage;
        this.ratingAndReviewList = ratingAndReviewList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM: {
                viewHolder = getViewHolder(parent, inflater);
                break;
            }
            case LOADING: {
                viewHolder = new LoadingViewHolder(inflater.inflate(R.layout.layout_progress, parent, false));
                break;
            }
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        return new RatingAndReviewHolder(inflater.inflate(R.layout.layout_rating_and_reviews, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        // Fetched for the footer row too, which works because the footer is a placeholder review.
        final Station.RatingAndReviews ratingAndReviews = ratingAndReviewList.get(position);

        switch (getItemViewType(position)) {
            case ITEM: {
                RatingAndReviewHolder holder = (RatingAndReviewHolder) holders;

                // Off the station page the top row drops its divider, so position 0 hides it and
                // position 1 shows it; on the station page every row shows one.
                if (isStationPage == false && position == 0)
                    holder.viewLine.setVisibility(View.GONE);
                else
                    holder.viewLine.setVisibility(View.VISIBLE);

                // The avatar text view gets text that Utils.profileImage derives from the user
                // name.
                holder.textViewProfileImage.setText(Utils.profileImage(ratingAndReviews.userName));
                holder.textViewUserName.setText(ratingAndReviews.userName);
                holder.textViewAddedDate.setText(Utils.localDate(ratingAndReviews.addedDate));
                holder.textViewComment.setText(ratingAndReviews.comment);
                holder.ratingBar.setRating(ratingAndReviews.rating);

                // An empty comment sets its view to GONE instead of leaving a blank line.
                if (ratingAndReviews.comment.length() == 0)
                    holder.textViewComment.setVisibility(View.GONE);
                else
                    holder.textViewComment.setVisibility(View.VISIBLE);

                // Reset to hidden before the check because holders are recycled; without the
                // reset, a holder reused from the user's own review would keep the button on
                // someone else's row.
                holder.imageButtonMore.setVisibility(View.GONE);
                if (ratingAndReviews.userId == User.userId)
                    holder.imageButtonMore.setVisibility(View.VISIBLE);

                // The listener captures this row's review and position, which the menu passes on
                // to edit or remove.
                holder.imageButtonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu(v, ratingAndReviews, position);
                    }
                });
                break;
            }
            case LOADING: {
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return ratingAndReviewList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: five reviews plus the footer make six entries, so position 5 is LOADING while
        // the flag is set.
        return (position == ratingAndReviewList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Appends a placeholder review and reports only that one insertion.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        ratingAndReviewList.add(new Station.RatingAndReviews());
        notifyItemInserted(ratingAndReviewList.size() - 1);
    }

    /**
     * Expects the last entry to be the footer from addLoadingFooter; on an empty list get throws.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = ratingAndReviewList.size() - 1;
        Station.RatingAndReviews ratingAndReviews = ratingAndReviewList.get(position);
        if (ratingAndReviews != null) {
            ratingAndReviewList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public class RatingAndReviewHolder extends RecyclerView.ViewHolder {

        private RatingBar ratingBar;
        private View viewLine;
        private ImageButton imageButtonMore;
        private TextView textViewProfileImage;
        private TextView textViewUserName;
        private TextView textViewAddedDate;
        private TextView textViewComment;

        public RatingAndReviewHolder(View view) {
            super(view);
            ratingBar = view.findViewById(R.id.ratingBar);
            viewLine = view.findViewById(R.id.viewLine);
            imageButtonMore = view.findViewById(R.id.imageButtonMore);
            textViewProfileImage = view.findViewById(R.id.textViewProfileImage);
            textViewUserName = view.findViewById(R.id.textViewUserName);
            textViewAddedDate = view.findViewById(R.id.textViewAddedDate);
            textViewComment = view.findViewById(R.id.textViewComment);
        }
    }

    protected class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inflates menu_ev at the More button; the listener returns true for the edit and remove items
     * and false for any other.
     */
    private void menu(View v, Station.RatingAndReviews ratingAndReviews, int position) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_ev, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_edit: {
                        Intent editReviewIntent = new Intent(activity, EditRatingReviewActivity.class);
                        // The review is passed as a Gson JSON string, and the result returns to
                        // the hosting activity under RATING_REVIEW_REQUEST_CODE.
                        editReviewIntent.putExtra("stationId", stationId);
                        editReviewIntent.putExtra("ratingAndReviews", new Gson().toJson(ratingAndReviews));
                        activity.startActivityForResult(editReviewIntent, AppConfig.RATING_REVIEW_REQUEST_CODE);
                        return true;
                    }
                    case R.id.nav_remove: {
                        // The confirmation cannot be dismissed by tapping outside it; yes closes
                        // it and starts the delete, and no only closes it.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                                .setCancelable(false)
                                .setMessage(activity.getString(R.string.do_you_want_to_remove_review))
                                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        remove(v, position, ratingAndReviews.id);
                                    }
                                }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        alertDialog.show();
                        return true;
                    }
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void remove(View v, int position, int reviewId) {
        // Offline, no request is sent and a no-internet snackbar is shown.
        if (Utils.isOnline(activity)) {
            Alert.showProgress(activity);

            ApiInterface apiInterface = ApiClient.getAuthClient().create(ApiInterface.class);
            // Deletes the review by its ID through the authenticated client.
            Call<StatusResponse> call = apiInterface.deleteReview(reviewId);
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // The progress indicator is hidden first so it closes on every response
                    // branch.
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // A successful HTTP reply can still carry an error status in its body;
                        // only a body status of 200 counts as removed.
                        if (response.body().getStatus() == 200) {
                            Toast.makeText(activity, activity.getString(R.string.review_removed_successfully), Toast.LENGTH_SHORT).show();

                            // Two broadcasts go out, one whose action is StationInfoActivity's
                            // class name and one with RatingsReviewsActivity's, each carrying
                            // REMOVE_REVIEW, so receivers registered for either action can react;
                            // this adapter's list is not touched.
                            Intent intent = new Intent(StationInfoActivity.class.getName());
                            intent.putExtra("action", AppConfig.REMOVE_REVIEW);
                            activity.sendBroadcast(intent);

                            intent = new Intent(RatingsReviewsActivity.class.getName());
                            intent.putExtra("action", AppConfig.REMOVE_REVIEW);
                            activity.sendBroadcast(intent);
                        } else {
                            // A RECORD_NOT_FOUND message gets its own alert; any other body error
                            // gets the generic something-went-wrong alert.
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.RECORD_NOT_FOUND)) {
                                Alert.alertOkButton(activity, null, activity.getString(R.string.record_not_found));
                            } else
                                Alert.alertOkButton(activity, null, activity.getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // HTTP 401 clears the stored user and shows a session-expired alert that
                        // finishes the activity; other HTTP errors get a snackbar.
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(activity, null, activity.getString(R.string.session_expired));
                        } else
                            Alert.snackbarOk(v, activity.getString(R.string.somthing_went_wrong));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // Network or conversion failures hide the progress indicator and show a
                    // server-failed snackbar.
                    Alert.hideProgress();
                    Alert.snackbarOk(v, activity.getString(R.string.server_failed));
                }
            });
        } else
            Alert.snackbarOk(v, activity.getString(R.string.no_internet_connection));
    }
}
