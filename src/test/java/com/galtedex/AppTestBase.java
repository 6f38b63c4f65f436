/*
 * Gives Robolectric tests of the app a shared set of helpers built around one stub server. The
 * server starts in a static block, and its base URL is published as the system property
 * galtedex.server. Tests start the app with launch or launchHome, follow started intents with
 * next, and wait for asynchronous network answers with pump, which idles the main looper until a
 * condition holds. After each test, waitForRequests drains the app's HTTP pool and main looper.
 * newUser chains http and smsCode: it requests a registration code, reads it back from the server
 * log, and registers with it.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galtedex.activity.HomeActivity;
import com.galtedex.activity.SplashActivity;
import com.galtedex.net.NetRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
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
    /**
     * Static, so it is started once when the class loads and shared by every subclass and test.
     */
    protected static final StubServer server;
    /**
     * Added into the phone number in newUser, so two users made within the same microsecond still
     * get different numbers.
     */
    private static int seq;

    static {
        // A static initializer cannot throw checked exceptions, so a failed start is wrapped and
        // the class fails to load.
        try {
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Set only after the server is up, since baseUrl is known only then; failedSendResends
        // swaps this property briefly and restores it.
        System.setProperty("galtedex.server", server.baseUrl());
    }

    /** Runs the main looper until the condition holds (network answers arrive there). */
    protected static void pump(BooleanSupplier done) {
        // Each round runs everything posted to the main looper, checks the condition, then sleeps
        // 10 ms so background threads can post their answers, for at most 15 seconds.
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
        // A final check after the deadline lets a condition met during the last sleep still pass;
        // otherwise the test fails with "timed out waiting".
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /**
     * 等本测试发出的请求都已答复、其回调都已在主线程跑完（连续约 50 ms 无事）：下一个测试建应用前
     * Robolectric 会先空转主线程，迟到的回调落在那里时应用的数据库已关闭。
     */
    @After
    public void waitForRequests() throws ReflectiveOperationException {
        // The AsyncHttpClient is read from NetRequest's private field by reflection; its thread
        // pool is what shows whether requests are still running.
        Field f = NetRequest.class.getDeclaredField("client");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) f.get(NetRequest.getInstance())).getThreadPool();
        int[] quiet = {0};
        // The counter sits in a one-element array because the lambda cannot assign a local. Any
        // busy round resets it to zero, so a request started by a late callback restarts the
        // count.
        pump(() -> (pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) >= 5);
    }

    /** Lets the main looper's clock run on, e.g. past the splash delay. */
    protected static void idleFor(long ms) {
        // Advances the looper's clock and runs every task scheduled up to the new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible before
        // returning it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 在后台被系统回收后，按保存的状态重建 */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreated(T a) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, state);
        // A fresh instance of the same class and intent is built, and the saved bundle is handed
        // to its create and restore steps.
        return (T) Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(state).get();
    }

    /** Starts the activity that the given one started last (or fails). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so repeated calls see successive
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return start(expected, intent);
    }

    /** Starts the app through its launcher intent and lets the splash delay pass. */
    protected static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galtedex");
        // The launcher intent resolves to the splash screen.
        SplashActivity splash = start(SplashActivity.class, launcher);
        // 每次启动一台新设备，游客账号互不相同
        shadowOf((TelephonyManager) splash.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("86" + System.nanoTime());
        // 2100 ms moves the clock past the splash's delayed start; if the delay were longer,
        // nothing would have started and the next assertion fails.
        idleFor(2100);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertTrue("splash started nothing", intent != null);
        try {
            // The target class is read from the intent, so whichever screen the splash chose is
            // built.
            return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app past the guide and waits for the guest session (token stored). */
    protected static HomeActivity launchHome() {
        // Cleared before launch so the splash skips the guide; the cast to HomeActivity on the
        // next line relies on it.
        com.galtedex.utils.SPUtil.getInstance().putBoolean("isGuide", false);
        HomeActivity home = (HomeActivity) launch();
        // An empty string is the not-yet-stored default, so the wait ends once the guest token has
        // been saved.
        pump(() -> !com.galtedex.utils.SPUtil.getInstance().getString("user_token", "").isEmpty());
        return home;
    }

    protected static String toast() {
        // Only the latest toast is visible here; earlier ones are overwritten.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String text) {
        pump(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code from the server's last "SMS" log line to that phone. */
    protected static String smsCode(String phone) {
        List<String> log = StubServer.log();
        // The phone goes into the regex unescaped, which works for the all-digit numbers newUser
        // makes.
        Pattern p = Pattern.compile("SMS to " + phone + ": (\\d+)");
        // The log is scanned newest first, so when a phone received several codes the latest one
        // wins.
        for (int i = log.size() - 1; i >= 0; i--) {
            Matcher m = p.matcher(log.get(i));
            if (m.find()) return m.group(1);
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** 对桩服务器的普通表单 POST（token 可为 null），返回应答 */
    protected static JsonObject http(String token, String path, String... kv) {
        try {
            StringBuilder form = new StringBuilder();
            // kv holds alternating keys and values, and only the values are URL-encoded; for
            // example ("phoneNo","13712345678","checkType","REGISTER") becomes
            // phoneNo=13712345678&checkType=REGISTER. An odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < kv.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            // Enabling output makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            if (token != null) c.setRequestProperty("token", token);
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            // An error status makes getInputStream throw IOException, which surfaces as
            // UncheckedIOException.
            return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** 经服务器注册一个新用户（密码 123456）：注册应答加 phone */
    protected static JsonObject newUser(String name) {
        // The number is 137 followed by eight zero-padded digits taken from microseconds plus seq,
        // mod 10^8; for example, nanoTime 5123456789000 with seq becoming 1 gives 5123456790 %
        // 100000000 = 23456790, so "13723456790".
        String phone = String.format("137%08d", (System.nanoTime() / 1000 + ++seq) % 100000000L);
        // Asks for a registration code; the server logs it, and smsCode reads it from there.
        http(null, "/common/mobile/send", "phoneNo", phone, "checkType", "REGISTER");
        JsonObject u = http(null, "/user/register", "mobile", phone, "mobileCode", smsCode(phone),
                "userName", name, "password", "123456");
        // An error of 0 is the success answer; anything else fails the test here.
        assertEquals(0, u.get("error").getAsInt());
        u.addProperty("phone", phone);
        return u;
    }

    protected static String token(JsonObject u) {
        return u.get("token").getAsString();
    }

    protected static void click(Activity a, int id) {
        // performClick runs the view's click listener at once, on the calling thread.
        a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * 宿主上没有媒体库：targetSdk 22 的拍照 Intent 起动时平台扫描 EXTRA_OUTPUT 的文件，这里原样给回它的 file:// Uri；
     * 查询一律是空结果
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * An empty cursor with the requested columns.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    protected static boolean shown(View v) {
        // isShown also requires every ancestor to be visible and the view attached to a window.
        return v != null && v.isShown();
    }
}
