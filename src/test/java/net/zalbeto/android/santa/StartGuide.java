/*
 * Runs the app by hand against the stub server. It builds GuideMainActivity and dumps that screen,
 * and if the main activity started another activity it builds that one from the same intent and
 * dumps it too. Each dump prints the visible texts depth-first and renders the window to a 480x800
 * PNG under target/. The server is stopped in a finally block, so it stops even if a dump fails.
 */
package net.zalbeto.android.santa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.zalbeto.android.santa.view.GuideMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.GuideApiServer;

/**
 * The start command (mvn -Pstart test; left out of the normal test run): starts the stub server,
 * launches GuideMainActivity under Robolectric against it, and prints the texts of each screen it
 * opens, saving a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGuide {

    @Test
    public void start() throws Exception {
        // The stub.port system property fixes the port, and without it port 0 takes any free one.
        GuideApiServer server = GuideApiServer.start(Integer.getInteger("stub.port", 0));
        System.setProperty("api.url", "http://127.0.0.1:" + server.port() + "/");
        try {
            Activity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
            show("start", main);
            // Only the first activity started during setup is followed, and with no saved token
            // that is the login screen.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                // The component's class name is loaded and checked to be an Activity before it is
                // built.
                Class<? extends Activity> opened = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                show("opened", Robolectric.buildActivity(opened, next).setup().get());
            }
        } finally {
            server.stop();
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        // An always-true condition makes waitFor drain the main looper once, so pending replies
        // reach the screen before it is read.
        ServerTest.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The decor view is measured and laid out at the bitmap's exact size, so the whole screen
        // is drawn into it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target/ must already exist.
        File png = new File("target", name + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getPath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed; empty texts are not.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
