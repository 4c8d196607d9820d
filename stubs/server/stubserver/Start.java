// The start: launches the app the way Android would, in its host here (Robolectric), against the backend stand-in.
// Run: mvn -q test -Dtest=Start   (prints the texts of each screen that opened; saves target/start.png)
package stubserver;

import android.app.Activity;
import android.content.Intent;

import com.nortetix.FullscreenActivity;
import com.nortetix.PreLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.shared();
        System.out.println("[start] backend stand-in at " + server.apiUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Host.reset();
        Host.launch(FullscreenActivity.class, launcher);
        Host.run(20000, () -> Host.top() instanceof PreLoginActivity || Host.dialog() != null);
        Host.run(1000, null);
        for (int i = 0; i < Host.opened.size(); i++) {
            Activity activity = Host.opened.get(i).get();
            System.out.println("[start] screen " + (i + 1) + ": " + activity.getClass().getSimpleName()
                    + (activity == Host.top() ? " (on top)" : "") + ": " + Host.texts(activity));
        }
        Activity last = Host.top() != null ? Host.top() : Host.opened.get(Host.opened.size() - 1).get();
        File png = new File("target/start.png");
        Host.savePng(last, png);
        System.out.println("[start] " + last.getClass().getSimpleName() + " saved as " + png.getAbsolutePath());
    }
}
