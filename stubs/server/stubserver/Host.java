// Stand-in for the part of Android that the host here (Robolectric) leaves to its caller: it starts the activities
// that the app asks for, pauses the one beneath and resumes it when the top one finishes, hands results back,
// lets the main looper and the network run, and reads what a screen shows. Used by the start and the tests.
// It also stands in for Firebase's token service (it needs Google Play services, which no machine here has): a new
// process gets a device token where the app keeps the one Firebase handed it earlier, unless one is stored.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetix.Utils.DataProcessor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public class Host {

    /** Every activity opened, in order; the running ones form the back stack. */
    public static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /** Intents for other apps (browser, dialer, share sheet, settings) that the app asked to start. */
    public static final List<Intent> external = new ArrayList<>();
    private static final List<Intent> startIntents = new ArrayList<>();
    private static final List<Activity> callers = new ArrayList<>();

    /** A new app process: forgets the screens, creates the manifest's content providers, as Android does, and has a device token. */
    public static void reset() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get().isDestroyed()) continue;
            controller.get().finish();
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        opened.clear();
        external.clear();
        startIntents.clear();
        callers.clear();
        try {
            Context app = RuntimeEnvironment.getApplication();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
            DataProcessor dataProcessor = new DataProcessor(app);
            if (dataProcessor.getString(dataProcessor.fcmToken).isEmpty()) dataProcessor.setString(dataProcessor.fcmToken, "device-" + UUID.randomUUID());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts an activity the way the launcher or another app would. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        Activity top = top();
        if (top != null) opened.get(indexOf(top)).pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        if (top != null) opened.get(indexOf(top)).stop();
        opened.add(controller);
        startIntents.add(intent);
        callers.add(top);
        return controller.get();
    }

    /** The activity on top of the back stack, or null. */
    public static Activity top() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity activity = opened.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
        }
        return null;
    }

    /** The newest running activity of this type, or null. */
    public static <T extends Activity> T find(Class<T> type) {
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity activity = opened.get(i).get();
            if (type.isInstance(activity) && !activity.isFinishing() && !activity.isDestroyed()) return type.cast(activity);
        }
        return null;
    }

    /** Lets the main looper, its timers and the network run for up to millis (of both clocks), or until the condition holds. */
    public static boolean run(long millis, BooleanSupplier until) {
        long end = System.currentTimeMillis() + millis;
        for (long idled = 100; ; idled += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            if (until != null && until.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end && idled >= millis) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs until the activity of this type is on top; returns it, or null. */
    public static <T extends Activity> T waitFor(Class<T> type, long millis) {
        run(millis, () -> type.isInstance(top()));
        return type.isInstance(top()) ? type.cast(top()) : null;
    }

    private static void follow() {
        // Robolectric hands the started activities back newest first; Android starts them in order.
        List<Intent> started = new ArrayList<>();
        Intent newest;
        while ((newest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started.add(0, newest);
        for (Intent next : started) {
            if (next.getComponent() == null) {
                external.add(next);
                continue;
            }
            try {
                launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                external.add(next);
            }
        }
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = opened.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing() || activity.isDestroyed()) continue;
            boolean wasTop = true;
            for (int j = i + 1; j < opened.size(); j++) {
                if (!opened.get(j).get().isDestroyed()) wasTop = false;
            }
            controller.pause().stop().destroy();
            Activity caller = callers.get(i);
            if (caller != null && !caller.isDestroyed()) {
                try {
                    shadowOf(caller).receiveResult(startIntents.get(i), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                } catch (RuntimeException notForResult) {
                }
            }
            Activity below = top();
            if (wasTop && below != null) opened.get(indexOf(below)).restart().resume();
        }
    }

    private static int indexOf(Activity activity) {
        for (int i = 0; i < opened.size(); i++) {
            if (opened.get(i).get() == activity) return i;
        }
        return -1;
    }

    /** The showing dialog, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts a screen shows, in layout order, with the showing dialog's after "||". */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            out.append(" ||");
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(' ').append(((TextView) view).getText()).append(" |");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the screen into a PNG file (needs native graphics). */
    public static void savePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
