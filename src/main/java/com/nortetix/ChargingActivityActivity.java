/*
 * Shows a user's charging history for a chosen date range as a graph card and a paged list,
 * fetched through the authenticated ApiInterface. loadPage asks for page 0 of the whole range,
 * refills the graph data and the list together and switches between the progress, content and
 * error panels. loadNextPage then appends further pages when the PaginationScrollListener asks for
 * them, driven by currentPage, totalPages, isLoading and isLastPage. Changing the period, picking
 * a custom range or pressing Try again all restart from loadPage, and loadCount makes any next
 * page still in flight from the earlier load drop its answer. A private broadcast lets other
 * screens update one list item or close this screen.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.ChargingActivityResponse;
import com.nortetix.Adapter.ChargingActivityAdapter;
import com.nortetix.Adapter.FragmentGraph;
import com.nortetix.Class.ChargingActivity;
import com.nortetix.Class.GraphData;
import com.nortetix.Class.User;
import com.nortetix.Custom.PaginationScrollListener;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.slybeaver.slycalendarview.SlyCalendarDialog;

/**
 * Implements SlyCalendarDialog.Callback so the custom range dialog opened in dateRangePicker
 * reports back through onDataSelected and onCancelled.
 */
public class ChargingActivityActivity extends AppCompatActivity implements SlyCalendarDialog.Callback {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private CardView cardViewGraph;
    private Button buttonPeriod;
    private FrameLayout frameLayoutGraph;
    private Button buttonSpent;
    private Button buttonKwh;
    private RecyclerView recyclerView;
    private NestedScrollView nestedScrollView;
    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;

    /**
     * Graph points from the latest full load; loadPage clears and refills it, and it is handed to
     * FragmentGraph.setData whenever a graph fragment is built.
     */
    ArrayList<GraphData> graphList;
    /**
     * Rows shown by the list; the adapter is created over this list, loadPage replaces its
     * contents and loadNextPage appends to it, each followed by notifyDataSetChanged.
     */
    private ArrayList<ChargingActivity> activityList;
    private ChargingActivityAdapter chargingActivityAdapter;

    private LinearLayoutManager linearLayoutManager;
    private ApiInterface apiService;
    /**
     * Scratch calendar for working out period start dates; a fresh instance replaces it each time
     * a preset period is chosen.
     */
    private Calendar calendar;
    /**
     * Bounds of the shown period; every page request, first or later, formats these two values, so
     * all pages of one load ask for the same range.
     */
    private Date startDate, endDate;

