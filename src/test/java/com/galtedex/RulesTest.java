/*
 * Checks two things. First, TimeUtil's labels for times at set distances before the current clock,
 * plus its parsing of the group history time format. Second, that a failed GET reaches onFinish
 * and shows the network toast only when the RequestHandler is not built with false.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.net.UrlParamsBean;
import com.galtedex.utils.TimeUtil;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Rules the jobs rest on: relative times of shares and comments, chat history times, failed requests. */
public class RulesTest extends AppTestBase {

    @Test
    public void timesShowRelativeToNow() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtil.time2Show(TimeUtil.long2DataTime(now - 10_000)));
        // Only the suffix is checked, because the clock moves between reading now and formatting,
        // so the exact second count can differ.
        assertTrue(TimeUtil.time2Show(TimeUtil.long2DataTime(now - 45_000)).endsWith("秒前"));
        assertEquals("5分钟前", TimeUtil.time2Show(TimeUtil.long2DataTime(now - 5 * 60_000 - 500)));
        // Ninety minutes gives 1小时前, not 2, so the leftover 30 minutes are dropped rather than
        // rounded.
        assertEquals("1小时前", TimeUtil.time2Show(TimeUtil.long2DataTime(now - 90 * 60_000)));
        DateTime old = new DateTime(2026, 3, 5, 8, 9);
        // A time given as an absolute value prints as month-day hour:minute, each part padded to
        // two digits.
        assertEquals("03-05 08:09", TimeUtil.time2Show(old));
        // 群聊历史的 sendTime 格式
        assertEquals(new DateTime(2026, 1, 2, 3, 4, 5, 600).getMillis(), TimeUtil.formatTime2Long("2026-01-02 03:04:05.60"));
    }

    @Test
    public void failedRequestToastsUnlessAskedNotTo() {
        // Nothing listens on this local port, so the connection fails without waiting for a remote
        // host.
        UrlParamsBean dead = new UrlParamsBean("http://127.0.0.1:1/owner/sun", new HashMap<String, String>());
        // There is one flag per request, held in an array because the anonymous handlers can only
        // write through an effectively final reference.
        final boolean[] finished = new boolean[2];
        NetRequest.getInstance().get(RuntimeEnvironment.getApplication(), dead, new RequestHandler(false) {
            public void onStart() {
            }

            public void onSuccess(String responseBody) {
            }

            public void onFinish() {
                finished[0] = true;
            }
        });
        // This returns only once onFinish has run, so a failed request must still call onFinish.
        pump(() -> finished[0]);
        // The handler built with false has finished its failed request without leaving any toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        NetRequest.getInstance().get(RuntimeEnvironment.getApplication(), dead, new RequestHandler() {
            public void onStart() {
            }

            public void onSuccess(String responseBody) {
            }

            public void onFinish() {
                finished[1] = true;
            }
        });
        pump(() -> finished[1]);
        // The default handler reports the same failure with this toast.
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
