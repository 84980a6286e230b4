/*
 * Launches one activity the way the launcher would and records what it shows. It resolves the
 * activity class, starts CloudServer and the BLE service, sets the activity up, lets the pen
 * advertise, and then idles the main looper so that posted work finishes. It then prints the decor
 * view as a tree and draws it to a PNG. Output goes to standard out and target/screenshots;
 * nothing about the content is asserted.
 */
package com.gn.nazapad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.gn.nazapad.pen.Pen;
import com.gn.nazapad.server.CloudServer;
import com.gn.nazapad.service.BLEService;
import com.gn.nazapad.utils.ServerHost;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts an activity of the app under Robolectric (the one named by
 * -Dactivity=..., else the manifest's first launcher), prints its view tree and saves a
 * screenshot to target/screenshots/. Its name does not match Surefire's default includes,
 * so it only runs when asked for. The cloud server and pen stand-ins run beside it:
 *   mvn test -Dtest=LaunchApp [-Dactivity=com.gn.nazapad.activity.Main1Activity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /** The cloud server stand-in, on a free port of this machine, for the app to talk to. */
    @BeforeClass
    public static void startTheServer() throws Exception {
        // The returned server is not kept, so nothing here stops it; its address is read back from
        // the ServerHost system property.
        CloudServer.start();
        System.out.println("cloud server stand-in: " + System.getProperty(ServerHost.PROPERTY));
    }

    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launcher query is limited to the app's own package, so launchers of other packages
        // are never picked.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        String name = System.getProperty("activity");
        // An empty -Dactivity counts as absent, and the first match the package manager returns is
        // used instead.
        if (name == null || name.isEmpty()) {
            if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest of " + pkg);
            name = found.get(0).activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // The launcher intent now names the chosen class, so the activity receives the same intent
        // a launcher start would give it.
        intent.setClassName(pkg, name);

        Pen pen = new Pen("NazaPen", "00:11:22:33:44:55");
        // Robolectric only records the services an app starts; the pen's runs as the main
        // screens leave it running.
        Robolectric.buildService(BLEService.class).create();
        // setup() runs create, start, resume and visible, so the views are laid out before their
        // sizes are read below.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        pen.advertise();
        System.out.println("pen stand-in advertising: " + pen.name());
        // Runs what the activity and the advertising posted to the main looper before the dump.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // The qualifiers give a 360 by 640 dp screen at xhdpi, two pixels per dp, so the decor
        // view is expected at 720 by 1280; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // The result of mkdirs is ignored; a folder that cannot be made shows up as the
        // FileOutputStream's exception.
        dir.mkdirs();
        // Named by the simple class name, so a later run for the same activity overwrites the
        // file.
        File png = new File(dir, cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Depth-first, with two more spaces per level; each line gives the class, an optional #id, the
     * size in pixels and a hidden mark for INVISIBLE or GONE views.
     */
    private static void dump(View v, String indent) {
        // getResourceEntryName throws for an id with no resource entry, such as one from
        // View.generateViewId.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        System.out.println(indent + v.getClass().getName() + id + " " + v.getWidth() + "x" + v.getHeight()
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
