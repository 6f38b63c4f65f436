package com.galtedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.galtedex.activity.HomeActivity;
import com.galtedex.activity.SplashActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the stub server: one server for the whole test JVM, its
 * address set before the app's NI class reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StubServer server;

    static {
        try {
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("galtedex.server", server.baseUrl());
    }

    /** Runs the main looper until the condition holds (network answers arrive there). */
    protected static void pump(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /** Lets the main looper's clock run on, e.g. past the splash delay. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given one started last (or fails). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return start(expected, intent);
    }

    /** Starts the app through its launcher intent and lets the splash delay pass. */
    protected static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galtedex");
        SplashActivity splash = start(SplashActivity.class, launcher);
        // 每次启动一台新设备，游客账号互不相同
        shadowOf((TelephonyManager) splash.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("86" + System.nanoTime());
        idleFor(2100);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertTrue("splash started nothing", intent != null);
        try {
            return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app past the guide and waits for the guest session (token stored). */
    protected static HomeActivity launchHome() {
        com.galtedex.utils.SPUtil.getInstance().putBoolean("isGuide", false);
        HomeActivity home = (HomeActivity) launch();
        pump(() -> !com.galtedex.utils.SPUtil.getInstance().getString("user_token", "").isEmpty());
        return home;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String text) {
        pump(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code from the server's last "SMS" log line to that phone. */
    protected static String smsCode(String phone) {
        List<String> log = StubServer.log();
        Pattern p = Pattern.compile("SMS to " + phone + ": (\\d+)");
        for (int i = log.size() - 1; i >= 0; i--) {
            Matcher m = p.matcher(log.get(i));
            if (m.find()) return m.group(1);
        }
        throw new AssertionError("no SMS to " + phone);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static boolean shown(View v) {
        return v != null && v.isShown();
    }
}
