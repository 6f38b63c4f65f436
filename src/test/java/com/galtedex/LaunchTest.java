package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galtedex.activity.GuideActivity;
import com.galtedex.activity.HomeActivity;
import com.galtedex.utils.SPUtil;

import org.junit.Test;

/** Issue 2: the launcher path, splash → guide on the first start, → home after. */
public class LaunchTest extends AppTestBase {

    @Test
    public void firstStartShowsGuideThenHome() {
        Activity first = launch();
        assertTrue(first instanceof GuideActivity);
        assertTrue(SPUtil.getInstance().getInt("screen_w", 0) > 0);
        assertTrue(SPUtil.getInstance().getString("device_id", "").startsWith("86"));
        assertEquals("android", SPUtil.getInstance().getString("type", ""));

        Activity second = launch();
        assertTrue(second instanceof HomeActivity);
        assertFalse(SPUtil.getInstance().getBoolean("isGuide", true));
    }
}
