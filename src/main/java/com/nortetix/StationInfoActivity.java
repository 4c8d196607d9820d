/*
 * Shows one charging station's details, port states and reviews, and lets the user favourite it,
 * open navigation to it, ask to be notified and write reviews. onCreate binds the views, wires the
 * listeners and calls getStationDetails. A successful response replaces the shared station and
 * stationShort, and setStationDetails fills the screen and starts ocppActiveTransaction for live
 * port data. While the activity is resumed, a scheduled task polls AutoRefresh, and
 * broadcastReceiver applies port and review updates sent as broadcasts to this class's name. The
 * receiver lives from onCreate to onDestroy, while the polling executor is created in each
 * onResume and shut down in onPause.
 */
package com.nortetix;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.FavRequest;
import com.nortetix.API.FavResponse;
import com.nortetix.API.NotifyMeRequest;
import com.nortetix.API.OCPPActiveTransactionResponse;
import com.nortetix.API.StationDetailsResponse;
import com.nortetix.API.StatusResponse;
import com.nortetix.Adapter.PortAdapter;
import com.nortetix.Adapter.RatingAndReviewAdapter;
import com.nortetix.Adapter.StationSliderPagerAdapter;
import com.nortetix.Class.Station;
import com.nortetix.Class.StationShort;
import com.nortetix.Class.User;
import com.nortetix.Custom.CustomView;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.ResponseMessage;
import com.nortetix.Utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StationInfoActivity extends AppCompatActivity
{
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private TextView textViewTitle;

    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle,textViewErrorDescription;
    private Button buttonTryAgain;
    
    private NestedScrollView scrollView;
    private ViewPager2 viewPagerSlider;
    
    private TextView textViewStationImageCount,textViewStationId;
    private ConstraintLayout constraintLayoutStationRating;
    private TextView textViewStationName,textViewAddress,textViewAccessibilityTime;
    private TextView textViewOwnedBy;
    private ImageView imageViewOwnedBy;
    private TextView textViewOperatedBy;
    private ImageView imageViewOperatedBy;
    private ImageButton imageButtonFavourite,imageButtonNavigate,imageButtonRefresh;
    private RecyclerView recyclerViewPort;
    private TextView textViewParkingPrice,textViewParkingPriceDescription;
    private TextView textViewADAStatus,textViewTransactionFee,textViewNote,textViewStationTC;
    private RecyclerView recyclerViewRatingAndReviews;
    private ImageButton imageButtonWriteReview;
    private Button buttonAddReviews,buttonViewAllReviews;
    private CardView cardViewStationRatingAndReviews;
    private ConstraintLayout constraintLayoutRatingNotFound;

    private ImageButton imageButtonNotifyMe;

    private StationSliderPagerAdapter stationSliderPagerAdapter;
    private PortAdapter portAdapter;
    private RatingAndReviewAdapter ratingAndReviewAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private ApiInterface apiService;
    /**
     * Read from the launching intent's "stationId" extra and used for the details request and the
     * polling task. The port refresh, favourite, notify-me and review screens use
     * station.stationId from the loaded response instead.
     */
    private int stationId;
    /**
     * Starts as an empty Station so the adapters built in onCreate have lists to bind to before
     * any response. Each successful details load replaces the whole object, so anything given the
     * old lists has to be rebuilt, which setStationDetails does for both list adapters.
     */
    private Station station = new Station();
    /**
     * Derived from station on every successful load and passed to each PortAdapter created in this
     * activity.
     */
    private StationShort stationShort = new StationShort();

    /**
     * Holds the executor of the current resume so onPause can shut it down; onResume makes a new
     * one each time.
     */
    private ScheduledExecutorService worker;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_info);

        // An intent without extras makes getExtras() return null, so this throws and onBackPressed
        // calls finish. A bundle without the key gives 0 without throwing. Calling finish does not
        // return from onCreate, so the setup below still runs.
        try {stationId=getIntent().getExtras().getInt("stationId");}catch (Exception e) {onBackPressed();}

        constraintLayoutActionBar=findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack=findViewById(R.id.imageButtonBack);
        textViewTitle=findViewById(R.id.textViewTitle);

        progressBar=findViewById(R.id.progressBar);
        constraintLayoutError=findViewById(R.id.constraintLayoutError);
        imageViewError=findViewById(R.id.imageViewError);
        textViewErrorTitle=findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription=findViewById(R.id.textViewErrorDescription);
        buttonTryAgain=findViewById(R.id.buttonTryAgain);

        scrollView=findViewById(R.id.scrollView);
        viewPagerSlider=findViewById(R.id.viewPagerSlider);

        textViewStationImageCount=findViewById(R.id.textViewStationImageCount);
        textViewStationId=findViewById(R.id.textViewStationId);
        constraintLayoutStationRating=findViewById(R.id.constraintLayoutStationRating);
        textViewStationName=findViewById(R.id.textViewStationName);
        textViewAddress=findViewById(R.id.textViewAddress);
        textViewAccessibilityTime=findViewById(R.id.textViewAccessibilityTime);
        textViewOwnedBy=findViewById(R.id.textViewOwnedBy);
        imageViewOwnedBy=findViewById(R.id.imageViewOwnedBy);
        textViewOperatedBy=findViewById(R.id.textViewOperatedBy);
        imageViewOperatedBy=findViewById(R.id.imageViewOperatedBy);
        imageButtonFavourite=findViewById(R.id.imageButtonFavourite);
        imageButtonNavigate=findViewById(R.id.imageButtonNavigate);
        imageButtonRefresh=findViewById(R.id.imageButtonRefresh);
        recyclerViewPort=findViewById(R.id.recyclerViewPort);
        textViewParkingPrice=findViewById(R.id.textViewParkingPrice);
        textViewParkingPriceDescription=findViewById(R.id.textViewParkingPriceDescription);
        textViewADAStatus=findViewById(R.id.textViewADAStatus);
        textViewTransactionFee=findViewById(R.id.textViewTransactionFee);
        textViewNote=findViewById(R.id.textViewNote);
        textViewStationTC=findViewById(R.id.textViewStationTC);
        recyclerViewRatingAndReviews=findViewById(R.id.recyclerViewRatingAndReviews);
        imageButtonWriteReview=findViewById(R.id.imageButtonWriteReview);
        buttonViewAllReviews=findViewById(R.id.buttonViewAllReviews);
        buttonAddReviews=findViewById(R.id.buttonAddReviews);
        cardViewStationRatingAndReviews=findViewById(R.id.cardViewStationRatingAndReviews);
        constraintLayoutRatingNotFound=findViewById(R.id.constraintLayoutRatingNotFound);

        imageButtonNotifyMe=findViewById(R.id.imageButtonNotifyMe);
        
        // All four requests in this activity (details, port refresh, favourite and notify-me) go
        // through this one instance.
        apiService= ApiClient.getAuthClient().create(ApiInterface.class);

        // Pushes the action bar down by the status bar height so it starts below the status bar.
        ConstraintLayout.LayoutParams toolbarParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        toolbarParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(toolbarParams);

        // This is the state before the first request. getStationDetails at the end of onCreate
        // switches straight to the progress bar when online, or fills this error layout when
        // offline.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        imageButtonFavourite.setVisibility(View.GONE);
        imageButtonNotifyMe.setVisibility(View.GONE);

        // The adapter is bound to the empty image list of the placeholder station, and
        // setStationDetails builds a new one on the loaded list. The page callback below reads the
        // station field on each call, so it counts the images of whichever station is current. For
        // example, page index 2 of 5 images shows 3 of 5.
        stationSliderPagerAdapter=new StationSliderPagerAdapter(StationInfoActivity.this,station.images);
        viewPagerSlider.setAdapter(stationSliderPagerAdapter);
        viewPagerSlider.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                textViewStationImageCount.setText(String.format(getString(R.string.i_of_n),position+1,station.images.size()));
            }
        });
        // Before any load the counter shows 0 out of the placeholder list's size.
        // setStationDetails overwrites it with 1 of n, or hides it when there are no images.
        textViewStationImageCount.setText(String.format(getString(R.string.i_of_n),0,station.images.size()));

        portAdapter=new PortAdapter(StationInfoActivity.this,stationShort,station.ports,false);
        // Ports are laid out three per row.
        gridLayoutManager=new GridLayoutManager(StationInfoActivity.this,3);
        recyclerViewPort.setLayoutManager(gridLayoutManager);
        recyclerViewPort.hasFixedSize();
        recyclerViewPort.setAdapter(portAdapter);

        // The adapter is given the placeholder's id and review list; setStationDetails replaces it
        // once data arrives.
        ratingAndReviewAdapter=new RatingAndReviewAdapter(StationInfoActivity.this,station.stationId,true,station.ratingAndReviews);
        linearLayoutManager=new LinearLayoutManager(StationInfoActivity.this,LinearLayoutManager.VERTICAL,false);
        recyclerViewRatingAndReviews.setLayoutManager(linearLayoutManager);
        recyclerViewRatingAndReviews.hasFixedSize();
        recyclerViewRatingAndReviews.setAdapter(ratingAndReviewAdapter);


        imageButtonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {onBackPressed();}
        });

        // Runs on every scroll change: the action bar is transparent only while the content sits
        // at the very top, and gray once it has moved by even one pixel.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() == 0){
                    constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_transparent);
                } else  {
                    constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_gray);
                }
            }
        });

        // A touch on the content fades the notify-me button out over one second. Lifting the
        // finger runs notifyMeButton, which hides the button and fades it back in only if a port
        // still qualifies. Returning false leaves the event unconsumed so the scroll view still
        // scrolls; moves and other actions do nothing here.
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ObjectAnimator animatorHide = ObjectAnimator.ofFloat(imageButtonNotifyMe, "Alpha",1f, 0f);
                        animatorHide.setDuration(1000);
                        animatorHide.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        notifyMeButton();
                        break;
                }
                return false;
            }
        });

        constraintLayoutStationRating.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the reviews card's Y position within its parent as the scroll target.
                scrollView.smoothScrollTo(0,(int)cardViewStationRatingAndReviews.getY());
            }
        });

        imageButtonWriteReview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This icon and buttonAddReviews below open the same add-review screen with
                // station.stationId, so both carry the loaded station's id only after a load has
                // succeeded.
                Intent intent=new Intent(getBaseContext(),AddRatingReviewActivity.class).putExtra("stationId",station.stationId);
                startActivity(intent);
            }
        });
        buttonAddReviews.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(getBaseContext(),AddRatingReviewActivity.class).putExtra("stationId",station.stationId);
                startActivity(intent);
            }
        });

        buttonViewAllReviews.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(getBaseContext(),RatingsReviewsActivity.class).putExtra("stationId",station.stationId);
                startActivity(intent);
            }
        });
        // The favourite state is toggled by the server, and setFvourite picks the icon from the
        // returned status, not from the current icon.
        imageButtonFavourite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {setFvourite(StationInfoActivity.this);}
        });
        imageButtonNavigate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both coordinates must be non-empty text, and they are joined as q=lat,lng. For
                // example, latitude 40.1 and longitude -74.2 give google.navigation:q=40.1,-74.2.
                if (station.latitude.length()>0 && station.longitude.length()>0)
                {
                    // Uses the google.navigation URI scheme. It opens only if a navigation app on
                    // the device handles it; otherwise a message says so.
                    try
                    {
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+station.latitude+","+station.longitude)));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Alert.snackbarOk(v,getString(R.string.no_navigation_app));
                    }
                }
                else
                {
                    Alert.snackbarOk(v,getString(R.string.geo_coordinates_not_available));
                }
            }
        });

        // Manual refresh of the live port data, shown with Alert's progress indicator, unlike the
        // silent polling set up in onResume.
        imageButtonRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {ocppActiveTransaction(StationInfoActivity.this);}
        });
        
        imageButtonNotifyMe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {notifyMe(StationInfoActivity.this);}
        });

        // Repeats the full details load, which on success also runs ocppActiveTransaction again.
        buttonTryAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {getStationDetails(StationInfoActivity.this);}
        });

        getStationDetails(StationInfoActivity.this);

        // Listens only for broadcasts whose action is this class's full name;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it. It is registered last,
        // after the adapters the receiver updates already exist.
        ContextCompat.registerReceiver(StationInfoActivity.this, broadcastReceiver, new IntentFilter(StationInfoActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed()
    {
        // Calls finish without the superclass handling, so back always closes this screen;
        // onCreate also uses this method when the intent carries no extras.
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A lost session closes the screen on every resume, including the first one right after
        // onCreate, and polling is then never started.
        if (User.session() == false)
        {
            finish();
        }
        else
        {
            // Records this activity as the app's current context, but only on the branch where the
            // session is valid.
            AppConfig.CURRENT_CONTEXT = StationInfoActivity.this;

            // A fresh executor is needed on each resume, because the one from the previous resume
            // was shut down in onPause and cannot accept new tasks. The first run waits one full
            // interval.
            final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            worker = executor;
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    // The task schedules its next run before doing any work, so the polling keeps
                    // going at the set interval even if the refresh below throws. It schedules on
                    // this resume's own executor, so once onPause shuts that down the call is
                    // rejected and a run left over from before a pause never joins a later chain.
                    executor.schedule(this, AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
                    // Polling is skipped while referNo is null. The field is read again on each
                    // run, so polling begins once a loaded station supplies a value. This code
                    // runs on the executor's thread, not the main thread.
                    if (station.referNo!=null)
                    {
                        AutoRefresh.ocppActiveTransaction(stationId,station.referNo,User.userId,false);
                    }
                }
            };
            worker.schedule(task, AppConfig.PORT_STATUS_AUTO_REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // After shutdown, the one delayed run already queued still fires, because that is the
        // default for scheduled executors. Its schedule call at the start is then rejected and
        // throws, so that run ends before the refresh and the chain stops.
        if (worker!=null)worker.shutdown();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the empty catch absorbs
        // that and any other failure here.
        try {unregisterReceiver(broadcastReceiver);}catch (Exception e){}
    }

    /**
     * Each message carries an "action" extra that selects one of five updates. Port updates apply
     * only when their "referNo" matches the loaded station's, ignoring case, while review updates
     * apply unconditionally. An unknown action, missing extras or any exception inside a branch
     * closes the activity through finish.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The registered filter already limits deliveries to this action, so this check passes
            // for every broadcast received through that registration.
            if (intent.getAction().equals(StationInfoActivity.class.getName()))
            {
                try
                {
                    // getString returns null for a missing "action" extra, and calling
                    // equalsIgnoreCase on that throws, so the catch below finishes the activity.
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_UPDATE))
                    {
                        // A missing "referNo" extra throws here and also ends in finish; a
                        // non-matching one is simply ignored.
                        if (intent.getExtras().getString("referNo").equalsIgnoreCase(station.referNo))
                        {
                            // Replaces the whole port list from its JSON form, then builds a fresh
                            // adapter on the new list, because the old adapter was given the
                            // previous list object.
                            station.ports = new Gson().fromJson(intent.getExtras().getString("ports"),new TypeToken<ArrayList<Station.Port>>(){}.getType());
                            portAdapter = new PortAdapter(StationInfoActivity.this,stationShort,station.ports,false);
                            recyclerViewPort.setAdapter(portAdapter);
                            portAdapter.notifyDataSetChanged();
                            notifyMeButton();
                        }
                    }
                    else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_STATUS_UPDATE))
                    {
                        if (intent.getExtras().getString("referNo").equalsIgnoreCase(station.referNo))
                        {
                            // Ports are matched by id and only the first match is updated. If no
                            // port has that id, nothing changes and nothing fails. The status is
                            // changed on the existing Port object, and then the adapter is rebuilt
                            // on the same list.
                            for (int i=0;i<station.ports.size();i++)
                            {
                                if (intent.getExtras().getInt("portId")==station.ports.get(i).id)
                                {
                                    Station.Port port = station.ports.get(i);
                                    port.status = intent.getExtras().getString("status");
                                    station.ports.set(i,port);
                                    portAdapter = new PortAdapter(StationInfoActivity.this,stationShort,station.ports,false);
                                    recyclerViewPort.setAdapter(portAdapter);
                                    portAdapter.notifyDataSetChanged();
                                    notifyMeButton();
                                    break;
                                }
                            }
                        }
                    }
                    else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.ADD_REVIEW))
                    {
                        // The new review goes in at index 0, the same position that EDIT_REVIEW
                        // and REMOVE_REVIEW act on, so the current user's review is kept as the
                        // first entry.
                        Station.RatingAndReviews ratingAndReviews = new Gson().fromJson(intent.getExtras().getString("ratingAndReviews"),Station.RatingAndReviews.class);
                        
                        station.ratingAndReviews.add(0,ratingAndReviews);
                        ratingAndReviewAdapter.notifyDataSetChanged();

                        // Same visibility rule as in setStationDetails. With reviews, the list and
                        // the view-all button show, and the write icon shows unless a review's
                        // userId equals User.userId; with none, only the empty state and the add
                        // button show. For example, if the added review carries User.userId, the
                        // loop finds it at index 0 and hides the write icon.
                        if (station.ratingAndReviews.size()>0)
                        {
                            imageButtonWriteReview.setVisibility(View.VISIBLE);
                            buttonAddReviews.setVisibility(View.GONE);
                            constraintLayoutRatingNotFound.setVisibility(View.GONE);
                            recyclerViewRatingAndReviews.setVisibility(View.VISIBLE);
                            buttonViewAllReviews.setVisibility(View.VISIBLE);
                            
                            for (int i=0;i<station.ratingAndReviews.size();i++)
                            {
                                if (station.ratingAndReviews.get(i).userId==User.userId)
                                {
                                    imageButtonWriteReview.setVisibility(View.GONE); break;
                                }
                            }
                        }
                        else
                        {
                            imageButtonWriteReview.setVisibility(View.GONE);
                            buttonAddReviews.setVisibility(View.VISIBLE);
                            constraintLayoutRatingNotFound.setVisibility(View.VISIBLE);
                            recyclerViewRatingAndReviews.setVisibility(View.GONE);
                            buttonViewAllReviews.setVisibility(View.GONE);
                        }
                        
                        // Reloads the full details afterwards, which replaces station and rebuilds
                        // both lists from the server, so the local insert only covers the time
                        // until that response. The reload also hides the content behind the
                        // progress bar meanwhile.
                        getStationDetails(StationInfoActivity.this);
                    }
                    else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.EDIT_REVIEW))
                    {
                        Station.RatingAndReviews ratingAndReviews = new Gson().fromJson(intent.getExtras().getString("ratingAndReviews"),Station.RatingAndReviews.class);
                        
                        // Overwrites index 0, so reviews [own, A, B] become [edited, A, B]. On an
                        // empty list this throws and the catch closes the activity.
                        station.ratingAndReviews.set(0,ratingAndReviews);
                        ratingAndReviewAdapter.notifyDataSetChanged();
                        
                        getStationDetails(StationInfoActivity.this);
                    }
                    else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.REMOVE_REVIEW))
                    {
                        // Removes index 0 whatever it holds; on an empty list the removal throws
                        // and the activity finishes.
                        station.ratingAndReviews.remove(0);
                        ratingAndReviewAdapter.notifyDataSetChanged();
                        
                        if (station.ratingAndReviews.size()>0)
                        {
                            imageButtonWriteReview.setVisibility(View.VISIBLE);
                            buttonAddReviews.setVisibility(View.GONE);
                            constraintLayoutRatingNotFound.setVisibility(View.GONE);
                            recyclerViewRatingAndReviews.setVisibility(View.VISIBLE);
                            buttonViewAllReviews.setVisibility(View.VISIBLE);
                            
                            for (int i=0;i<station.ratingAndReviews.size();i++)
                            {
                                if (station.ratingAndReviews.get(i).userId==User.userId)
                                {
                                    imageButtonWriteReview.setVisibility(View.GONE); break;
                                }
                            }
                        }
                        else
                        {
                            imageButtonWriteReview.setVisibility(View.GONE);
                            buttonAddReviews.setVisibility(View.VISIBLE);
                            constraintLayoutRatingNotFound.setVisibility(View.VISIBLE);
                            recyclerViewRatingAndReviews.setVisibility(View.GONE);
                            buttonViewAllReviews.setVisibility(View.GONE);
                        }
                        
                        getStationDetails(StationInfoActivity.this);
                    }
                    else {finish();}
                }
                catch (Exception e){finish();}
            }
        }
    };
    
    /**
     * Loads the station by stationId and switches among three states: progress while waiting,
     * content on success, and the error layout otherwise. The context is used only for the account
     * and session alerts. Retrofit on Android delivers these callbacks on the main thread, so the
     * views are changed directly.
     */
    private void getStationDetails(Context context)
    {
        if (Utils.isOnline(StationInfoActivity.this)==true)
        {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            imageButtonFavourite.setVisibility(View.GONE);

            apiService.getStationDetails(stationId,User.userId,AppConfig.ORG_ID,AppConfig.timestamp()).enqueue(new Callback<StationDetailsResponse>()
            {
                @Override
                public void onResponse(Call<StationDetailsResponse> call, Response<StationDetailsResponse> response)
                {
                    if (response.isSuccessful()==true)
                    {
                        Utils.printResponseTime(response);
                        try
                        {
                            // The body's status is checked apart from the HTTP code, so an HTTP
                            // 200 with any other body status ends up in the branches below. A null
                            // body, or a null message in the next branch, throws into the catch,
                            // which shows the server-failed text.
                            if (response.body().getStatus()==200)
                            {
                                // The previous Station and StationShort are replaced, not updated,
                                // so setStationDetails rebuilds everything bound to them. It
                                // swallows its own exceptions, so the content below is shown even
                                // if filling stopped part-way.
                                station = new Station(response.body().getData());
                                stationShort = new StationShort(station);
                                setStationDetails();
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                                imageButtonFavourite.setVisibility(View.VISIBLE);
                            }
                            else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.ACCOUNT_NOT_EXIST))
                            {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.account_not_exist));
                            }
                            else
                            {
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                imageButtonFavourite.setVisibility(View.GONE);
                            }
                        }
                        catch (Exception e)
                        {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            imageButtonFavourite.setVisibility(View.GONE);
                        }
                    }
                    else if (response.code()==401)
                    {
                        // An HTTP 401 clears the user and shows the session alert instead of the
                        // error layout.
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                    }
                    else
                    {
                        imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                        textViewErrorTitle.setText(getString(R.string.server_failed));
                        textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                        progressBar.setVisibility(View.GONE);
                        constraintLayoutError.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        imageButtonFavourite.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<StationDetailsResponse> call, Throwable t)
                {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // Unlike the other error paths, this description shows the throwable's own
                    // message rather than a fixed string.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    imageButtonFavourite.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            // Connectivity is checked before any request, so an offline device never shows the
            // progress bar; try again runs the same check.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            imageButtonFavourite.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fetches live port states for the loaded station and maps each response port into a
     * Station.Port. When at least one port comes back, it replaces station.ports, rebuilds the
     * port list, updates the notify-me button and rebroadcasts the ports; an empty list keeps the
     * current ports. station.notify is taken from any reply with body status 200, and every
     * callback path hides the progress shown at the start.
     */
    private void ocppActiveTransaction(Context context)
    {
        if (Utils.isOnline(context)==true)
        {
            Alert.showProgress(context);
            // Uses station.stationId from the loaded response, not the stationId field read from
            // the intent.
            apiService.ocppActiveTransaction(station.stationId,User.userId,AppConfig.ORG_ID,AppConfig.timestamp()).enqueue(new Callback<OCPPActiveTransactionResponse>()
            {
                @Override
                public void onResponse(Call<OCPPActiveTransactionResponse> call, Response<OCPPActiveTransactionResponse> response)
                {
                    Alert.hideProgress();
                    if (response.isSuccessful()==true)
                    {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus()==200)
                        {
                            // Set before the port list is checked, so even a reply with no ports
                            // updates the flag that notifyMeButton reads next time.
                            station.notify = response.body().getData().getNotify();

                            ArrayList<Station.Port> ports = new ArrayList<>();
                            ArrayList<OCPPActiveTransactionResponse.Data.Port> responsePorts = response.body().getData().getPorts();
                            Log.d("ocppActiveTransaction",new Gson().toJson(responsePorts));
                            for (int i=0;i<responsePorts.size();i++)
                            {
                                Station.Port port = new Station.Port();
                                port.id                         = responsePorts.get(i).getId();
                                // A port without a connector or an active transaction keeps the
                                // Station.Port defaults for those fields.
                                if (responsePorts.get(i).getConnector()!=null)
                                {
                                    port.connectorType           = responsePorts.get(i).getConnector().getName();
                                    // A null display name falls back to the literal "J1772".
                                    port.connectorName           = (responsePorts.get(i).getConnector().getDisplayName()==null)?"J1772":responsePorts.get(i).getConnector().getDisplayName();
                                }
                                port.portPrice                  = responsePorts.get(i).getPortPrice();
                                port.portPriceUnit              = responsePorts.get(i).getPortPriceUnit();
                                port.status                     = responsePorts.get(i).getStatus().getStatus();
                                if (responsePorts.get(i).getActiveTransaction()!=null)
                                {
                                    port.activeTransactionStatus = responsePorts.get(i).getActiveTransaction().getStatus();
                                    port.activeTransactionFlag   = responsePorts.get(i).getActiveTransaction().getFlag();
                                }
                                // A null reservation id becomes the empty string.
                                port.reservationId              = (responsePorts.get(i).getReservationId()==null)?"":responsePorts.get(i).getReservationId();
                                ports.add(port);
                            }

                            // With an empty list nothing below runs: the existing ports, adapter
                            // and button stay as they were, and no broadcast is sent.
                            if (ports.size()>0)
                            {
                                station.ports = ports;

                                portAdapter = new PortAdapter(StationInfoActivity.this,stationShort,station.ports,false);
                                recyclerViewPort.setAdapter(portAdapter);
                                portAdapter.notifyDataSetChanged();
                                notifyMeButton();

                                // The same ports go to two other screens, using their class names
                                // as actions, and setPackage limits delivery to this app. No
                                // broadcast goes to this activity, which has already applied the
                                // list above.
                                Intent intent = new Intent(ChargingSessionActivity.class.getName());
                                intent.setPackage(getPackageName());
                                intent.putExtra("action",AppConfig.PORT_UPDATE);
                                intent.putExtra("referNo",station.referNo);
                                intent.putExtra("ports",new Gson().toJson(ports));
                                sendBroadcast(intent);

                                intent = new Intent(NearMeActivity.class.getName());
                                intent.setPackage(getPackageName());
                                intent.putExtra("action",AppConfig.PORT_UPDATE);
                                intent.putExtra("referNo",station.referNo);
                                intent.putExtra("ports",new Gson().toJson(ports));
                                sendBroadcast(intent);
                            }
                        }
                        else if (response.body().getStatus()==401)
                        {
                            // This branch handles a 401 status inside a successful body, a
                            // separate case from the HTTP 401 further down; both clear the user.
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                        }
                        else
                        {
                            Alert.alertOkButton(context,null,getString(R.string.somthing_went_wrong));
                        }
                    }
                    else if (response.code()==401)
                    {
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                    }
                    else {Alert.alertOkButton(context,null,getString(R.string.server_failed));}
                }

                @Override
                public void onFailure(Call<OCPPActiveTransactionResponse> call, Throwable t)
                {
                    Alert.hideProgress();
                    Alert.snackbarOk(imageButtonRefresh,getString(R.string.server_failed));
                }
            });
        }
        else {Alert.snackbarOk(imageButtonRefresh,getString(R.string.no_internet_connection));}
    }
    
    /**
     * Fills every section from station. It starts ocppActiveTransaction first, but that response
     * arrives on the main thread only after this method returns, so the ports from the details
     * response show until the live list replaces them. The whole body sits in one try with an
     * empty catch, so a failure in any step, such as a null latitude or note, leaves every later
     * section as it was.
     */
    private void setStationDetails()
    {
        ocppActiveTransaction(StationInfoActivity.this);
        
        try
        {
            imageButtonBack.setImageResource(R.drawable.ic_back_white_with_border);
            textViewTitle.setTextColor(ContextCompat.getColor(StationInfoActivity.this,R.color.colorWhite));

            textViewStationId.setText(station.referNo);

            // Clears the previous rating view first so a reload does not add a second one.
            constraintLayoutStationRating.removeAllViews();
            constraintLayoutStationRating.addView(CustomView.rating(StationInfoActivity.this,station.rating));

            // The name is parsed as HTML; API 24 and above use the overload with flags, and older
            // versions use the single-argument form.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {textViewStationName.setText(Html.fromHtml(station.stationName,Html.FROM_HTML_MODE_LEGACY));}
            else {textViewStationName.setText(Html.fromHtml(station.stationName));}

            // The address is hidden first and shown only when it is non-null and non-empty, so a
            // reload without an address hides the previous one.
            textViewAddress.setVisibility(View.GONE);
            if (station.stationAddress!=null)
            {
                if (station.stationAddress.length()>0)
                {
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {textViewAddress.setText(Html.fromHtml(station.stationAddress,Html.FROM_HTML_MODE_LEGACY));}
                    else {textViewAddress.setText(Html.fromHtml(station.stationAddress));}
                    textViewAddress.setVisibility(View.VISIBLE);
                }
            }

            // Same rule as the navigate click handler: both coordinates must be non-empty.
            imageButtonNavigate.setVisibility(View.GONE);
            if (station.latitude.length()>0 && station.longitude.length()>0)
            {
                imageButtonNavigate.setVisibility(View.VISIBLE);
            }

            // With images, the counter starts at 1 of n to match the first page. Without images,
            // the counter is hidden and a fixed station drawable fills the slider's background.
            if (station.images.size()>0)
            {
                textViewStationImageCount.setText(String.format(getString(R.string.i_of_n),1,station.images.size()));
            }
            else
            {
                textViewStationImageCount.setVisibility(View.GONE);
                viewPagerSlider.setBackgroundResource(R.drawable.station_info);
            }
            stationSliderPagerAdapter=new StationSliderPagerAdapter(StationInfoActivity.this,station.images);
            viewPagerSlider.setAdapter(stationSliderPagerAdapter);
            stationSliderPagerAdapter.notifyDataSetChanged();

            // The text is set even when empty, and the view is then hidden in that case.
            textViewAccessibilityTime.setText(String.format(getString(R.string.accessibility_time_s),station.accessibilityTime));
            if (station.accessibilityTime.length()==0) {textViewAccessibilityTime.setVisibility(View.GONE);}

            // Logos load only for a non-empty URL. Glide shows the bundled logo while loading and
            // when loading fails, and without a URL the view keeps whatever the layout gives it.
            if (station.ownedBy!=null)
            {
                if (station.ownedBy.length()>0)
                {
                    Glide.with(StationInfoActivity.this).load(station.ownedBy).placeholder(R.drawable.logo_operated_by).error(R.drawable.logo_operated_by).into(imageViewOwnedBy);
                }
            }
            if (station.operatedBy!=null)
            {
                if (station.operatedBy.length()>0)
                {
                    Glide.with(StationInfoActivity.this).load(station.operatedBy).placeholder(R.drawable.logo_operated_by).error(R.drawable.logo_operated_by).into(imageViewOperatedBy);
                }
            }

            // Sets the starting icon from the loaded flag; setFvourite later changes only the
            // icon, not station.favourite.
            if (station.favourite==true) {imageButtonFavourite.setImageResource(R.drawable.ic_favorite_with_border);}
            else {imageButtonFavourite.setImageResource(R.drawable.ic_favorite_border_with_border);}

            // Rebuilt on the new station's lists, because the adapter from onCreate was given the
            // placeholder's list.
            portAdapter=new PortAdapter(StationInfoActivity.this,stationShort,station.ports,false);
            recyclerViewPort.setAdapter(portAdapter);
            portAdapter.notifyDataSetChanged();

            // A price of zero or below shows the free label. Otherwise the text is the symbol, the
            // formatted price, a slash and the parking type, so a price of 2 with type "hr" reads
            // as the symbol, then Utils.currencyFormat(2), then "/hr". The notes line is hidden
            // when the notes are null or empty.
            if (station.parkingPrice>0)
            {
                textViewParkingPrice.setText(Utils.currencySymbol(station.currencyCode,station.currencySymbol)+Utils.currencyFormat(station.parkingPrice)+"/"+station.parkingType);

                if (station.parkingPriceNotes!=null)
                {
                    if (station.parkingPriceNotes.length()>0)
                    {
                        textViewParkingPriceDescription.setText(station.parkingPriceNotes);
                    }
                    else
                    {
                        textViewParkingPriceDescription.setVisibility(View.GONE);
                    }
                }
                else
                {
                    textViewParkingPriceDescription.setVisibility(View.GONE);
                }
            }
            else
            {
                textViewParkingPrice.setText(getString(R.string.free));
                textViewParkingPriceDescription.setVisibility(View.GONE);
            }

            textViewADAStatus.setText(station.ada);

            // Uses the same symbol and format helpers as the parking price, inserted into the
            // transaction_fee_s template.
            textViewTransactionFee.setText(String.format(getString(R.string.transaction_fee_s),Utils.currencySymbol(station.currencyCode,station.currencySymbol)+Utils.currencyFormat(station.transactionFee)));

            // Prefixes the note with "* ". Joining it to a String turns the parsed HTML into plain
            // text.
            if (station.note.length()>0)
            {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {textViewNote.setText("* "+Html.fromHtml(station.note,Html.FROM_HTML_MODE_LEGACY));}
                else {textViewNote.setText("* "+Html.fromHtml(station.note));}
            }
            else
            {
                textViewNote.setVisibility(View.GONE);
            }

            // This template is filled with the app's name, not with station data.
            textViewStationTC.setText(String.format(getString(R.string.s_station_tc),getString(R.string.app_name)));

            ratingAndReviewAdapter=new RatingAndReviewAdapter(StationInfoActivity.this,station.stationId,true,station.ratingAndReviews);
            recyclerViewRatingAndReviews.setAdapter(ratingAndReviewAdapter);
            ratingAndReviewAdapter.notifyDataSetChanged();

            // A user who already has a review on this station gets no write icon. With no reviews
            // at all, the add button and the empty state replace the list.
            if (station.ratingAndReviews.size()>0)
            {
                imageButtonWriteReview.setVisibility(View.VISIBLE);
                buttonAddReviews.setVisibility(View.GONE);
                constraintLayoutRatingNotFound.setVisibility(View.GONE);
                recyclerViewRatingAndReviews.setVisibility(View.VISIBLE);
                buttonViewAllReviews.setVisibility(View.VISIBLE);
                
                for (int i=0;i<station.ratingAndReviews.size();i++)
                {
                    if (station.ratingAndReviews.get(i).userId==User.userId)
                    {
                        imageButtonWriteReview.setVisibility(View.GONE); break;
                    }
                }
            }
            else
            {
                imageButtonWriteReview.setVisibility(View.GONE);
                buttonAddReviews.setVisibility(View.VISIBLE);
                constraintLayoutRatingNotFound.setVisibility(View.VISIBLE);
                recyclerViewRatingAndReviews.setVisibility(View.GONE);
                buttonViewAllReviews.setVisibility(View.GONE);
            }
        }
        catch (Exception e){}
    }
    
    /**
     * Hides the notify-me button, then shows it with a one-second fade-in only if the user has not
     * asked to be notified and some port has status CHARGING with an active transaction status
     * that is empty or PORT_NOT_AVAILABLE, compared ignoring case. For example, ports [other
     * status, CHARGING with ""] show it at the second port, while ports with no CHARGING status
     * leave it hidden. The loop stops at the first match.
     */
    private void notifyMeButton()
    {
        imageButtonNotifyMe.setVisibility(View.GONE);

        if (station.notify==false)
        {
            for (int i=0;i<station.ports.size();i++)
            {
                if (station.ports.get(i).status.equalsIgnoreCase(AppConfig.CHARGING)==true)
                {
                    if (station.ports.get(i).activeTransactionStatus.equalsIgnoreCase("")==true || station.ports.get(i).activeTransactionStatus.equalsIgnoreCase(AppConfig.PORT_NOT_AVAILABLE)==true)
                    {
                        imageButtonNotifyMe.setVisibility(View.VISIBLE);

                        ObjectAnimator animatorShow = ObjectAnimator.ofFloat(imageButtonNotifyMe, "Alpha",0f, 1f);
                        animatorShow.setDuration(1000);
                        animatorShow.start();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends a toggle request that carries only the station id. A reply status of "added", in any
     * case, sets the filled icon and the added toast; any other value sets the outline icon and
     * the removed toast. station.favourite is left untouched.
     */
    private void setFvourite(Context context)
    {
        if (Utils.isOnline(context)==true)
        {
            Alert.showProgress(context);

            FavRequest request = new FavRequest();
            request.stationId=station.stationId;

            apiService.favourite(request).enqueue(new Callback<FavResponse>()
            {
                @Override
                public void onResponse(Call<FavResponse> call, Response<FavResponse> response)
                {
                    Alert.hideProgress();
                    if (response.isSuccessful()==true)
                    {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus()==200)
                        {
                            if (response.body().getData().getStatus().equalsIgnoreCase("added")==true)
                            {
                                Toast.makeText(context,getString(R.string.station_added_to_favourite), Toast.LENGTH_SHORT).show();
                                imageButtonFavourite.setImageResource(R.drawable.ic_favorite_with_border);
                            }
                            else
                            {
                                Toast.makeText(context,getString(R.string.station_removed_from_favourite), Toast.LENGTH_SHORT).show();
                                imageButtonFavourite.setImageResource(R.drawable.ic_favorite_border_with_border);
                            }
                        }
                        else if (response.body().getStatus()==401)
                        {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                        }
                        else
                        {
                            Alert.alertOkButton(context,null,getString(R.string.somthing_went_wrong));
                        }
                    }
                    else if (response.code()==401)
                    {
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                    }
                    else {Alert.alertOkButton(context,null,getString(R.string.server_failed));}
                }

                @Override
                public void onFailure(Call<FavResponse> call, Throwable t)
                {
                    Alert.hideProgress();
                    Alert.snackbarOk(imageButtonFavourite,getString(R.string.server_failed));
                }
            });
        }
        else {Alert.snackbarOk(imageButtonFavourite,getString(R.string.no_internet_connection));}
    }

    /**
     * Registers a notify request for this station. A body status of 200, or a message equal to
     * STATION_ID_ALREADY_EXISTS, both count as success: station.notify becomes true, which keeps
     * notifyMeButton from showing the button until a refresh returns notify as false. A 401 in the
     * body or over HTTP clears the user.
     */
    private void notifyMe(Context context)
    {
        if (Utils.isOnline(context)==true)
        {
            Alert.showProgress(context);

            NotifyMeRequest request = new NotifyMeRequest();
            request.stationId=station.stationId;

            apiService.notifyMe(request).enqueue(new Callback<StatusResponse>()
            {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response)
                {
                    Alert.hideProgress();
                    if (response.isSuccessful()==true)
                    {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus()==200)
                        {
                            Toast.makeText(context,getString(R.string.you_will_be_notified), Toast.LENGTH_SHORT).show();
                            station.notify = true;
                            imageButtonNotifyMe.setVisibility(View.GONE);
                        }
                        else if (response.body().getStatus()==401)
                        {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                        }
                        else if (response.body().getMessage().equalsIgnoreCase(ResponseMessage.STATION_ID_ALREADY_EXISTS))
                        {
                            Toast.makeText(context,getString(R.string.you_will_be_notified), Toast.LENGTH_SHORT).show();
                            station.notify = true;
                            imageButtonNotifyMe.setVisibility(View.GONE);
                        }
                        else
                        {
                            Alert.alertOkButton(context,null,getString(R.string.somthing_went_wrong));
                        }
                    }
                    else if (response.code()==401)
                    {
                        User.clear();
                        Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                    }
                    else {Alert.alertOkButton(context,null,getString(R.string.server_failed));}
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t)
                {
                    Alert.hideProgress();
                    Alert.snackbarOk(imageButtonNotifyMe,getString(R.string.server_failed));
                }
            });
        }
        else {Alert.snackbarOk(imageButtonNotifyMe,getString(R.string.no_internet_connection));}
    }
}
