/*
 * Drives chat scenarios end to end. Each test registers fresh users on the stub server, starts the
 * app at home as a guest, logs in through the login screen, and enters rooms from the found tab.
 * The other party acts only through the server's /im endpoints with its own session. Activities
 * are built by hand from the intents the app starts, and each one that resumes is recorded in
 * resumed. close and reopen use that list to mimic leaving and returning, and leave pauses
 * whatever remains. Assertions read the screen through rows and conversations, which turn adapter
 * rows into strings, and read the server through imTexts and sun.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.activeandroid.query.Select;
import com.easemob.EMCallBack;
import com.galtedex.activity.HomeActivity;
import com.galtedex.activity.LoginActivity;
import com.galtedex.activity.NewMessageActivity;
import com.galtedex.activity.NewShareMessageActivity;
import com.galtedex.activity.OtherActivity;
import com.galtedex.activity.RegisterActivity;
import com.galtedex.activity.SettingActivity;
import com.galtedex.bean.WorldBean;
import com.galtedex.bean.db.LoadHistoryChatTable;
import com.galtedex.chat.ui.ChatFragment;
import com.galtedex.chat.ui.ChatIndexActivity;
import com.galtedex.chat.ui.GroupChatFragment;
import com.galtedex.chat.ui.GroupUserListFragment;
import com.galtedex.chat.ui.SingleChatActivity;
import com.galtedex.chat.ui.SingleChatFragment;
import com.galtedex.utils.HXUserUtil;
import com.galtedex.utils.SPUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Chat jobs: group chat, single chat, the messages tab and the account conflict, from the app's start against
 * the stub server and its IM service. The other party of a chat is a user without a device, talking to the IM
 * service over plain HTTP.
 */
public class ChatJobsTest extends AppTestBase {
    /**
     * Suffix that keeps room names unique within the JVM, alongside the nanoTime part.
     */
    private static int seq;
    /** Activities still resumed, paused after the test so no chat screen keeps listening */
    private final List<Activity> resumed = new ArrayList<>();

