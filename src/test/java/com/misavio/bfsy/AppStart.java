/*
 * Drives the app end to end on Robolectric, with native graphics on a 360 x 640 dp xhdpi screen.
 * It waits with Net.until for the splash's countdown and for the MainActivity intent, then clicks
 * each of MainActivity's tabs. After each screen, save draws the decor view into a bitmap and
 * walks the same tree for its texts, so the PNG and the text file show the same moment.
 */
package com.misavio.bfsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command, `mvn test -Dtest=AppStart` (outside surefire's default test pattern): brings up
 * the backend replacement, launches the manifest's launcher activity as Android does, allows the
 * storage permission as a user tapping "allow", lets the splash count down into MainActivity and
 * visits its four tabs, writing a PNG and the visible texts of each screen under target/appstart/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private final File out = new File("target/appstart");

    @Test
    public void start() throws Exception {
        Backend.start();
        App app = (App) RuntimeEnvironment.getApplication();
        // as a launcher does: the activity of this package that answers MAIN / LAUNCHER
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when nothing answers the intent, and this line then throws,
        // ending the run.
        ActivityInfo found = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(found.packageName, found.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.name);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("the splash asks for the storage permission", asked);
        // The dialog's intent is drained here so the next getNextStartedActivity finds
        // MainActivity.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog, where the user allows
        // The grant is recorded on the shadow application so later permission checks pass. The
        // callback is then delivered with every entry granted.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // The countdown text appearing shows the splash went on after the permission result.
        Net.until(() -> ((TextView) splash.findViewById(R.id.tv_time)).getText().length() > 0);
        save(splash, "1-splash");

        // peek waits without consuming; get then takes the intent.
        Net.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] tabs = {R.id.rb01, R.id.rb02, R.id.rb03, R.id.rb04};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // A condition that is already true idles the main looper once, so the page is created
            // and its requests go out.
            Net.until(() -> true); // the page is made and sends its requests
            Thread.sleep(1500);
            // settle then waits for every WKHttp thread to end and idles again so the answers are
            // shown before the screenshot.
            Net.settle(); // their answers are in and shown
            // The splash is 1, so tab i + 1 is saved as i + 2, for example 2-tab1.
            save(main, (i + 2) + "-tab" + (i + 1));
        }
    }

    /** The screen as a PNG, and its visible texts, one a line. */
    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the laid-out size of the decor view; createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter texts = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            texts(root, texts);
        }
    }

    private void texts(View view, PrintWriter into) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees add
        // no text.
        if (!view.isShown()) {
            return;
        }
        // Subclasses of TextView such as buttons count too, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