    /**
     * Number of pages requested so far for the current range, which is also the zero-based index
     * of the next page: loadPage sets it to 1 after page 0 arrives, each scroll request sends its
     * value and then raises it, and a failed request lowers it again.
     */
    private int currentPage = 0;
    /**
     * ceil(total / limit) from the latest response; with 45 items and a limit of 20 this is 3, so
     * pages 0, 1 and 2 exist.
     */
    private int totalPages = 0;
    private int pageLimit = AppConfig.LIST_LIMIT;
    /**
     * True while a next page request is out; the scroll listener asks for no more pages while it
     * is set.
     */
    private Boolean isLoading = false;
    /**
     * Set once currentPage reaches totalPages; tells the scroll listener to stop asking for pages.
     */
    private Boolean isLastPage = false;
    /**
     * Counts the full loads, so that a next page asked for before the latest one is dropped.
     */
    private int loadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_activity);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);

        cardViewGraph = findViewById(R.id.cardViewGraph);
        buttonPeriod = findViewById(R.id.buttonPeriod);
        frameLayoutGraph = findViewById(R.id.frameLayoutGraph);
        buttonSpent = findViewById(R.id.buttonSpent);
        buttonKwh = findViewById(R.id.buttonKwh);
        recyclerView = findViewById(R.id.recyclerView);
        nestedScrollView = findViewById(R.id.nestedScrollView);

        progressBar = findViewById(R.id.progressBar);

        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);

        // Both loadPage and loadNextPage send their requests through this authenticated client.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        // Starting panel state before the first load; loadPage replaces it right away, with the
        // progress bar when online or the no internet panel when offline.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        cardViewGraph.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // Default period: start six days before today and end now, so counting today the range
        // covers seven days, the same as the last 7 days preset.
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_YEAR, -6);
        startDate = calendar.getTime();
        endDate = new Date();

        graphList = new ArrayList<>();
        activityList = new ArrayList<>();
        chargingActivityAdapter = new ChargingActivityAdapter(this, activityList);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.hasFixedSize();
        recyclerView.setAdapter(chargingActivityAdapter);

        // Asks the scroll view's parent to put focus on the graph frame; the same call is repeated
        // after each full load has refreshed the list.
        nestedScrollView.getParent().requestChildFocus(frameLayoutGraph, frameLayoutGraph);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Period menu: the two presets reset the dates and reload at once, while the custom entry
        // only opens the picker, which reloads later from onDataSelected.
        buttonPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(ChargingActivityActivity.this, v);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.menu_period, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.nav_last_7_days:
                                buttonPeriod.setText(getString(R.string.last_7_days));

                                calendar = Calendar.getInstance();
                                calendar.setTime(new Date());
                                calendar.add(Calendar.DAY_OF_YEAR, -6);

                                startDate = calendar.getTime();
                                endDate = new Date();
                                loadPage(ChargingActivityActivity.this);
                                return true;
                            case R.id.nav_last_30_days:
                                buttonPeriod.setText(getString(R.string.last_30_days));

                                calendar = Calendar.getInstance();
                                calendar.setTime(new Date());
                                calendar.add(Calendar.DAY_OF_YEAR, -30);

                                startDate = calendar.getTime();
                                endDate = new Date();
                                loadPage(ChargingActivityActivity.this);
                                return true;
                            case R.id.nav_custom:
                                dateRangePicker();
                                return true;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                popup.show(); //showing popup menu
            }
        });

        // Rebuilds the graph fragment over the current graphList in Spent mode; the kWh button
        // below does the same with the kWh mode string. No request is sent, so both show data from
        // the latest full load.
        buttonSpent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentGraph fragment = new FragmentGraph();
                FragmentGraph.setData(graphList, "Spent");
                fragmentChange(fragment);
            }
        });

        buttonKwh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentGraph fragment = new FragmentGraph();
                FragmentGraph.setData(graphList, "kWh");
                fragmentChange(fragment);
            }
        });

        // Infinite scroll: PaginationScrollListener reads getTotalPageCount, isLastPage and
        // isLoading to decide when to call loadMoreItems.
        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Requests the page at the current index, then advances the counter; after the
                // first load currentPage is 1, so page 1 is requested and the counter becomes 2
                // while it loads.
                if (!isLoading) {
                    loadNextPage(ChargingActivityActivity.this, currentPage);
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

        // Retry repeats the whole first page load for the current dates; the button stays visible
        // on error panels because loadPage only hides it on the empty result panel.
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(ChargingActivityActivity.this);
            }
        });

        // Initial load for the default seven day range, started before the broadcast receiver is
        // registered.
        loadPage(ChargingActivityActivity.this);

        // The receiver listens for an action equal to this class's name and is registered as not
        // exported, so it gets only broadcasts sent from within this app.
        IntentFilter intentFilter = new IntentFilter(ChargingActivityActivity.class.getName());
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Back closes the screen directly without calling super, so graph fragments put on the back
     * stack by fragmentChange are not popped one by one first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Checked on every return to the foreground, so the screen closes if the user's session has
     * ended while it was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()) {
            finish();
        }
    }

    /**
     * Any exception from unregistering is swallowed so teardown goes on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    // A feedback update replaces the matching item; any other action closes the screen
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose action is this class's name are handled; any other intent is
            // ignored.
            if (intent.getAction().equals(ChargingActivityActivity.class.getName())) {
                try {
                    // The extras must carry an action string and, for a feedback update, the item
                    // as Gson JSON under chargingActivity; missing extras or bad JSON throw and
                    // reach the catch below, which also closes the screen.
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.UPDATE_FEEDBACK)) {
                        ChargingActivity chargingActivity = new Gson().fromJson(intent.getExtras().getString("chargingActivity"), ChargingActivity.class);
                        chargingActivityAdapter.setItem(chargingActivity);
                    } else {
                        finish();
                    }
                } catch (Exception ex) {
                    finish();
                }
            }
        }
    };

    /**
     * Swaps the fragment shown inside the graph frame and puts each swap on the back stack; called
     * by both graph buttons and after every successful full load.
     */
    private void fragmentChange(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutGraph, fragment);
        fragmentTransaction.addToBackStack(null);
        // A first page that arrives while the screen is in the background still gets its graph.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens a range picker seeded with the current start and end dates; the result arrives in
     * onDataSelected, and a cancel changes nothing.
     */
    private void dateRangePicker() {
        new SlyCalendarDialog()
                .setSingle(false)
                .setFirstMonday(false)
                .setStartDate(startDate)
                .setEndDate(endDate)
                .setCallback(this)
                .setHeaderColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSelectedColor(ContextCompat.getColor(this, R.color.colorAccent))
                .show(getSupportFragmentManager(), "TAG_SLYCALENDAR");
    }

    /**
     * A one-day selection comes with a null second date, in which case the range is that single
     * day; a null first date leaves the period, the button text and the list as they were.
     */
    @Override
    public void onDataSelected(Calendar firstDate, Calendar secondDate, int hours, int minutes) {
        if (firstDate != null) {
            startDate = firstDate.getTime();
            endDate = secondDate == null ? firstDate.getTime() : secondDate.getTime();
            buttonPeriod.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(startDate) + " - " +
                    new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(endDate));
            loadPage(ChargingActivityActivity.this);
        }
    }

    @Override
    public void onCancelled() {
    }

    /**
     * Full reload for the current range: it always asks for page 0 with the configured list limit
     * and, on success, replaces both the graph data and the list, so it is the entry point after
     * any range change or retry. When offline it only shows the no internet panel and sends
     * nothing.
     */
    private void loadPage(Context context) {
        if (Utils.isOnline(context)) {
            // Loading state: only the progress bar shows, and Try again is made visible again here
            // so that error panels reached later still offer it.
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            cardViewGraph.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            buttonTryAgain.setVisibility(View.VISIBLE);
            // Raised before the request, so a next page callback that captured the old value sees
            // a mismatch even if it returns before this load does.
            loadCount++;
            if (isLoading) {
                // A next page still loading belongs to the list being replaced: its footer goes now
                // and its answer is dropped in loadNextPage.
                isLoading = false;
                chargingActivityAdapter.removeLoadingFooter();
            }

            // Both ends are formatted with the local date pattern and converted by
            // Utils.localDateToUTCDateTime into yyyy-MM-dd request strings; the final flag is
            // false for the start and true for the end. loadNextPage builds the same two strings.
            String start = Utils.localDateToUTCDateTime(new SimpleDateFormat(AppConfig.DATE_FORMAT_LOCAL, Locale.getDefault()).format(startDate), "yyyy-MM-dd", false);
            String end = Utils.localDateToUTCDateTime(new SimpleDateFormat(AppConfig.DATE_FORMAT_LOCAL, Locale.getDefault()).format(endDate), "yyyy-MM-dd", true);
            apiService.chargingActivity(User.userId, AppConfig.ORG_ID, start, end, 0, AppConfig.LIST_LIMIT, AppConfig.timestamp()).enqueue(new Callback<ChargingActivityResponse>() {
                @Override
                public void onResponse(Call<ChargingActivityResponse> call, Response<ChargingActivityResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Both lists are emptied on any successful HTTP response, even when the
                        // body status is not 200, before the content is rebuilt.
                        graphList.clear();
                        activityList.clear();
                        if (response.body().getStatus() == 200) {
                            // Page 0 is now in hand, so the next scroll asks for page 1. With
                            // total 45 and limit 20, totalPages is ceil(2.25) = 3; 1 is not 3, so
                            // more pages remain. With total 20 and limit 20, totalPages is 1 and
                            // isLastPage is set at once.
                            currentPage = 1;
                            pageLimit = response.body().getData().getList().getLimit();
                            totalPages = (int) Math.ceil((double) response.body().getData().getList().getTotal() / response.body().getData().getList().getLimit());
                            isLastPage = false;
                            if (currentPage == totalPages) isLastPage = true;

                            ArrayList<ChargingActivityResponse.Data.Graph> graphItems = response.body().getData().getGraphItems();
                            for (int i = 0; i < graphItems.size(); i++) {
                                GraphData graphData = new GraphData();
                                graphData.day = graphItems.get(i).getCaption();
                                // Spent and kWh values go through their string form into Float, so
                                // whatever numeric type the response uses ends up as a float for
                                // the graph.
                                graphData.amount = Float.valueOf(String.valueOf(graphItems.get(i).getSpent()));
                                graphData.kWh = Float.valueOf(String.valueOf(graphItems.get(i).getkWhUsed()));
                                graphList.add(graphData);
                            }

                            // Copies each response item field by field into a ChargingActivity
                            // row; loadNextPage repeats the same mapping for later pages, so a new
                            // field has to be added in both places.
                            ArrayList<ChargingActivityResponse.Data.List.Item> items = response.body().getData().getList().getItems();
                            for (int i = 0; i < items.size(); i++) {
                                ChargingActivity chargingActivity = new ChargingActivity();
                                chargingActivity.referNo = items.get(i).getReferNo();
                                chargingActivity.stationName = items.get(i).getStationName();
                                chargingActivity.stationAddress = items.get(i).getStationAddress();
                                chargingActivity.port = items.get(i).getPortName();
                                chargingActivity.level = items.get(i).getLevel();
                                chargingActivity.sessionId = items.get(i).getSessionId();
                                chargingActivity.kWhUsed = items.get(i).getkWhUsed();
                                chargingActivity.startTime = items.get(i).getStartDate();
                                chargingActivity.endTime = items.get(i).getEndDate();
                                chargingActivity.duration = items.get(i).getDuration();
                                chargingActivity.price = items.get(i).getPortPrice();
                                chargingActivity.pricePerUnit = items.get(i).getPortPriceUnit();
                                chargingActivity.cost = items.get(i).getCost();
                                chargingActivity.transactionFee = items.get(i).getTransactionFee();
                                chargingActivity.total = items.get(i).getTotalAmount();
                                chargingActivity.currencyCode = items.get(i).getCurrencyCode();
                                chargingActivity.currencySymbol = items.get(i).getCurrencySymbol();
                                chargingActivity.feedbackId = items.get(i).getFeedbackId();
                                chargingActivity.feedbackCount = items.get(i).getFeedBackCount();
                                chargingActivity.feedbackComment = items.get(i).getFeedBackComment();
                                activityList.add(chargingActivity);
                            }

                            // A fresh graph fragment always starts in Spent mode after a full
                            // load, whichever graph button was pressed before.
                            FragmentGraph fragment = new FragmentGraph();
                            FragmentGraph.setData(graphList, "Spent");
                            fragmentChange(fragment);

                            chargingActivityAdapter.notifyDataSetChanged();
                            nestedScrollView.getParent().requestChildFocus(frameLayoutGraph, frameLayoutGraph);

                            // An empty first page shows the not found panel with Try again hidden
                            // instead of an empty list.
                            if (activityList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                cardViewGraph.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_charging_activity_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                cardViewGraph.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            cardViewGraph.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else if (response.code() == 401) {
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    } else {
                        imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                        textViewErrorTitle.setText(getString(R.string.server_failed));
                        textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                        progressBar.setVisibility(View.GONE);
                        constraintLayoutError.setVisibility(View.VISIBLE);
                        cardViewGraph.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ChargingActivityResponse> call, Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // The throwable's own message is shown as the error description.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    cardViewGraph.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        } else {
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            cardViewGraph.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one more page to the list; page is the zero-based index passed from the scroll
     * listener, which raises currentPage right after this call. Every failure path undoes that
     * raise with currentPage-- so the same page is asked for again on the next scroll.
     */
    private void loadNextPage(Context context, int page) {
        if (Utils.isOnline(context)) {
            // Set before the request so the scroll listener does not ask again while this page
            // loads; the footer row marks the wait at the end of the list.
            isLoading = true;
            chargingActivityAdapter.addLoadingFooter();

            String start = Utils.localDateToUTCDateTime(new SimpleDateFormat(AppConfig.DATE_FORMAT_LOCAL, Locale.getDefault()).format(startDate), "yyyy-MM-dd", false);
            String end = Utils.localDateToUTCDateTime(new SimpleDateFormat(AppConfig.DATE_FORMAT_LOCAL, Locale.getDefault()).format(endDate), "yyyy-MM-dd", true);
            // Snapshot of the load count at send time, compared in both callbacks below.
            final int load = loadCount;
            apiService.chargingActivity(User.userId, AppConfig.ORG_ID, start, end, page, AppConfig.LIST_LIMIT, AppConfig.timestamp()).enqueue(new Callback<ChargingActivityResponse>() {
                @Override
                public void onResponse(Call<ChargingActivityResponse> call, Response<ChargingActivityResponse> response) {
                    // A full reload started after this request makes its answer stale; it is
                    // dropped without touching the list, the flags or the footer, since loadPage
                    // has already reset those.
                    if (load != loadCount) return;
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            isLoading = false;
                            // totalPages is recomputed from this response so a changed total is
                            // picked up; with totalPages 3, the response to page 2 finds
                            // currentPage at 3 and marks the last page.
                            totalPages = (int) Math.ceil((double) response.body().getData().getList().getTotal() / response.body().getData().getList().getLimit());

                            if (currentPage == totalPages) isLastPage = true;
                            // The footer is taken off before the new rows are appended, so it
                            // never ends up between items.
                            chargingActivityAdapter.removeLoadingFooter();

                            ArrayList<ChargingActivityResponse.Data.List.Item> items = response.body().getData().getList().getItems();
                            for (int i = 0; i < items.size(); i++) {
                                ChargingActivity chargingActivity = new ChargingActivity();
                                chargingActivity.referNo = items.get(i).getReferNo();
                                chargingActivity.stationName = items.get(i).getStationName();
                                chargingActivity.stationAddress = items.get(i).getStationAddress();
                                chargingActivity.port = items.get(i).getPortName();
                                chargingActivity.level = items.get(i).getLevel();
                                chargingActivity.sessionId = items.get(i).getSessionId();
                                chargingActivity.kWhUsed = items.get(i).getkWhUsed();
                                chargingActivity.startTime = items.get(i).getStartDate();
                                chargingActivity.endTime = items.get(i).getEndDate();
                                chargingActivity.duration = items.get(i).getDuration();
                                chargingActivity.price = items.get(i).getPortPrice();
                                chargingActivity.pricePerUnit = items.get(i).getPortPriceUnit();
                                chargingActivity.cost = items.get(i).getCost();
                                chargingActivity.transactionFee = items.get(i).getTransactionFee();
                                chargingActivity.total = items.get(i).getTotalAmount();
                                chargingActivity.currencyCode = items.get(i).getCurrencyCode();
                                chargingActivity.currencySymbol = items.get(i).getCurrencySymbol();
                                chargingActivity.feedbackId = items.get(i).getFeedbackId();
                                chargingActivity.feedbackCount = items.get(i).getFeedBackCount();
                                chargingActivity.feedbackComment = items.get(i).getFeedBackComment();
                                activityList.add(chargingActivity);
                            }
                            chargingActivityAdapter.notifyDataSetChanged();
                        } else {
                            // A non-200 body status is undone the same way as a failed call, then
                            // the account check or a snackbar follows.
                            isLoading = false;
                            currentPage--;
                            chargingActivityAdapter.removeLoadingFooter();
                            if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                            } else {
                                Alert.snackbarOk(recyclerView, getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        isLoading = false;
                        currentPage--;
                        chargingActivityAdapter.removeLoadingFooter();
                        // The body is checked for null before its message is read; without a body
                        // only the server failed snackbar shows.
                        if (response.body() != null && response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST)) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                        } else {
                            Alert.snackbarOk(recyclerView, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChargingActivityResponse> call, Throwable t) {
                    // Same staleness check as in onResponse; a stale failure shows no snackbar and
                    // leaves the counter alone.
                    if (load != loadCount) return;
                    isLoading = false;
                    currentPage--;
                    chargingActivityAdapter.removeLoadingFooter();
                    Alert.snackbarOk(recyclerView, getString(R.string.server_failed));
                }
            });
        } else {
            // When offline, no footer is added, isLoading stays false and the page counter is
            // rolled back, so the next scroll asks for the same page again.
            currentPage--;
            Alert.snackbarOk(recyclerView, getString(R.string.no_internet_connection));
        }
    }
}