    @After
    public void leave() {
        while (!resumed.isEmpty()) close(resumed.get(0));
        // The callback ignores the outcome. JUnit 4 runs a subclass's @After methods before the
        // superclass's, so waitForRequests still drains whatever the logout starts.
        HXUserUtil.logout(new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Job 1: A's message in a room reaches B, who joins later, through the history; then both ways live. */
    @Test
    public void groupChatBothWays() {
        // A owns the room and speaks before B's app has started, so B can only get that message
        // from the room history.
        JsonObject a = newUser("阿甲"), b = newUser("阿乙");
        String[] room = room(a);
        String sa = imLogin(a);
        imSend(sa, room[0], "GroupChat", "大家好");

        HomeActivity home = home();
        login(home, b);
        ChatFragment chat = fragment(openRoom(home, room[1]), GroupChatFragment.class);
        pump(() -> rows(chat).equals(List.of("阿甲:大家好")));
        assertTrue(!shown(chat.getView().findViewById(R.id.tvChatSun))); // 群里不送太阳

        say(chat, "你好阿甲");
        // imTexts covers a session's received messages too, so this waits until the reply has
        // reached A's account.
        pump(() -> imTexts(sa).contains("你好阿甲"));
        imSend(sa, room[0], "GroupChat", "欢迎");
        // The expected list fixes the order: history first, then B's own line, then A's live
        // answer.
        pump(() -> rows(chat).equals(List.of("阿甲:大家好", "我:你好阿甲", "阿甲:欢迎")));
    }

    /** Job 2: from a member's profile into a single chat, messages both ways, and the sun button gives one sun. */
    @Test
    public void singleChatFromProfile() {
        JsonObject a = newUser("阿丙"), b = newUser("阿丁");
        // B owns the room and is logged in to IM, so B is listed among its members and can answer.
        String[] room = room(b);
        String sb = imLogin(b);

        HomeActivity home = home();
        login(home, a);
        OtherActivity other = openMember(openRoom(home, room[1]), "阿丁");
        click(other, R.id.duihua_text);
        // After tapping 对话, the confirm button starts the single chat.
        click(other, R.id.queding);
        // 对方资料还没到就切到后台；回来时聊天照常显示
        ActivityController<SingleChatActivity> c;
        // The chat screen is built from the app's last started intent, then paused, saved and
        // stopped inside a block that holds the server object's monitor. Any server code that
        // locks the same object waits until the screen is in the background.
        synchronized (server) {
            c = Robolectric.buildActivity(SingleChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            c.pause().saveInstanceState(new Bundle()).stop();
        }
        // Waits, while the screen is stopped, until a fragment has been placed into flContent.
        pump(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.flContent) != null);
        // Brings the screen back. It is tracked in resumed so leave pauses it.
        SingleChatActivity single = c.restart().resume().get();
        resumed.add(single);
        ChatFragment chat = fragment(single, SingleChatFragment.class);

        say(chat, "你好阿丁");
        pump(() -> imTexts(sb).contains("你好阿丁"));
        // A single message is addressed to A's easemob user name with chatType Chat, not to a room
        // id.
        imSend(sb, a.get("easemobUserName").getAsString(), "Chat", "你好阿丙");
        // A's line reads 对方 because single-chat rows show no sender name.
        pump(() -> rows(chat).equals(List.of("我:你好阿丁", "对方:你好阿丙")));

        chat.getView().findViewById(R.id.tvChatSun).performClick();
        // The transfer goes through the server, so the test waits on B's count before reading A's.
        pump(() -> sun(b) == 4);
        assertEquals(2, sun(a));
    }

    /** Job 3: the messages tab names the room and the person from the caches, counts unread, opens both chats. */
    @Test
    public void messagesTabListsAndOpensConversations() {
        JsonObject a = newUser("阿戊"), b = newUser("阿己");
        String[] room = room(b);
        // A joins B's room, then posts a share there, and B comments on it. That gives A the one
        // new comment counted below.
        http(token(a), "/keyword/get", "keywordId", room[0]);
        String share = http(token(a), "/keyword/share/create", "keywordId", room[0], "content", "天气真好")
                .get("shardId").getAsString();
        http(token(b), "/keyword/share/discuss/create", "shareId", share, "content", "是啊");

        HomeActivity home = home();
        login(home, a);
        String[] later = room(b); // 应用启动后才建、再搜索加入的群：本地缓存里还没有它
        // Home is paused while the room screen is opened and closed at once, which is how A joins
        // the later room, then home is resumed.
        close(home);
        close(openRoom(home, later[1]));
        reopen(home);
        String sb = imLogin(b);
        imSend(sb, later[0], "GroupChat", "群里有人吗");
        imSend(sb, a.get("easemobUserName").getAsString(), "Chat", "在吗");
        click(home, R.id.message_rel);
        View tab = home.mMessageFragment.getView();
        // Order is not asserted. The size check on the next line rules out any other row, such as
        // the first room, which has had no messages.
        pump(() -> conversations(tab).containsAll(List.of("阿己|在吗|1", later[1] + "|群里有人吗|1")));
        assertEquals(2, conversations(tab).size());
        // The new-comment count comes from B's comment on A's share.
        TextView comments = tab.findViewById(R.id.tvNewCommentCount);
        assertEquals("1", comments.getText().toString());
        assertEquals(View.VISIBLE, comments.getVisibility());

        // Home is paused first, because opening a conversation leaves the home screen.
        close(home);
        open(tab, later[1]);
        ChatIndexActivity index = go(ChatIndexActivity.class);
        ChatFragment group = fragment(index, GroupChatFragment.class);
        pump(() -> rows(group).equals(List.of("阿己:群里有人吗")));
        close(index);
        open(tab, "阿己");
        SingleChatActivity single = go(SingleChatActivity.class);
        ChatFragment chat = fragment(single, SingleChatFragment.class);
        pump(() -> rows(chat).equals(List.of("对方:在吗")));
        close(single);
        reopen(home); // 回到首页，未读已清
        // Both unread counts fall to 0 once each chat has been opened.
        pump(() -> conversations(tab).containsAll(List.of("阿己|在吗|0", later[1] + "|群里有人吗|0")));

        tab.findViewById(R.id.llNewComment).performClick();
        go(NewShareMessageActivity.class);
    }

    /** Job: a message from someone else raises a notification with sound and vibration as the settings say. */
    @Test
    public void newMessageNotificationFollowsSettings() throws Exception {
        JsonObject a = newUser("阿辰"), b = newUser("阿巳");
        String[] room = room(b);
        // Joining B's room lets B's group message reach A later in this test.
        http(token(a), "/keyword/get", "keywordId", room[0]);
        HomeActivity home = home();
        login(home, a);
        waitForRequests(); // “我的”词群与成员存入缓存
        String sb = imLogin(b);
        imSend(sb, a.get("easemobUserName").getAsString(), "Chat", "在吗");
        ShadowNotificationManager nm = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        // The shadow counts posted notifications, so the wait ends once B's single message has
        // raised one.
        pump(() -> nm.size() == 1);
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("阿巳|在吗", shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        // The content intent is read back from the PendingIntent; tapping it opens HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // 设置里打开免打扰（默认三项都开：点一下关、再点一下开），声音、震动随之关
        close(home);
        // Navigation goes mine tab, setting row, then the message settings screen.
        click(home, R.id.mine_rel);
        home.findViewById(R.id.setting_rel).performClick();
        click(go(SettingActivity.class), R.id.message_rel);
        NewMessageActivity settings = go(NewMessageActivity.class);
        click(settings, R.id.remind_img);
        click(settings, R.id.remind_img);
        imSend(sb, room[0], "GroupChat", "开会了");
        // Waits until the first notification carries the group text; the title then names the
        // room, and defaults 0 means no sound or vibration.
        pump(() -> "开会了".equals(shadowOf(nm.getAllNotifications().get(0)).getContentText()));
        assertEquals(room[1], shadowOf(nm.getAllNotifications().get(0)).getContentTitle());
        assertEquals(0, nm.getAllNotifications().get(0).defaults);
    }

    /** Job 4: the same account logs in elsewhere; this client goes home with conflict and ends as a guest. */
    @Test
    public void loginElsewhereLogsOutToGuest() {
        JsonObject a = newUser("阿庚");
        HomeActivity home = home();
        // The guest IM name is taken before login, so the end of the test can check that the
        // client fell back to it.
        String guest = SPUtil.getInstance().getString("anonymous_login_hx_username", "");
        login(home, a);
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes one pending intent; the empty loop runs until none are left.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // 只看冲突之后启动的
        }

        // Logging in to IM with this client's own stored credentials, from outside the app, is
        // what produces the conflict.
        http(null, "/im/login", "name", SPUtil.getInstance().getString("login_hx_username", ""),
                "password", SPUtil.getInstance().getString("login_hx_password", ""));
        // peek leaves the intent in the queue for the next line to take.
        pump(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("conflict", false));
        // Only create is run first, so the toast it raises is read before later toasts replace it.
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class, intent).create();
        assertEquals("您的账号在别处登录，本机将执行登出操作", toast());
        // The rest of the lifecycle follows, and the screen is tracked so leave pauses it.
        again.start().postCreate(null).resume().visible();
        resumed.add(again.get());
        waitToast("您已退出登录");
        pump(() -> guest.equals(HXUserUtil.getHXId()));
        // An empty stored login user id shows the logged-in account is gone.
        assertEquals("", SPUtil.getInstance().getString("login_user_id", ""));
        assertTrue(shown(again.get().findViewById(R.id.login_no_lin)));
    }

    /** A send that fails shows 重发 and a toast; the resend delivers it once. */
    @Test
    public void failedSendResends() {
        JsonObject a = newUser("阿辛"), b = newUser("阿壬");
        String[] room = room(a);
        String sa = imLogin(a);
        HomeActivity home = home();
        login(home, b);
        ChatFragment chat = fragment(openRoom(home, room[1]), GroupChatFragment.class);

        // Port 1 on loopback is used as an address where nothing is expected to listen. The
        // finally block restores the real address even if the wait times out, so the resend and
        // later tests reach the stub server again.
        String address = System.getProperty("galtedex.server");
        System.setProperty("galtedex.server", "http://127.0.0.1:1"); // IM 服务不通
        try {
            say(chat, "断网了");
            pump(() -> rows(chat).equals(List.of("我:断网了 重发")));
        } finally {
            System.setProperty("galtedex.server", address);
        }
        waitToast("发送失败，点重发再试");
        ListView lv = chat.getView().findViewById(R.id.lvChat);
        // getView builds row 0 fresh from the adapter; clicking its resend view triggers the
        // adapter's resend.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvChatResend).performClick();
        pump(() -> rows(chat).equals(List.of("我:断网了")));
        // Exactly one copy reached the server, so the failed attempt left nothing behind.
        assertEquals(List.of("断网了"), imTexts(sa));
    }

    /** A room's history is imported once as a guest and once more after logging in, on one record. */
    @Test
    public void historyImportedOncePerLoginState() {
        JsonObject a = newUser("阿癸"), b = newUser("阿子");
        String[] room = room(a);
        imSend(imLogin(a), room[0], "GroupChat", "早上好");

        HomeActivity home = home();
        // As a guest, the room is entered from the keyword grid, since openRoom expects the
        // logged-in search.
        ChatFragment asGuest = fragment(openFromGrid(home, room[1]), GroupChatFragment.class);
        pump(() -> rows(asGuest).equals(List.of("阿癸:早上好")));
        close(asGuest.getActivity());

        login(home, b);
        ChatFragment loggedIn = fragment(openRoom(home, room[1]), GroupChatFragment.class);
        pump(() -> rows(loggedIn).equals(List.of("阿癸:早上好")));
        close(loggedIn.getActivity());
        // The third entry, still logged in, must not import again; a second import would duplicate
        // the row.
        ChatFragment again = fragment(openRoom(home, room[1]), GroupChatFragment.class);
        pump(() -> rows(again).equals(List.of("阿癸:早上好")));

        // One row per group records both imports, and both flags equal "1".
        List<LoadHistoryChatTable> records = new Select().from(LoadHistoryChatTable.class)
                .where("group_id = ?", room[0]).execute();
        assertEquals(1, records.size());
        assertEquals("1", records.get(0).loginUserIsLoad);
        assertEquals("1", records.get(0).unLoginUserIsLoad);
    }

    /** A message coming in while the members page shows puts a dot on the chat tab; the chat tab clears it. */
    @Test
    public void newMessageOnOtherPageShowsDot() {
        JsonObject a = newUser("阿丑"), b = newUser("阿寅");
        String[] room = room(a);
        String sa = imLogin(a);
        imSend(sa, room[0], "GroupChat", "第一条");
        HomeActivity home = home();
        login(home, b);
        ChatIndexActivity index = openRoom(home, room[1]);
        ChatFragment chat = fragment(index, GroupChatFragment.class);
        pump(() -> rows(chat).equals(List.of("阿丑:第一条")));

        View dot = index.findViewById(R.id.imavChatTips);
        // Switches to the members page, so the next message arrives while the chat page is hidden.
        click(index, R.id.btnGroupUsers);
        imSend(sa, room[0], "GroupChat", "第二条");
        pump(() -> dot.getVisibility() == View.VISIBLE);
        click(index, R.id.btnGroupChat);
        // Checked without pump: switching to the chat tab hides the dot at once.
        assertEquals(View.GONE, dot.getVisibility());
    }

    /** 对话 on a profile: a guest is sent to register first, and nobody chats with himself. */
    @Test
    public void chatEntryRefusals() {
        JsonObject a = newUser("阿卯");
        String[] room = room(a);
        HomeActivity home = home();
        ChatIndexActivity index = openFromGrid(home, room[1]);
        OtherActivity other = openMember(index, "阿卯");
        click(other, R.id.duihua_text);
        // A guest tapping 对话 is sent to the register screen instead of a chat.
        go(RegisterActivity.class);
        close(other);
        close(index);

        login(home, a);
        OtherActivity self = openMember(openRoom(home, room[1]), "阿卯");
        click(self, R.id.duihua_text);
        assertEquals("很抱歉！不可以和自己聊天！", toast());
        // The confirm dialog stays hidden when the profile is one's own.
        assertEquals(View.GONE, self.findViewById(R.id.dialog_rel).getVisibility());
    }

    // ---------------------------------------------------------------- the app's screens

    private HomeActivity home() {
        HomeActivity home = launchHome();
        resumed.add(home);
        return home;
    }

    /** Logs in through the login screen; home pauses meanwhile and resumes after, as on a device. */
    private void login(HomeActivity home, JsonObject u) {
        // Home is paused first; login then resumes it, as a device would.
        close(home);
        click(home, R.id.btnLogin);
        LoginActivity login = go(LoginActivity.class);
        type(login, R.id.etPhoneNum, u.get("phone").getAsString());
        type(login, R.id.etPassword, "123456");
        click(login, R.id.btnLogin);
        // The login screen finishes itself once login has succeeded, so its finishing marks the
        // end.
        pump(login::isFinishing);
        close(login);
        reopen(home);
        // The IM client must now be signed in as this user's easemob account.
        assertEquals(u.get("easemobUserName").getAsString(), HXUserUtil.getHXId());
    }

    /** Enters a room from the keyword grid of the found tab (as a guest) */
    private ChatIndexActivity openFromGrid(HomeActivity home, String name) {
        GridView grid = home.findViewById(R.id.body_grid);
        int[] pos = {-1};
        pump(() -> {
            ListAdapter ad = grid.getAdapter();
            // When several grid items share the name, the last match is the one tapped.
            for (int i = 0; i < ad.getCount(); i++) if (name.equals(((WorldBean) ad.getItem(i)).getKeywordName())) pos[0] = i;
            return pos[0] >= 0;
        });
        // performItemClick accepts a null view; the position and id are all the grid's listener
        // receives here.
        grid.performItemClick(null, pos[0], pos[0]);
        return go(ChatIndexActivity.class);
    }

    /** Taps a member on the room's members page and waits for the profile */
    private OtherActivity openMember(ChatIndexActivity index, String name) {
        RecyclerView members = fragment(index, GroupUserListFragment.class).getView().findViewById(R.id.rvGroupUser);
        View[] row = new View[1];
        pump(() -> {
            // Only rows the RecyclerView has laid out are children, so the member must be among
            // them.
            for (int i = 0; i < members.getChildCount(); i++) {
                View v = members.getChildAt(i);
                if (name.equals(((TextView) v.findViewById(R.id.tvUserName)).getText().toString())) row[0] = v;
            }
            return row[0] != null;
        });
        row[0].performClick();
        OtherActivity other = go(OtherActivity.class);
        // Waits until the profile has loaded and shows the tapped name.
        pump(() -> name.equals(((TextView) other.findViewById(R.id.user_name)).getText().toString()));
        return other;
    }

    /** Enters a room through the search box of the found tab (logged in). */
    private ChatIndexActivity openRoom(HomeActivity home, String name) {
        GridView grid = home.findViewById(R.id.body_grid);
        pump(() -> grid.getAdapter().getCount() > 0); // 列表到了才有搜索监听
        EditText search = home.findViewById(R.id.word_search);
        search.setText(name);
        // Sends the keyboard's search action, which the search listener handles like pressing
        // search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return go(ChatIndexActivity.class);
    }

    private <T extends Activity> T go(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        // peek first so the wait does not consume the intent, then the second go takes and builds
        // it.
        pump(() -> shadowOf(app).peekNextStartedActivity() != null);
        return go(cls, shadowOf(app).getNextStartedActivity());
    }

    private <T extends Activity> T go(Class<T> cls, Intent intent) {
        // Fails if the app started a different screen than expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        resumed.add(a);
        return a;
    }

    /** Pauses a screen that the user leaves */
    private void close(Activity a) {
        // Untracked activities are left alone, so closing twice does nothing the second time.
        if (resumed.remove(a)) InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
    }

    private void reopen(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        resumed.add(a);
    }

    /** Taps the messages tab row with that name */
    private static void open(View tab, String name) {
        ListView lv = tab.findViewById(R.id.lvConversation);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Matching on the name plus the separator keeps a name from matching a longer one that
            // starts with it. Each check renders the list again.
            if (conversations(tab).get(i).startsWith(name + "|")) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no conversation " + name);
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        List<T> found = new ArrayList<>();
        pump(() -> {
            List<Fragment> all = a.getSupportFragmentManager().getFragments();
            // The support FragmentManager can return null here, so an empty list is used instead.
            for (Fragment f : all == null ? new ArrayList<Fragment>() : all) {
                // Only fragments with a view count; found fills in the round that ends the wait,
                // and the first one is returned.
                if (cls.isInstance(f) && f.getView() != null) found.add(cls.cast(f));
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private static void say(ChatFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.etChatInput)).setText(text);
        // The click sends whatever the input box holds.
        chat.getView().findViewById(R.id.tvChatSend).performClick();
    }

    /** Chat rows as shown: sender ("我" for own, "对方" when no name shows), text, and 重发 when offered */
    private static List<String> rows(ChatFragment chat) {
        ListView lv = chat.getView().findViewById(R.id.lvChat);
        List<String> rows = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            LinearLayout row = (LinearLayout) lv.getAdapter().getView(i, null, lv);
            TextView from = row.findViewById(R.id.tvChatFrom);
            // Right alignment marks the user's own rows. For example, a right-aligned row with
            // text 断网了 and a visible resend view becomes "我:断网了 重发".
            String who = (row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? "我"
                    : from.getVisibility() == View.VISIBLE ? from.getText().toString() : "对方";
            boolean resend = row.findViewById(R.id.tvChatResend).getVisibility() == View.VISIBLE;
            rows.add(who + ":" + ((TextView) row.findViewById(R.id.tvChatText)).getText() + (resend ? " 重发" : ""));
        }
        return rows;
    }

    /** Messages tab rows: name|last message|unread count (0 when hidden) */
    private static List<String> conversations(View tab) {
        ListView lv = tab.findViewById(R.id.lvConversation);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView unread = v.findViewById(R.id.tvConversationUnread);
            // For example, a row named 阿己, last message 在吗, with a visible badge showing 1,
            // becomes "阿己|在吗|1"; a hidden badge gives 0.
            rows.add(((TextView) v.findViewById(R.id.tvConversationName)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.tvConversationLast)).getText() + "|"
                    + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "0"));
        }
        return rows;
    }

