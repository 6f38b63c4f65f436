package com.galtedex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the app twice through its launcher
 * intent against the stub server, prints the texts of the screen each start reaches and saves a
 * screenshot of each (target/start-1.png, target/start-2.png).
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Two launches in one test; each launch gives the device a new id, so each start signs in
        // a new guest.
        for (int i = 1; i <= 2; i++) {
            Activity screen = launch();
            if (screen instanceof com.galtedex.activity.HomeActivity) {
                // 游客登录后热门词群才会加载
                pump(() -> !com.galtedex.utils.SPUtil.getInstance().getString("user_token", "").isEmpty());
                // The sleep gives network threads time to answer; pump(() -> true) then idles the
                // main looper once so their callbacks run.
                Thread.sleep(1500);
                pump(() -> true);
            }
            idleFor(1000);
            System.out.println("== start " + i + ": " + screen.getClass().getSimpleName());
            StringBuilder texts = new StringBuilder();
            collect(screen.getWindow().getDecorView(), texts);
            System.out.println(texts);
            View root = screen.getWindow().getDecorView();
            // Bitmap.createBitmap throws when the decor view has zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = System.getProperty("user.dir") + "/target/start-" + i + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }
    }

    private static void collect(View v, StringBuilder out) {
        // 只取屏幕上看得见的（ViewPager 的相邻页不算）
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        // Empty texts are skipped; every text is followed by " | ", e.g. "A | B | ".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
