package com.ixvovan.e_running;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixvovan.e_running.api.ApiTestBase;
import com.ixvovan.e_running.ui.launcher.GuideActivity;
import com.ixvovan.e_running.ui.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import stub.server.EbusServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app from its launcher screen as a first launch goes, with the
 * server stand-in up. It grants what the splash asks, waits out the splash, pages through the
 * guide and reaches the login choice; each screen's name is printed and its picture written to
 * target/start/. Not a test of the suite (its name matches none of surefire's patterns).
 */
@RunWith(ApiTestBase.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File pictures = new File("target/start");
    private int screens;

    @Test
    public void firstLaunch() throws IOException {
        EbusServer.start();
        pictures.mkdirs();

        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        show(splash.get());
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        if (request != null) {
            // the system's permission screen
            shadowOf(app).getNextStartedActivity();
            System.out.println("   grants " + Arrays.toString(request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            // the system's permission dialog closes: the splash resumes
            splash.pause().resume();
        }
        idle(Duration.ofSeconds(3));

        Activity screen = next();
        while (screen instanceof GuideActivity) {
            View next = screen.findViewById(R.id.tv_next);
            next.performClick();
            idle(Duration.ofSeconds(1));
            if (!screen.isFinishing()) {
                show(screen);
            } else {
                screen = next();
            }
        }
    }

    /** The screen the last one started, opened and shown. */
    private Activity next() throws IOException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            System.out.println("   no screen opens next");
            return null;
        }
        Activity activity;
        try {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        show(activity);
        return activity;
    }

    private void show(Activity activity) throws IOException {
        idle(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(pictures, ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screens + ". " + activity.getClass().getName() + " -> " + file);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
