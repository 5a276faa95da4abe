/*
 * Acts as a launcher, not a check. It starts the test server and builds the main activity from a
 * MAIN intent, or from a VIEW intent when the url property is set, then lets the main looper and
 * the app's threads run for about four seconds. It then draws the decor view at 480 by 800 into
 * target/screen.png and prints the visible texts and each tab's URL. The test fails only if
 * something throws.
 */
package com.mx.launch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.navigation.TestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android would under Robolectric, its host here: the replacement server,
 * the main screen (with the URL given as -Durl=...), then saves target/screen.png and prints the
 * texts on the screen. Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // Native graphics fill their JNI class cache on the first file decode; done here, on this
        // thread, so that a pool thread's first decode (a channel's head picture) does not abort.
        BitmapFactory.decodeFile("pom.xml");

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // A missing or empty url property keeps the plain MAIN intent.
        String url = System.getProperty("url", "");
        if (url.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        ActivityController<MxBrowserActivity> controller =
                Robolectric.buildActivity(MxBrowserActivity.class, intent).setup();
        // The app's own threads (server config, quick dial sync, icons) get a few seconds.
        for (int i = 0; i < 40; i++) {
            // Forty rounds of idle plus a 100 ms sleep make about four seconds. Idling alone would
            // not wait for background threads, and sleeping alone would leave their posted results
            // unrun.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        MxBrowserActivity activity = controller.get();

        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out again at exactly 480 by 800 so the drawing
        // matches the bitmap's size, whatever size the window had.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen of " + activity.getClass().getName() + " (target/screen.png):");
        print(root, "  ");
        System.out.println("Tabs: " + activity.getViewManager().getGroupCount());
        for (int i = 0; i < activity.getViewManager().getGroupCount(); i++) {
            // Every tab client is cast to WebTab; a client of any other type would throw
            // ClassCastException.
            System.out.println("  tab " + i + ": " + ((com.mx.garralia.WebTab) activity.getViewManager().getClientAt(i)).getUrl());
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with text prints its text; only when it has none is its content description
        // printed. A view with neither prints nothing, but its children are still visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep their parent's indent, so the printed list is flat, not nested.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