    // ---------------------------------------------------------------- the server over plain HTTP

    /** A new room made by the user: {id, name} */
    private static String[] room(JsonObject owner) {
        // For example, nanoTime 123456789 and seq becoming 3 give 123456789 % 1000000 = 456789, so
        // "聊456789_3".
        String name = "聊" + System.nanoTime() % 1000000 + "_" + ++seq;
        return new String[]{http(token(owner), "/keyword/create", "keywordName", name).get("keywordId").getAsString(), name};
    }


    private static int sun(JsonObject u) {
        return http(token(u), "/owner/sun").get("sunCount").getAsInt();
    }

    private static String imLogin(JsonObject u) {
        // The returned session is what imSend and imTexts use to act as this user.
        return http(null, "/im/login", "name", u.get("easemobUserName").getAsString(),
                "password", u.get("easemobPassword").getAsString()).get("session").getAsString();
    }

    private static void imSend(String session, String to, String chatType, String text) {
        // Each send gets a random msgId, and the server must answer with error 0.
        assertEquals(0, http(null, "/im/send", "session", session, "msgId", UUID.randomUUID().toString(), "to", to,
                "chatType", chatType, "type", "txt", "content", text).get("error").getAsInt());
    }

    /** Texts of the account's messages on the server, sent and received */
    private static List<String> imTexts(String session) {
        List<String> texts = new ArrayList<>();
        // after 0 asks for the account's messages from the start.
        for (JsonElement e : http(null, "/im/sync", "session", session, "after", "0").getAsJsonArray("messages")) {
            texts.add(e.getAsJsonObject().get("content").getAsString());
        }
        return texts;
    }

}
