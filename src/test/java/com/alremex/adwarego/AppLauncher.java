package com.alremex.adwarego;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.alremex.adwarego.common.updata.UpdateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does: its launcher activity from the manifest, then each screen that
 * it starts, with the main looper's clock running as on a device.
 */
public class AppLauncher {

    /**
     * Runs the main looper for the given time as a device would: each task takes a moment, so
     * animations that repost themselves move on, and worker threads get real time to answer.
     * (Robolectric's own idle runs reposting animations at a frozen clock for ever.)
     */
    public static void run(long millis) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (true) {
            long now = SystemClock.uptimeMillis();
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next != 0 && next <= now) {
                // Also past the end, so no animation is left mid-way for the next screen.
                main.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            } else if (now >= end) {
                return;
            } else {
                long step = Math.min(16, end - now);
                if (next > now) {
                    step = Math.min(step, next - now);
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(step));
                Thread.sleep(2);
            }
        }
    }

    /**
     * Runs until the activity starts another screen, and opens that one.
     */
    public static Activity next(Activity from, long timeoutMillis) throws Exception {
        Intent intent = null;
        for (long t = 0; intent == null && t < timeoutMillis; t += 100) {
            run(100);
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
        return open(intent);
    }

    /** Taps the view and opens the screen that the tap starts. */
    public static Activity tap(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return next(from, 5000);
    }

    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("screen: " + cls.getSimpleName());
        return activity;
    }

    /**
     * The launcher screen, through its countdown, to the home screen. As the system does, a bind
     * to UpdateService creates the service and hands its binder to the screen.
     */
    public static Activity launchToHome() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Intent update = new Intent(context, UpdateService.class);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, UpdateService.class),
                Robolectric.buildService(UpdateService.class, update).create().get().onBind(update));
        Activity welcome = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Activity home = next(welcome, 10000);
        run(1000);
        return home;
    }
}
