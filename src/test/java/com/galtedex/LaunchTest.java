/*
 * Launches the app three times in one test and reads what each launch stores through SPUtil. The
 * guide shows only while isGuide is unset, and a third launch without phone-state permission must
 * still land on home and store ANDROID_ID as the device id.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galtedex.activity.GuideActivity;
import com.galtedex.activity.HomeActivity;
import com.galtedex.utils.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher path, splash → guide on the first start, → home after. */
public class LaunchTest extends AppTestBase {

    @Test
    public void firstStartShowsGuideThenHome() {
        Activity first = launch();
        assertTrue(first instanceof GuideActivity);
        assertTrue(SPUtil.getInstance().getInt("screen_w", 0) > 0);
        assertTrue(SPUtil.getInstance().getString("device_id", "").startsWith("86"));
        assertEquals("android", SPUtil.getInstance().getString("type", ""));

        // The first launch has cleared isGuide, so the same entry point now goes straight to home.
        Activity second = launch();
        assertTrue(second instanceof HomeActivity);
        assertFalse(SPUtil.getInstance().getBoolean("isGuide", true));

        // 没有读取手机状态的权限时不崩溃，改用 ANDROID_ID 作设备号
        Application app = RuntimeEnvironment.getApplication();
        // Emptying the stored id forces the next launch to store a fresh one, which the last
        // assertion compares with ANDROID_ID.
        SPUtil.getInstance().putString("device_id", "");
        // With this flag off, Robolectric's TelephonyManager shadow throws SecurityException from
        // calls that need READ_PHONE_STATE.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5");
        // isGuide is still false from the second launch, so home is expected here too.
        assertTrue(launch() instanceof HomeActivity);
        assertEquals("a1b2c3d4e5", SPUtil.getInstance().getString("device_id", ""));
    }
}
