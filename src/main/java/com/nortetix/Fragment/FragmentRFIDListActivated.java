/*
 * Shows a paged list of RFID cards for one status, fetched with Retrofit and drawn through
 * RFIDCardAdapter. The status is stored by newInstance and read back in onCreate. onCreateView
 * wires the views, the API service and the scroll listener, and onResume then calls loadPage,
 * which requests the first page, replaces the list and resets the paging state. Scrolling calls
 * loadNextPage for later pages, which appends items behind a loading footer. Both loaders share
 * currentPage, totalPages, isLoading and isLastPage with the scroll listener, and each failure
 * shows either the error panel or a snackbar.
 */
package com.nortetix.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.RFIDListResponse;
import com.nortetix.Adapter.RFIDCardAdapter;
import com.nortetix.Class.RFIDCard;
import com.nortetix.Class.User;
import com.nortetix.Custom.PaginationScrollListener;
import com.nortetix.R;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRFIDListActivated extends Fragment {

    // the attached activity, and the status kept in the arguments given by newInstance
    private Context mContext;
    private String rfidStatus;

    // instance variable
    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;
    private RecyclerView recyclerView;

    // instance variable for the recyclerview
    private ArrayList<RFIDCard> rfidList;
    private RFIDCardAdapter rfidCardAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ApiInterface apiService;
    /**
     * The page number the next scroll will request; loadPage sets it to 1 after fetching page 0,
     * and loadMoreItems raises it by one right after starting each request.
     */
    private int currentPage = 0;
    /**
     * Recomputed as ceil(total / limit) from each successful response, so 45 cards with a limit of
     * 20 give 3 pages.
     */
    private int totalPages = 0;
    private int pageLimit = AppConfig.LIST_LIMIT;
    /**
     * True only while a next-page request is out; loadNextPage sets it before enqueueing and every
     * callback path clears it.
     */
    private Boolean isLoading = false;
    /**
     * Set once currentPage reaches totalPages; loadPage resets it to false before checking again,
     * so a reload can reopen paging.
     */
    private Boolean isLastPage = false;

    /**
     * Stores the status under the "status" key, which onCreate reads back with requireArguments.
     */
    public static FragmentRFIDListActivated newInstance(Context context, String status) {
        FragmentRFIDListActivated fragment = new FragmentRFIDListActivated();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext and requireArguments throw if the fragment is detached or has no
        // arguments, so it must be built through newInstance.
        mContext = requireContext();
        rfidStatus = requireArguments().getString("status");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the views and apiService that loadPage uses already exist;
        // every resume reloads from the first page and replaces what was shown.
        loadPage(mContext, rfidStatus);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_list, container, false);
        // get the view object
        progressBar = rootView.findViewById(R.id.progressBar);
        constraintLayoutError = rootView.findViewById(R.id.constraintLayoutError);
        imageViewError = rootView.findViewById(R.id.imageViewError);
        textViewErrorTitle = rootView.findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = rootView.findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = rootView.findViewById(R.id.buttonTryAgain);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // create the api service
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Starts in the loading state, with the error panel and list hidden; loadPage repeats the
        // same step on each call.
        progressBar.setVisibility(View.VISIBLE);
        constraintLayoutError.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // set up the recyclerview
        rfidList = new ArrayList<>();
        rfidCardAdapter = new RFIDCardAdapter(mContext, rfidList);
        linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(rfidCardAdapter);

        // implement pagination scroll listener
        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Keeps a second scroll trigger from starting another request while one is still
                // out.
                if (!isLoading) {
                    // The current value is the page to fetch, and the increment follows, so with
                    // currentPage 1 the request asks for page 1 and the field is already 2 when
                    // the response arrives; loadNextPage steps it back by one on any failure.
                    loadNextPage(mContext, rfidStatus, currentPage);
                    currentPage += 1;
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
            public void onClick(View v) {
                // Retrying restarts from the first page rather than the page that failed.
                loadPage(mContext, rfidStatus);
            }
        });

        return rootView;
    }

    /**
     * Fetches page 0 with AppConfig.LIST_LIMIT items, rebuilds rfidList from it and sets the
     * paging state that loadNextPage and the scroll listener build on.
     */
    private void loadPage(Context context, String rfidStatus) {
        if (Utils.isOnline(context)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // The retry button is shown again here because the empty-result branch below hides it.
            buttonTryAgain.setVisibility(View.VISIBLE);

            // call the api request
            apiService.RFIDList(User.accountId, AppConfig.ORG_ID, rfidStatus, 0, AppConfig.LIST_LIMIT, AppConfig.timestamp()).enqueue(new Callback<RFIDListResponse>() {
                @Override
                public void onResponse(Call<RFIDListResponse> call, Response<RFIDListResponse> response) {
                    if (response.isSuccessful()) {
                        // response sucessfull
                        // print the response time
                        Utils.printResponseTime(response);

                        // clear the rfid list
                        rfidList.clear();
                        // The HTTP call succeeded but the body carries its own status; rfidList
                        // was already cleared above, before this check.
                        if (response.body().getStatus() == 200) {
                            // current Page
                            currentPage = 1;
                            pageLimit = response.body().getData().getLimit();
                            // The casts to double keep the division from truncating: total 45 and
                            // limit 20 give ceil(2.25) = 3.
                            totalPages = (int) Math.ceil((double) response.body().getData().getTotal() / (double) response.body().getData().getLimit());
                            isLastPage = false;
                            // With 45 cards and limit 20 there are 3 pages, so the first is not
                            // last; with 10 cards there is 1 page and isLastPage becomes true at
                            // once. With no cards totalPages is 0 and isLastPage stays false, but
                            // the empty branch below hides the list.
                            if (currentPage == totalPages) {
                                isLastPage = true;
                            }

                            ArrayList<RFIDListResponse.Data.Item> items = response.body().getData().getItems();
                            for (int i = 0; i < items.size(); i++) {
                                RFIDCard rfidCard = new RFIDCard();
                                // A missing hex becomes an empty string and a missing card type
                                // becomes "RFID", and each card takes the status that was
                                // requested, not one from the item.
                                rfidCard.rfidHex = items.get(i).getRfidHex() == null ? "" : items.get(i).getRfidHex();
                                rfidCard.cardType = items.get(i).getCardType() == null ? "RFID" : items.get(i).getCardType();
                                rfidCard.orgId = items.get(i).getOrgId();
                                rfidCard.status = rfidStatus;
                                rfidList.add(rfidCard);
                            }

                            // notify adapter that data has been changed
                            rfidCardAdapter.notifyDataSetChanged();

                            // An empty result is shown as a not-found panel instead of an empty
                            // list.
                            if (rfidList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(context.getString(R.string.record_not_found));
                                // Picks the status word for the message; any status other than
                                // ACTIVATED or NOT_ACTIVATED is described as deactivated.
                                if (rfidStatus.equalsIgnoreCase(AppConfig.ACTIVATED)) {
                                    textViewErrorDescription.setText(String.format(context.getString(R.string.item_not_found_in_manage_s_rfid_info), context.getString(R.string.activated)));
                                } else if (rfidStatus.equalsIgnoreCase(AppConfig.NOT_ACTIVATED)) {
                                    textViewErrorDescription.setText(String.format(context.getString(R.string.item_not_found_in_manage_s_rfid_info), context.getString(R.string.not_activated)));
                                } else {
                                    textViewErrorDescription.setText(String.format(context.getString(R.string.item_not_found_in_manage_s_rfid_info), context.getString(R.string.deactivated)));
                                }

                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                // An empty list is not treated as an error, so no retry is
                                // offered.
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else {
                            // When the server reports the account as missing, the stored user is
                            // cleared before the alert; any other message shows the generic error
                            // panel.
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.account_not_exist));
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(context.getString(R.string.somthing_went_wrong));
                                textViewErrorDescription.setText(context.getString(R.string.somthing_went_wrong_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // response failed
                        if (response.code() == 401) {
                            // HTTP 401 means the session is no longer accepted, so the stored user
                            // is cleared before the session-expired alert.
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                        } else {
                            // Other HTTP errors keep the retry button visible, since it was shown
                            // at the start of this call.
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(context.getString(R.string.server_failed));
                            textViewErrorDescription.setText(context.getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<RFIDListResponse> call, Throwable t) {
                    // request failed
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(context.getString(R.string.server_failed));
                    // The exception message is shown as the description, so its wording depends on
                    // what the network layer threw.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        } else {
            // Offline, no request is made and the network error panel is shown, with the retry
            // button left as it was.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(context.getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(context.getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The currentPage parameter shadows the field: it is only the page to request, while the
     * callbacks reach the field through FragmentRFIDListActivated.this, which loadMoreItems has
     * already raised by the time they run.
     */
    private void loadNextPage(Context context, String rfidStatus, int currentPage) {
        if (Utils.isOnline(context)) {
            isLoading = true;
            // The footer is added before the request, and every callback path removes it again.
            rfidCardAdapter.addLoadingFooter();
            // call the api request
            apiService.RFIDList(User.accountId, AppConfig.ORG_ID, rfidStatus, currentPage, AppConfig.LIST_LIMIT, AppConfig.timestamp()).enqueue(new Callback<RFIDListResponse>() {
                @Override
                public void onResponse(Call<RFIDListResponse> call, Response<RFIDListResponse> response) {
                    if (response.isSuccessful()) {
                        // response successful
                        // print the response time
                        Utils.printResponseTime(response);

                        if (response.body().getStatus() == 200) {
                            isLoading = false;
                            totalPages = (int) Math.ceil((double) response.body().getData().getTotal() / (double) response.body().getData().getLimit());
                            // Compares the already-raised field: with 3 pages, the request for
                            // page 2 leaves the field at 3, which equals totalPages and ends
                            // paging.
                            if (FragmentRFIDListActivated.this.currentPage == totalPages) {
                                isLastPage = true;
                            }

                            // The footer is removed before appending so the new cards follow the
                            // last card rather than the footer.
                            rfidCardAdapter.removeLoadingFooter();
                            ArrayList<RFIDListResponse.Data.Item> items = response.body().getData().getItems();
                            for (int i = 0; i < items.size(); i++) {
                                RFIDCard rfidCard = new RFIDCard();
                                rfidCard.rfidHex = items.get(i).getRfidHex() == null ? "" : items.get(i).getRfidHex();
                                rfidCard.cardType = items.get(i).getCardType() == null ? "RFID" : items.get(i).getCardType();
                                rfidCard.orgId = items.get(i).getOrgId();
                                rfidCard.status = rfidStatus;
                                rfidList.add(rfidCard);
                            }

                            // notify adpater that data has been changed
                            rfidCardAdapter.notifyDataSetChanged();
                        } else {
                            isLoading = false;
                            // Stepping back undoes the increment in loadMoreItems, so the next
                            // scroll asks for the same page again.
                            FragmentRFIDListActivated.this.currentPage -= 1;
                            rfidCardAdapter.removeLoadingFooter();
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.account_not_exist));
                            } else {
                                Alert.snackbarOk(recyclerView, context.getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        // response failed
                        isLoading = false;
                        FragmentRFIDListActivated.this.currentPage -= 1;
                        rfidCardAdapter.removeLoadingFooter();
                        // The null check guards the message lookup, since Retrofit gives no parsed
                        // body for an unsuccessful response.
                        if (response.body() != null && response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.account_not_exist));
                        } else {
                            Alert.snackbarOk(recyclerView, context.getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<RFIDListResponse> call, Throwable t) {
                    // request failed
                    isLoading = false;
                    FragmentRFIDListActivated.this.currentPage -= 1;
                    rfidCardAdapter.removeLoadingFooter();
                    // A transport failure keeps the cards already loaded and only shows a
                    // snackbar, unlike loadPage, which swaps the list for the error panel.
                    Alert.snackbarOk(recyclerView, context.getString(R.string.server_failed));
                }
            });
        } else {
            // offline nothing is asked for, so the page counter steps back and the next scroll asks again
            FragmentRFIDListActivated.this.currentPage -= 1;
            Alert.snackbarOk(recyclerView, context.getString(R.string.no_internet_connection));
        }
    }

}
