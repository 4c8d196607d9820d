/*
 * Shows the RFID cards for one status as a scrolling list that loads from the server a page at a
 * time. onResume calls loadPage, which fetches page 0, replaces the shared rfidList and sets
 * currentPage, totalPages and isLastPage. The scroll listener then calls loadNextPage for each
 * later page and appends to the same list. Both loaders use the views and apiService bound in
 * onCreateView, so that method must have run before either is called. A failed first page shows
 * the full error panel, while a failed later page only shows a snackbar.
 */
package com.nortetix.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class FragmentRFIDListDeActivated extends Fragment {

    private RecyclerView recyclerView;
    private RFIDCardAdapter rfidCardAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The adapter holds this same list object, so the loaders change it in place and then call
     * notifyDataSetChanged for the rows to update.
     */
    private ArrayList<RFIDCard> rfidList;
    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription;
    private Button buttonTryAgain;
    private ApiInterface apiService;
    /**
     * Read from the fragment arguments in onCreate. It is sent as the status filter of every
     * request and copied into each card built from the response.
     */
    private String rfidStatus;
    private Context mContext;

    //Page
    private int currentPage = 0, totalPages = 0, pageLimit = AppConfig.LIST_LIMIT;
    /**
     * currentPage is the zero-based index of the next page to request. isLoading stops a second
     * next-page request while one is still open, and isLastPage is handed to the scroll listener.
     */
    private Boolean isLoading = false, isLastPage = false;

    /**
     * The status is kept in the arguments bundle rather than a field, so onCreate can read it back
     * when the system recreates the fragment.
     */
    public static FragmentRFIDListDeActivated newInstance(Context context, String status) {
        FragmentRFIDListDeActivated fragment = new FragmentRFIDListDeActivated();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext and requireArguments throw if the fragment is not attached or has no
        // arguments; newInstance always sets the arguments.
        mContext = requireContext();
        rfidStatus = requireArguments().getString("status");
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first. Coming back to the fragment therefore
        // reloads page 0 and drops any pages appended by scrolling. onCreateView runs before
        // onResume, so the views used by loadPage are already bound.
        loadPage(mContext, rfidStatus);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        constraintLayoutError = view.findViewById(R.id.constraintLayoutError);
        imageViewError = view.findViewById(R.id.imageViewError);
        textViewErrorTitle = view.findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = view.findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = view.findViewById(R.id.buttonTryAgain);
        recyclerView = view.findViewById(R.id.recyclerView);

        // Every request in this fragment goes through this authenticated client, which is created
        // once per view.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        //Default Visibility
        progressBar.setVisibility(View.VISIBLE);
        // Only the progress bar is visible until loadPage's first result picks the list or the
        // error panel.
        constraintLayoutError.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        //SetAdapter
        rfidList = new ArrayList<>();
        // The adapter gets rfidList itself, so the clear and add calls in the loaders are what it
        // shows.
        rfidCardAdapter = new RFIDCardAdapter(mContext, rfidList);
        linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list's size does not depend on its contents, so changes to the items do not trigger
        // a new layout pass.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(rfidCardAdapter);

        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // The request for currentPage is queued before currentPage is raised. The response
                // arrives later, so its callback already sees the raised value. For example, after
                // loadPage sets currentPage to 1, the first scroll requests page 1 and leaves
                // currentPage at 2.
                if (!isLoading) {
                    loadNextPage(mContext, rfidStatus, currentPage);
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

        //try again button click
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This restarts paging from page 0, the same way a resume does.
                loadPage(mContext, rfidStatus);
            }
        });

        return view;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadPage(Context context, String status) {
        // This always requests page 0 with AppConfig.LIST_LIMIT and replaces the whole list. A
        // first load, a resume and the try-again button all reset paging through this method.
        if (Utils.isOnline(context)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // The empty-result branch below hides the try-again button, so it is shown again each
            // time a load starts.
            buttonTryAgain.setVisibility(View.VISIBLE);

            apiService.RFIDList(User.accountId, AppConfig.ORG_ID, status, 0, AppConfig.LIST_LIMIT, AppConfig.timestamp()).enqueue(new Callback<RFIDListResponse>() {
                @Override
                public void onResponse(@NonNull Call<RFIDListResponse> call, @NonNull Response<RFIDListResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The list is cleared for any HTTP success, before the body status is
                        // checked.
                        rfidList.clear();

                        if (response.body().getStatus() == 200) {
                            //Page
                            currentPage = 1;
                            pageLimit = response.body().getData().getLimit();
                            // For example, total 25 and limit 10 give ceil(2.5) = 3 pages, indexes
                            // 0 to 2. With page 0 loaded, currentPage is 1, so isLastPage stays
                            // false. With total 10 and limit 10 there is one page, currentPage
                            // equals totalPages, and scrolling loads nothing more.
                            totalPages = (int) Math.ceil((double) response.body().getData().getTotal() / (double) response.body().getData().getLimit());
                            isLastPage = false;
                            if (currentPage == totalPages) isLastPage = true;
                            //Page

                            ArrayList<RFIDListResponse.Data.Item> item = response.body().getData().getItems();
                            for (int i = 0; i < item.size(); i++) {
                                RFIDCard rfidCard = new RFIDCard();
                                // A missing hex becomes an empty string and a missing card type
                                // becomes "RFID". The card's status is the one that was requested,
                                // not a value read from the item.
                                rfidCard.rfidHex = item.get(i).getRfidHex() == null ? "" : item.get(i).getRfidHex();
                                rfidCard.cardType = item.get(i).getCardType() == null ? "RFID" : item.get(i).getCardType();
                                rfidCard.orgId = item.get(i).getOrgId();
                                rfidCard.status = status;
                                rfidList.add(rfidCard);
                            }

                            rfidCardAdapter.notifyDataSetChanged();

                            // An empty page 0 shows the not-found panel in place of an empty list.
                            if (rfidList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(context.getString(R.string.record_not_found));
                                // The description names the requested status. Any status other
                                // than ACTIVATED or NOT_ACTIVATED is worded as deactivated.
                                if (status.equalsIgnoreCase(AppConfig.ACTIVATED)) {
                                    textViewErrorDescription.setText(String.format(context.getString(R.string.item_not_found_in_manage_s_rfid_info), context.getString(R.string.activated)));
                                } else if (status.equalsIgnoreCase(AppConfig.NOT_ACTIVATED)) {
                                    textViewErrorDescription.setText(String.format(context.getString(R.string.item_not_found_in_manage_s_rfid_info), context.getString(R.string.not_activated)));
                                } else {
                                    textViewErrorDescription.setText(String.format(context.getString(R.string.item_not_found_in_manage_s_rfid_info), context.getString(R.string.deactivated)));
                                }
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                // Only this empty case hides the try-again button; the error cases
                                // below leave it visible.
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else {
                            // The server can answer HTTP success but report a non-200 status in
                            // the body. An account-not-exist message clears the stored user before
                            // the alert.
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
                        // A 401 clears the stored user and shows the session-expired alert instead
                        // of the error panel.
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(context.getString(R.string.server_failed));
                            textViewErrorDescription.setText(context.getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onFailure(@NonNull Call<RFIDListResponse> call, @NonNull Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(context.getString(R.string.server_failed));
                    // The exception's own message is shown as the description.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        } else {
            // When offline no request is made, and the panel offers try-again.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(context.getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(context.getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one page to rfidList. page is the zero-based index sent to the server, and the
     * caller raises currentPage right after this call returns.
     */
    private void loadNextPage(Context context, String status, int page) {
        if (Utils.isOnline(context)) {
            // isLoading stays true until a callback clears it, so loadMoreItems ignores scrolls in
            // the meantime. The footer is added before the request and every callback path removes
            // it.
            isLoading = true;
            rfidCardAdapter.addLoadingFooter();

            apiService.RFIDList(User.accountId, AppConfig.ORG_ID, status, page, AppConfig.LIST_LIMIT, AppConfig.timestamp()).enqueue(new Callback<RFIDListResponse>() {
                @Override
                public void onResponse(@NonNull Call<RFIDListResponse> call, @NonNull Response<RFIDListResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);

                        if (response.body().getStatus() == 200) {
                            isLoading = false;

                            // totalPages is recomputed from each response. For example, with 3
                            // pages, the page-1 request leaves currentPage at 2, which is not
                            // last. The page-2 request makes it 3, which sets isLastPage. This
                            // method never sets isLastPage back to false; only loadPage does.
                            totalPages = (int) Math.ceil((double) response.body().getData().getTotal() / (double) response.body().getData().getLimit());
                            if (currentPage == totalPages) isLastPage = true;

                            rfidCardAdapter.removeLoadingFooter();

                            ArrayList<RFIDListResponse.Data.Item> item = response.body().getData().getItems();
                            for (int i = 0; i < item.size(); i++) {
                                RFIDCard rfidCard = new RFIDCard();
                                rfidCard.rfidHex = item.get(i).getRfidHex() == null ? "" : item.get(i).getRfidHex();
                                rfidCard.cardType = item.get(i).getCardType() == null ? "RFID" : item.get(i).getCardType();
                                rfidCard.orgId = item.get(i).getOrgId();
                                rfidCard.status = status;
                                rfidList.add(rfidCard);
                            }

                            rfidCardAdapter.notifyDataSetChanged();
                        } else {
                            // Lowering currentPage undoes the caller's increment, so the next
                            // scroll requests the same page again.
                            isLoading = false;
                            currentPage--;
                            rfidCardAdapter.removeLoadingFooter();

                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.account_not_exist));
                            } else {
                                // After the first page, errors only show a snackbar and the cards
                                // already loaded stay on screen.
                                Alert.snackbarOk(recyclerView, context.getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        isLoading = false;
                        currentPage--;
                        rfidCardAdapter.removeLoadingFooter();

                        // An unsuccessful response usually carries no parsed body
                        if (response.body() != null && response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.account_not_exist));
                        } else {
                            Alert.snackbarOk(recyclerView, context.getString(R.string.server_failed));
                        }
                    }
                }

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onFailure(@NonNull Call<RFIDListResponse> call, @NonNull Throwable t) {
                    // A network failure follows the same reset as a bad response: loading ends,
                    // the page index steps back and the footer goes away.
                    isLoading = false;
                    currentPage--;
                    rfidCardAdapter.removeLoadingFooter();
                    Alert.snackbarOk(recyclerView, context.getString(R.string.server_failed));
                }
            });
        } else {
            // offline nothing is asked for, so the page counter steps back and the next scroll asks again
            currentPage--;
            Alert.snackbarOk(recyclerView, context.getString(R.string.no_internet_connection));
        }
    }
}
