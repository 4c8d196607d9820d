/*
 * Shows the signed-in user's profile from the static fields of User and refreshes them from the
 * server. onCreate binds the views, starts with the error panel showing, wires the listeners,
 * starts a fetch through userDetails and registers a receiver. onResume closes the screen when
 * there is no session and otherwise repaints the fields through userInfo. Each result of the fetch
 * sets one of three states: the progress bar, the error panel, or the scroll view with the edit
 * button. A broadcast whose action is this class's name finishes the activity.
 */
package com.nortetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.nortetix.API.ApiClient;
import com.nortetix.API.ApiInterface;
import com.nortetix.API.UserResponse;
import com.nortetix.Class.User;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutStatusBar, constraintLayoutActionBar;
    private ImageButton imageButtonBack;

    private TextView textViewProfileImage, textViewFirstName, textViewLastName, textViewMobile, textViewEmail, textViewAddress, textViewCity, textViewState, textViewCountry, textViewZip;
    private FloatingActionButton fabEdit;

    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription;
    private Button buttonTryAgain;

    private ScrollView scrollView;

    /**
     * Built once in onCreate from the authenticated client; every profile fetch and Try Again
     * reuses it.
     */
    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        constraintLayoutStatusBar = findViewById(R.id.constraintLayoutStatusBar);
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        textViewProfileImage = findViewById(R.id.textViewProfileImage);
        textViewFirstName = findViewById(R.id.textViewFirstName);
        textViewLastName = findViewById(R.id.textViewLastName);
        textViewMobile = findViewById(R.id.textViewMobile);
        textViewEmail = findViewById(R.id.textViewEmail);
        textViewAddress = findViewById(R.id.textViewAddress);
        textViewCity = findViewById(R.id.textViewCity);
        textViewState = findViewById(R.id.textViewState);
        textViewCountry = findViewById(R.id.textViewCountry);
        textViewZip = findViewById(R.id.textViewZip);
        fabEdit = findViewById(R.id.fabEdit);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        scrollView = findViewById(R.id.scrollView);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Starts in the error state with the content hidden; userDetails replaces this straight
        // away, with loading when online or the network error when offline.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        fabEdit.setVisibility(View.GONE);

        // Moves the action bar down by the status bar height so it sits below the status bar strip
        // instead of under it.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(MyProfileActivity.this);
        constraintLayoutActionBar.setLayoutParams(params);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Sets both bars from the scroll offset. At offset 0 they are transparent; any scroll,
        // even 1 pixel, gives the gray action bar and the overlay-colored status strip.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() == 0) {
                    constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_transparent);
                    constraintLayoutStatusBar.setBackgroundResource(R.drawable.action_bar_transparent);
                } else {
                    constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_gray);
                    constraintLayoutStatusBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_overlay));
                }
            }
        });

        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is read back. When this screen returns to the front, onResume runs
                // userInfo again and repaints from User.
                startActivity(new Intent(getBaseContext(), EditProfileActivity.class));
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userDetails(MyProfileActivity.this);
            }
        });

        // This first fetch runs before onResume. onResume then fills the fields from the User
        // values held so far, while the scroll view stays hidden until the fetch succeeds.
        userDetails(MyProfileActivity.this);

        // The filter's only action is this class's name. Registered as not exported, it can't
        // receive that broadcast from other apps, but any in-app sender can close this screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyProfileActivity.class.getName());
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A false session, for example after a fetch cleared User, closes the screen on return
        // instead of painting empty or stale fields.
        if (!User.session()) {
            finish();
        } else {
            userInfo();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Any exception from unregistering is caught and ignored, so destruction continues even if the
     * receiver is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the same action string used in the filter in onCreate.
            if (intent.getAction().equals(MyProfileActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Copies the current static User values into the text views without touching visibility, so it
     * can run before the data arrives (onResume) and after a successful fetch.
     */
    public void userInfo() {

        textViewProfileImage.setText(User.profileImage());

        // The two-argument fromHtml exists only from API 24 (N); older devices use the
        // one-argument form. Both render HTML markup and entities in the names as styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewFirstName.setText(Html.fromHtml(User.firstName, Html.FROM_HTML_MODE_LEGACY));
            textViewLastName.setText(Html.fromHtml(User.lastName, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textViewFirstName.setText(Html.fromHtml(User.firstName));
            textViewLastName.setText(Html.fromHtml(User.lastName));
        }

        // Calls length() on the stored strings, so they must be non-null. Country code "+1" and
        // mobile "2345" show as "+1 2345"; an empty code shows the mobile alone.
        if (User.address.countryCode.length() > 0) {
            textViewMobile.setText(User.address.countryCode + " " + User.address.mobile); // Mobile Number
        } else {
            textViewMobile.setText(User.address.mobile);  // Mobile Number
        }

        textViewEmail.setText(User.email);  // Email

        // Address
        if (User.address.addressLine2.length() > 0){
            textViewAddress.setText(User.address.addressLine1 + ", " + User.address.addressLine2);
        }else {
            textViewAddress.setText(User.address.addressLine1);
        }
        textViewCity.setText(User.address.city);
        textViewState.setText(User.address.state);
        textViewCountry.setText(User.address.country);
        textViewZip.setText(User.address.zipCode);
    }

    /**
     * Chooses among loading, content and error states. When offline it makes no call and shows the
     * network error at once. Otherwise it shows the progress bar and lets the async callback set
     * the final state.
     */
    private void userDetails(Context context) {
        if (Utils.isOnline(context)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            fabEdit.setVisibility(View.GONE);
            // This button sits in the error panel, which is hidden at this point; making it
            // visible here means it shows whenever a later branch reveals that panel.
            buttonTryAgain.setVisibility(View.VISIBLE);
            apiService.userDetails(User.userId).enqueue(new Callback<UserResponse>() {
                @Override
                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The body carries its own status separate from the HTTP code: 200 means
                        // data, 401 means the session is over, and any other value shows the
                        // generic error.
                        if (response.body().getStatus() == 200) {
                            UserResponse.User user = response.body().getData();
                            // A disabled account is handled like a logout: the session is cleared
                            // and the alert's OK button finishes the screen, so the profile is
                            // never shown.
                            if (user.getEnabled()) {
                                // Stores the fresh data in User before userInfo reads it; userInfo
                                // depends on this order to show the new values.
                                User.set(user, false);
                                userInfo();
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                                fabEdit.setVisibility(View.VISIBLE);
                            } else {
                                User.clear();
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.user_disabled));
                            }
                        } else if (response.body().getStatus() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            fabEdit.setVisibility(View.GONE);
                        }
                    } else {
                        if (response.code() == 401) {
                            User.clear();
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            // Clears any description left from an earlier attempt, since this
                            // branch has no detail to show.
                            textViewErrorDescription.setText("");
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            fabEdit.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserResponse> call, Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    fabEdit.setVisibility(View.GONE);
                }
            });

        } else {
            // Offline uses the network-error icon and text rather than the server-maintenance
            // ones, so the two causes look different to the user.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            fabEdit.setVisibility(View.GONE);
        }
    }

}
