/*
 * Launches the app under Robolectric against a local org server, with the directory URL preference
 * pointed at that server. It follows each activity the current one starts until no further
 * activity is started. It then prints the visible texts of the last screen and saves a picture of
 * it as a PNG.
 */
package epic.mychart.android.library;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import epic.mychart.android.library.utilities.PreferenceUtil;
import orgserver.OrgServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        OrgServer server = new OrgServer();
        PreferenceUtil.putString("DirectoryUrl", server.getDirectoryUrl());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("epic.mychart.android.library");
        Activity activity = null;
        // Each pass builds the named activity, drains queued main-looper work so that any
        // startActivity call is recorded, and then takes the next started intent.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View window = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(window);
        // The bitmap is sized from the decor view's laid-out bounds, so it covers the activity's
        // whole window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    private static void printTexts(View view) {
        // Only shown, non-empty TextViews are printed; buttons are included because they extend
        // TextView.
        if (view instanceof TextView && view.isShown() && ((TextView)view).length() > 0) {
            System.out.println("  " + ((TextView)view).getText());
        }
        // The loop condition also serves as the ViewGroup check, so leaf views never recurse.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
            printTexts(((ViewGroup)view).getChildAt(i));
        }
    }
}
