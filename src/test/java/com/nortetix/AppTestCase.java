package com.nortetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Class.LoginCredentials;
import com.nortetix.Utils.Alert;
import com.nortetix.Utils.AutoRefresh;
import com.nortetix.Utils.DataProcessor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubserver.Host;
import stubserver.StubServer;

/** A new app process against the backend stand-in for every test, with helpers to sign in and to act on a screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static int users;

    protected StubServer server;

    @Before
    public void startApp() {
        server = StubServer.shared();
        Host.reset();
        // a new process: no request of the polling helpers in flight (their flags are static)
        AutoRefresh.canHitAccountBalance = AutoRefresh.canHitOCPPActiveTransaction = AutoRefresh.canHitChargingSession = true;
    }

    /** Eight digits that no other test of this run has had, for unique emails and mobile numbers. */
    protected static String unique() {
        return String.format("%08d", ++users);
    }

    /** A verified driver account of the stand-in with a unique email; its password is "secret12". */
    protected String newDriver(double balance) {
        String email = "driver" + (++users) + "_" + System.nanoTime() + "@charge.example";
        int userId = server.addUser(email, String.valueOf(9000000000L + users), "secret12", true);
        server.setBalance(userId, balance);
        return email;
    }

    /** Signs in the way the app does at start: stored credentials, FullscreenActivity, then the main screen. */
    protected MainActivity signIn(String email) {
        LoginCredentials credentials = new LoginCredentials();
        credentials.email = email;
        credentials.password = "secret12";
        new DataProcessor(RuntimeEnvironment.getApplication()).setLoginCredentials(credentials);
        Host.launch(FullscreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return Host.waitFor(MainActivity.class, 15000);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Runs the app until the texts of the top screen (and its dialog) contain the text. */
    protected static boolean shows(String text, long millis) {
        return Host.run(millis, () -> Host.top() != null && Host.texts(Host.top()).contains(text));
    }

    /**
     * Runs until the message bar shows the text, then taps its OK, as the user does before correcting the form. A bar
     * shown while another one leaves is held by a weak reference only and is lost if the garbage collector runs then.
     */
    protected static boolean message(String text) {
        if (!shows(text, 5000)) return false;
        Host.top().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Host.run(500, null);
        return true;
    }

    /** Opens the station's details screen the way the app's lists do, signed in as a new driver; runs until it shows. */
    protected StationInfoActivity openStation(int stationId) {
        signIn(newDriver(100));
        Host.launch(StationInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), StationInfoActivity.class).putExtra("stationId", stationId));
        Host.run(10000, () -> Host.top() instanceof StationInfoActivity && Host.top().findViewById(R.id.scrollView).isShown());
        return Host.find(StationInfoActivity.class);
    }

    /** The row of a list at the position, once the list has laid it out (or null). */
    protected static View row(RecyclerView list, int position) {
        Host.run(3000, () -> list.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Picks the item of the popup menu that shows. */
    protected static void choose(int itemId) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) list.performItemClick(null, i, 0);
        }
    }

    /** Answers the permission request the screen has pending, as the system's permission dialog does. */
    protected static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** A text of the app's resources. */
    protected static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The text of this view of the top screen. */
    protected static String text(int id) {
        return ((TextView) Host.top().findViewById(id)).getText().toString();
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the showing alert and lets its listener run. */
    protected static void pressDialog(int which) {
        ((AlertDialog) Host.dialog()).getButton(which).performClick();
        Host.run(200, null);
    }

    /** Opens the station's details (StationInfoActivity) and taps the tile of its port at this index; returns the port screen. */
    protected static PortActivity openPort(int stationId, int index) {
        StationInfoActivity info = Host.launch(StationInfoActivity.class, new Intent().putExtra("stationId", stationId));
        RecyclerView ports = info.findViewById(R.id.recyclerViewPort);
        Host.run(5000, () -> ports.getChildCount() > index);
        ports.getChildAt(index).findViewById(R.id.constraintLayoutPort).performClick();
        PortActivity port = Host.waitFor(PortActivity.class, 5000);
        Host.run(3000, () -> Alert.progressDialog == null || !Alert.progressDialog.isShowing());
        return port;
    }

    /** Sends one frame to the stand-in's OCPP socket, as another app or the charger itself would; returns the answer. */
    protected String ocpp(String frame) {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        new OkHttpClient().newWebSocket(new Request.Builder().url(server.wsUrl()).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(frame);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                answers.add(text);
            }
        });
        try {
            return answers.poll(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Finishes every open screen (their pollers stop), so that nothing of a test runs on into the next one. */
    protected static void closeScreens() {
        for (int i = Host.opened.size() - 1; i >= 0; i--) Host.opened.get(i).get().finish();
        Host.run(300, null);
    }

    /** Pauses the screen on top, as leaving the app does (the station screen stops polling its ports then). */
    protected static void pauseTop() {
        for (ActivityController<? extends Activity> controller : Host.opened) {
            if (controller.get() == Host.top()) controller.pause();
        }
    }
}
