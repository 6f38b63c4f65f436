/*
 * Drives the home, keyword-room, share, profile and my-keywords screens end to end under
 * Robolectric, then checks what each screen shows against what the server's HTTP endpoints report.
 * Users, rooms, shares and comments are set up with direct http calls under each user's token.
 * Screens are then launched and driven by clicks and typed text, and results are read back from
 * adapters, child views, toasts and follow-up server queries. Keyword names carry a uniq() suffix
 * so that rooms made by different tests on the same server do not share a name. EventBus
 * subscribers left over from earlier tests are unregistered before each test, and resumed screens
 * are paused after it.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.galtedex.activity.HomeActivity;
import com.galtedex.activity.LoginActivity;
import com.galtedex.activity.MyGalteDexActivity;
import com.galtedex.activity.MyShareActivity;
import com.galtedex.activity.NewShareMessageActivity;
import com.galtedex.activity.OtherActivity;
import com.galtedex.activity.PicShareActivity;
import com.galtedex.activity.RegisterActivity;
import com.galtedex.activity.ReportActivity;
import com.galtedex.adapter.WorldAdapter;
import com.galtedex.bean.MyShareBean;
import com.galtedex.chat.ui.ChatIndexActivity;
import com.galtedex.chat.ui.GroupShareListFragment;
import com.galtedex.chat.ui.GroupUserListFragment;
import com.galtedex.chat.ui.ShowBigImageActivity;
import com.galtedex.chat.ui.SingleChatActivity;
import com.galtedex.chat.view.CreateNewGaltedexDialog;
import com.galtedex.utils.CMGroupInfoManager;
import com.galtedex.utils.CMUserInfoManager;
import com.galtedex.utils.SPUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Keyword and share jobs: found tab, keyword rooms, shares, likes, comments, profiles of others. */
public class KeywordJobsTest extends AppTestBase {
    /**
     * Counter shared by every test in the class; uniq() increments it so two names made within the
     * same nanoTime window still differ.
     */
    private static final AtomicInteger seq = new AtomicInteger();

    // ---- 辅助

    /** 前面测试的界面没被销毁，仍登记在全局 EventBus 上：先注销 */
    @Before
    public void forgetOldScreens() throws Exception {
        // EventBus keeps its registered subscribers in this private map and exposes no public
        // list, so the map is read by reflection.
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        // The key set is copied first because unregister removes entries from this same map, and
        // iterating the live set while it shrinks could throw ConcurrentModificationException.
        for (Object s : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(s);
        }
    }

    /** 还在前台的界面都暂停，不再收后面测试的消息 */
    @After
    public void leaveScreens() {
        // Only activities in the RESUMED stage are paused. None are destroyed, so they stay
        // registered on EventBus until forgetOldScreens runs before the next test.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        }
    }

    private static String uniq() {
        // Concatenates the counter with the last five digits of nanoTime. For example, counter 3
        // and nanoTime 1234504217 give 3 and 4217, so the result is "34217"; the leading zero is
        // lost because % yields a number, so the suffix length varies.
        return seq.incrementAndGet() + "" + System.nanoTime() % 100000;
    }

    /** 用户建一个词群（建者即成员），返回其 id */
    private static String createKeyword(JsonObject u, String name) {
        // The answer's keywordId becomes the room id. If the server answers without that field,
        // get returns null and getAsString throws, which fails the calling test.
        return http(token(u), "/keyword/create", "keywordName", name).get("keywordId").getAsString();
    }

    private static int sun(JsonObject u) {
        // Balance as the server reports it. Tests compare it before and after an action instead of
        // relying on what the UI shows.
        return http(token(u), "/owner/sun").get("sunCount").getAsInt();
    }

    /**
     * Keeps the order of the answer's values array, because callers compare the result directly
     * with adapter or row order.
     */
    private static List<String> names(JsonObject answer, String field) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : answer.getAsJsonArray("values")) list.add(e.getAsJsonObject().get(field).getAsString());
        return list;
    }

    /** 首页点“登录”，在登录页用手机号和密码登录，等首页收到登录事件 */
    private static void login(HomeActivity home, JsonObject u) {
        click(home, R.id.btnLogin);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.etPhoneNum, u.get("phone").getAsString());
        // The same password is used for the direct /user/login call in the first test, so every
        // user made by newUser is expected to accept it.
        type(login, R.id.etPassword, "123456");
        click(login, R.id.btnLogin);
        waitToast("登录成功");
        // Login counts as done only once home shows both login_lin and the world_my tab, not when
        // the toast appears. world_my stays hidden for guests, as the first test checks.
        pump(() -> shown(home.findViewById(R.id.login_lin)) && shown(home.findViewById(R.id.world_my)));
    }

    /** 发现页格子里的词群名 */
    private static List<String> grid(Activity home) {
        // Reads from the adapter rather than the grid's children, so items that are not laid out
        // on screen are included as well.
        WorldAdapter adapter = (WorldAdapter) ((GridView) home.findViewById(R.id.body_grid)).getAdapter();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) list.add(adapter.getItem(i).getKeywordName());
        return list;
    }

    /** 等 from 启动下一个界面，再启动它 */
    private static <T extends Activity> T await(Activity from, Class<T> cls) {
        // Some screens are started only after an asynchronous server reply, so this waits until
        // from's shadow has recorded a start intent before next takes it.
        pump(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    private static String text(Activity a, int id) {
        // The cast requires that id names a TextView, or a subclass of one, in a's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- 1 发现页

    @Test
    public void foundTabListsComeFromServerData() throws Exception {
        // a creates k1 and b joins it, while b alone creates k2. This is why the my tab is
        // expected to show only k1 for a, and xq only k2.
        JsonObject a = newUser("阿甲"), b = newUser("阿乙");
        String k1 = "爬山" + uniq(), k2 = "钓鱼" + uniq(), k3 = "露营" + uniq();
        String k1Id = createKeyword(a, k1);
        http(token(b), "/keyword/get", "keywordId", k1Id);
        createKeyword(b, k2);
        // b logs in directly at a position about 0.03 degrees from the device fix set below. The
        // nearly tab is then expected to list both of b's rooms.
        http(null, "/user/login", "mobile", b.get("phone").getAsString(), "password", "123456",
                "latitude", "-43.53", "longitude", "172.63");
        // 本机定位：启动时定位替身读到它，登录时发给服务器
        Application app = RuntimeEnvironment.getApplication();
        // Fine-location permission and the GPS last-known fix are set before launchHome, so they
        // are already in place when the home screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-43.50);
        here.setLongitude(172.60);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        HomeActivity home = launchHome();
        // A guest does not see the my tab.
        assertFalse(shown(home.findViewById(R.id.world_my)));
        login(home, a);

        click(home, R.id.world_hot);
        // The expected hot list is fetched from the server rather than written into the test,
        // because other tests add rooms to the same server.
        List<String> hot = names(http(token(a), "/keyword/hot"), "keywordName");
        // 游客环信登录后的那次热门请求也要等它回来，否则它会盖掉后面的列表
        waitForRequests();
        assertEquals(hot, grid(home));
        click(home, R.id.world_xq);
        // Polled because each tab click loads its list asynchronously, and the grid is replaced
        // when the answer arrives.
        pump(() -> grid(home).equals(Arrays.asList(k2)));
        click(home, R.id.world_nearly);
        // Expects k1 before k2, the order in which nearly lists them here.
        pump(() -> grid(home).equals(Arrays.asList(k1, k2)));
        click(home, R.id.world_my);
        pump(() -> grid(home).equals(Arrays.asList(k1)));
        // “我的”词群连同成员记入本地缓存
        pump(() -> CMGroupInfoManager.getGroupInfo(k1Id) != null && CMGroupInfoManager.getGroupInfo(k1Id).lastSaveTime != null);
        assertEquals(k1, CMGroupInfoManager.getGroupInfo(k1Id).keywordName);
        // b is a member of k1, so finding b's easemobUserName in the user cache shows that members
        // were cached along with the room.
        assertTrue(CMUserInfoManager.getAllUserList(true).containsKey(b.get("easemobUserName").getAsString()));
        // 再点选中的“我的”仍有下划线；离开首页再回来，重取的仍是“我的”列表
        click(home, R.id.world_my);
        // Bitwise check of the underline flag on world_my's paint: a second click on the tab that
        // is already selected must leave the underline set.
        assertTrue((((TextView) home.findViewById(R.id.world_my)).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        // Pausing and resuming the same instance runs home's resume-time reload without recreating
        // the activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // The reload is drained here, so the grid can be read once instead of polled.
        waitForRequests();
        assertEquals(Arrays.asList(k1), grid(home));

        // 刷新按钮重取当前列表
        createKeyword(a, k3);
        // k3 was created after the grid loaded, so only the refresh button can bring it in; the
        // newer room is expected first.
        click(home, R.id.faslsh);
        pump(() -> grid(home).equals(Arrays.asList(k3, k1)));
    }

    // ---- 2 每日阳光

    @Test
    public void dailySunOncePerDayAndGuestGoesToLogin() {
        HomeActivity home = launchHome();
        click(home, R.id.sun_img);
        // As a guest, tapping the sun opens the login screen instead of claiming.
        next(home, LoginActivity.class);

        JsonObject u = newUser("晒太阳");
        login(home, u);
        click(home, R.id.sun_img);
        // sun_tv appearing marks the claim in the UI, and the server balance is then checked on
        // its own.
        pump(() -> shown(home.findViewById(R.id.sun_tv)));
        assertEquals(4, sun(u));
        assertFalse(shown(home.findViewById(R.id.sun_img)));
        // 本机没有领取记录（如换了设备）时同一天再领：服务器答 14
        SPUtil.getInstance().putString("today_data", "");
        HomeActivity again = launchHome();
        click(again, R.id.sun_img);
        waitToast("您今天已经领过了");
        // The balance is unchanged, which shows that no second claim went through.
        assertEquals(4, sun(u));
    }

    // ---- 3 搜索

    /** 在搜索框输入后按键盘的搜索键 */
    private static void search(HomeActivity home, String word) {
        // After typing, IME_ACTION_SEARCH is fired on the field, which is the path the keyboard's
        // search key takes to the editor-action listener.
        type(home, R.id.word_search, word);
        ((TextView) home.findViewById(R.id.word_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String title(Activity room) {
        // A room title is the keyword name wrapped in # signs, which is what the callers compare
        // against.
        return text(room, R.id.tvTitleName);
    }

    private static boolean member(String keywordId, JsonObject u) {
        // Checks membership through the server's member list, queried without a token, so the
        // result does not depend on any screen.
        return names(http(null, "/keyword/user/list", "keywordId", keywordId), "userId").contains(u.get("userId").getAsString());
    }

    /** 搜索一个已有的词群，加入并进入它 */
    private static ChatIndexActivity enterBySearch(HomeActivity home, String name) {
        search(home, name);
        ChatIndexActivity room = await(home, ChatIndexActivity.class);
        // Polled because the room's data arrives after the activity has started.
        pump(() -> title(room).equals("#" + name + "#"));
        return room;
    }

    @Test
    public void searchJoinsOrCreatesKeywordRoom() throws Exception {
        HomeActivity home = launchHome();
        // Waits for the hot grid first, so the guest search runs only after the startup requests.
        pump(() -> !grid(home).isEmpty());
        search(home, "旅行");
        // A guest's search opens registration rather than a room.
        await(home, RegisterActivity.class);

        JsonObject u = newUser("搜索者"), owner = newUser("建群人");
        String old = "书法" + uniq();
        String oldId = createKeyword(owner, old);
        login(home, u);
        enterBySearch(home, old);
        // Searching a name that already exists makes u a member of that room on the server.
        assertTrue(member(oldId, u));

        // 没有的词：进入无群的群聊页，对话框里选“创建”
        String fresh = "剪纸" + uniq();
        search(home, fresh);
        ChatIndexActivity room = await(home, ChatIndexActivity.class);
        // All requests are drained before the dialogs are inspected. The toast is checked not to
        // be the failure message, so entering the empty room did not fail.
        waitForRequests();
        assertFalse("进入关键词失败".equals(toast()));
        // ShadowDialog keeps every dialog shown so far, so the create button is clicked only on a
        // CreateNewGaltedexDialog that is still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CreateNewGaltedexDialog && d.isShowing()) d.findViewById(R.id.btnCreateNewGaltedex).performClick();
        }
        pump(() -> title(room).equals("#" + fresh + "#"));
        // A server search for the new name now answers with error 0, which proves the room was
        // created, and u is its member.
        JsonObject found = http(token(u), "/keyword/search", "keywordName", fresh);
        assertEquals(0, found.get("error").getAsInt());
        assertTrue(member(found.get("keywordId").getAsString(), u));

        // A word with this prefix is expected to draw the sensitive-words toast.
        search(home, "赌博" + uniq());
        waitToast("关键词包含敏感词汇");
    }

    // ---- 4 词群页

    /** 群聊页里某一页（fragment）的视图 */
    private static View page(ChatIndexActivity room, Class<?> cls) {
        // Returns the view of the first fragment of the given class. A fragment that the pager has
        // not created yet is not found, so callers switch tabs before calling this.
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** 下拉刷新：调用 SwipeRefreshLayout 上登记的监听 */
    private static void pullToRefresh(View swipe) {
        try {
            // mListener is the private field that holds the listener passed to
            // setOnRefreshListener. Calling it directly skips the swipe gesture.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is rethrown unchecked, so the test fails at this point.
            throw new RuntimeException(e);
        }
    }

    private static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        // Reads only the direct children currently laid out, in child order. This differs from
        // grid and contents, which read adapters and include off-screen items.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void keywordRoomFromGridShowsMembersAndOpensProfile() {
        // v creates the room, u joins through the grid, and w joins later by a server call, so
        // members are expected in join order: v, u, w.
        JsonObject u = newUser("进群者"), v = newUser("群主" + uniq()), w = newUser("后来者" + uniq());
        String name = "皮影" + uniq();
        String kid = createKeyword(v, name);
        String mine = "口技" + uniq();
        // u owns exactly one room, so the background fetch of u's my list is complete when myWords
        // has one entry.
        createKeyword(u, mine);
        HomeActivity home = launchHome();
        pump(() -> grid(home).contains(name));
        // 登录后“我的”列表在后台取回（不刷新格子），格子仍是热门
        login(home, u);
        // The my list is fetched without redrawing the grid, so the fragment's myWords field is
        // polled directly.
        pump(() -> home.mFoundFragment.myWords.size() == 1);
        GridView gd = home.findViewById(R.id.body_grid);
        int pos = grid(home).indexOf(name);
        // performItemClick needs the item's view, so the adapter builds one with no convertView;
        // pos is passed as both position and id.
        gd.performItemClick(gd.getAdapter().getView(pos, null, gd), pos, pos);
        ChatIndexActivity room = await(home, ChatIndexActivity.class);
        assertTrue(member(kid, u));
        pump(() -> title(room).equals("#" + name + "#"));

        click(room, R.id.btnGroupUsers);
        // Opening the members tab leaves the pager on page 0.
        assertEquals(0, ((ViewPager) room.findViewById(R.id.chatIndexViewPager)).getCurrentItem());
        View users = page(room, GroupUserListFragment.class);
        RecyclerView rv = users.findViewById(R.id.rvGroupUser);
        String vName = v.get("userName").getAsString();
        pump(() -> texts(rv, R.id.tvUserName).equals(Arrays.asList(vName, "进群者")));
        http(token(w), "/keyword/get", "keywordId", kid);
        // w joined only on the server, so pull-to-refresh is the only way w can reach the list.
        pullToRefresh(users.findViewById(R.id.swipeRefreshLayout));
        pump(() -> texts(rv, R.id.tvUserName).equals(Arrays.asList(vName, "进群者", w.get("userName").getAsString())));

        // Row 0 is the creator v, and clicking it records an OtherActivity intent that carries v's
        // userId.
        rv.getChildAt(0).performClick();
        Intent other = shadowOf(room).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(v.get("userId").getAsString(), other.getStringExtra("userId"));
    }

    // ---- 5 在词群里分享

    /** 一张纯色小图写到文件 */
    private static byte[] writePng(String path, int color) throws Exception {
        // Builds an 8x8 ARGB bitmap filled with a single colour. The quality value 100 has no
        // effect, because PNG compression is lossless.
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Parent directories are created so that both the camera output path and the cache path
        // can be written.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), png.toByteArray());
        // Returns the exact bytes written, so the test can compare them with what the server
        // stored.
        return png.toByteArray();
    }

    /** 分享列表的内容（含屏外的行） */
    private static List<String> contents(ListView lv) {
        List<String> out = new ArrayList<>();
        // Reads each adapter item as a MyShareBean, so rows that are off screen are included.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(((MyShareBean) lv.getAdapter().getItem(i)).getContent());
        return out;
    }


    /** 分享页：写内容并提交，等它关闭 */
    private static void submitShare(Activity from, String content, String expectType) {
        PicShareActivity share = next(from, PicShareActivity.class);
        // The type extra is "1" for the text share and "2" for both picture shares in this test.
        assertEquals(expectType, share.getIntent().getStringExtra("type"));
        type(share, R.id.content_edit, content);
        click(share, R.id.clean_tv);
        // The share screen finishing is taken as the sign that the post was sent.
        pump(share::isFinishing);
    }

    /** 从“我”页打开一项 */
    private static <T extends Activity> T fromMine(HomeActivity home, int item, Class<T> cls) {
        // The mine tab is opened first, because the item views belong to that tab.
        click(home, R.id.mine_rel);
        home.findViewById(item).performClick();
        return next(home, cls);
    }

    @Test
    public void textAndPictureSharesShowInRoomAndMyShares() throws Exception {
        // Storage is reported as mounted and a provider is registered under MediaStore.AUTHORITY,
        // so the camera and album code paths that touch storage and MediaStore can run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        JsonObject u = newUser("分享者"), owner = newUser("群主");
        String name = "篆刻" + uniq();
        String kid = createKeyword(owner, name);
        HomeActivity home = launchHome();
        login(home, u);
        ChatIndexActivity room = enterBySearch(home, name);
        click(room, R.id.btnGroupShare);
        assertTrue(shown(room.findViewById(R.id.add_share)));

        click(room, R.id.add_share);
        click(room, R.id.text_share);
        submitShare(room, "今天刻了一方印", "1");

        click(room, R.id.add_share);
        click(room, R.id.paizhao_share);
        Intent camera = shadowOf(room).getNextStartedActivity();
        // No camera runs here. A red PNG is written straight to the path of the Uri the app put in
        // EXTRA_OUTPUT, just as a camera would write its photo.
        byte[] photo = writePng(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.RED);
        room = recreated(room); // 相机在前台时词群界面被系统回收
        // The result goes to the recreated instance with null data, because the image is in the
        // file rather than in the Intent.
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
        submitShare(room, "拍的印章", "2");

        click(room, R.id.add_share);
        click(room, R.id.pic_share);
        Intent pick = shadowOf(room).getNextStartedActivity();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        byte[] album = writePng(picked.getPath(), Color.BLUE);
        // The album result carries the picked file's Uri as Intent data, unlike the camera result.
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        submitShare(room, "相册里的印章", "2");

        // 服务器上：三条分享，两张图片原样存下
        JsonObject list = http(token(u), "/keyword/share/list", "keywordId", kid).getAsJsonObject("shares");
        // Shares are listed newest first, so the album share, posted last, comes first.
        assertEquals(Arrays.asList("相册里的印章", "拍的印章", "今天刻了一方印"), names(list, "content"));
        List<String> pics = names(list, "picMiddleUrl");
        // The stored images are downloaded from their URLs and compared byte for byte. Index 0 is
        // the album image and index 1 the camera image, following the newest-first order.
        assertTrue(Arrays.equals(album, new URL(pics.get(0)).openStream().readAllBytes()));
        assertTrue(Arrays.equals(photo, new URL(pics.get(1)).openStream().readAllBytes()));

        View shares = page(room, GroupShareListFragment.class);
        ListView lv = shares.findViewById(R.id.my_share_list);
        pullToRefresh(shares.findViewById(R.id.swipeRefreshLayout));
        // After the refresh, the fragment's adapter must match the server's content order exactly.
        pump(() -> contents(lv).equals(names(list, "content")));
        // Child 1 is the camera share. Tapping its image opens the big-image screen with that
        // share's picMiddleUrl as remotepath.
        lv.getChildAt(1).findViewById(R.id.share_img).performClick();
        Intent big = shadowOf(room).getNextStartedActivity();
        assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(pics.get(1), big.getStringExtra("remotepath"));

        MyShareActivity mine = fromMine(home, R.id.fx_rel, MyShareActivity.class);
        ListView mlv = mine.findViewById(R.id.my_share_list);
        // The my-shares screen lists the same three shares in the same order.
        pump(() -> contents(mlv).equals(names(list, "content")));
    }

    // ---- 6 分享行：点赞、评论、展开

    /** 列表里内容为 content 的那一行（须在屏上）里某个视图的文字 */
    private static String rowText(ListView lv, String content, int id) {
        return ((TextView) row(lv, content).findViewById(id)).getText().toString();
    }

    /** 列表里内容为 content 的那一行（须在屏上） */
    private static View row(ListView lv, String content) {
        // Matches rows by their des_tv text, looking only at visible children, and throws if the
        // wanted row is not laid out.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            if (content.equals(((TextView) r.findViewById(R.id.des_tv)).getText().toString())) return r;
        }
        throw new AssertionError("no row " + content);
    }

    @Test
    public void shareRowsLikeCommentAndExpand() {
        JsonObject author = newUser("作者"), liker = newUser("点赞者");
        String name = "茶艺" + uniq();
        String kid = createKeyword(author, name);
        // lng is the sentence repeated 12 times, long enough to get an expand button, while shrt
        // is too short for one.
        String lng = "今天泡了一壶好茶。".repeat(12), shrt = "短的一条";
        http(token(author), "/keyword/share/create", "keywordId", kid, "content", lng);
        http(token(author), "/keyword/share/create", "keywordId", kid, "content", shrt);
        HomeActivity home = launchHome();
        login(home, liker);
        ChatIndexActivity room = enterBySearch(home, name);
        click(room, R.id.btnGroupShare);
        View shares = page(room, GroupShareListFragment.class);
        ListView lv = shares.findViewById(R.id.my_share_list);
        // row() sees only laid-out children, so the test waits until both rows are on screen.
        pump(() -> lv.getChildCount() == 2);

        // 点赞：一颗阳光从点赞者到作者；再点答 15；没有阳光答 13
        row(lv, lng).findViewById(R.id.share_zan).performClick();
        waitToast("赠送太阳成功");
        // The like moved one sun from liker to author: liker is now at 2 and author at 4.
        assertEquals(2, sun(liker));
        assertEquals(4, sun(author));
        row(lv, lng).findViewById(R.id.share_zan).performClick();
        waitToast("已点赞");
        // A second like on the same share leaves liker's balance unchanged.
        assertEquals(2, sun(liker));
        // Under liker's token, 2 sun are moved to author, which leaves liker with none, so the
        // next like takes the not-enough-sun path.
        http(token(liker), "/user/changeSunCount", "changedUserId", author.get("userId").getAsString(), "changeSunCount", "2", "type", "USER");
        row(lv, shrt).findViewById(R.id.share_zan).performClick();
        waitToast("阳光数量不够");

        // 展开长文
        assertTrue(shown(row(lv, lng).findViewById(R.id.zk_btn)));
        assertFalse(shown(row(lv, shrt).findViewById(R.id.zk_btn)));
        row(lv, lng).findViewById(R.id.zk_btn).performClick();
        // Expanding raises des_tv's line limit to 999.
        assertEquals(999, ((TextView) row(lv, lng).findViewById(R.id.des_tv)).getMaxLines());

        // 评论：打开评论框和评论列表，发一条，列表和条数随之更新
        row(lv, lng).findViewById(R.id.comment_img).performClick();
        // The comment input edit_lin belongs to the fragment, not to the row.
        assertTrue(shown(shares.findViewById(R.id.edit_lin)));
        pump(() -> "0条评论".equals(rowText(lv, lng, R.id.tvCommentNum)));
        ((TextView) shares.findViewById(R.id.comment_edit)).setText("好茶");
        shares.findViewById(R.id.btnSubmit).performClick();
        waitToast("评论成功");
        // The count is polled because the comment list reloads after the submit.
        pump(() -> "1条评论".equals(rowText(lv, lng, R.id.tvCommentNum)));
        ViewGroup comments = row(lv, lng).findViewById(R.id.comment_lin);
        assertEquals(Arrays.asList("好茶"), texts(comments, R.id.content));
        // A successful submit hides the input again.
        assertFalse(shown(shares.findViewById(R.id.edit_lin)));
        // 另一条（0 条评论）打开评论区后复用这一行，不带上一条的评论
        row(lv, shrt).findViewById(R.id.comment_img).performClick();
        pump(() -> "0条评论".equals(rowText(lv, shrt, R.id.tvCommentNum)));
        // Requests shrt's row while handing in lng's row as convertView. This forces reuse of a
        // row that currently shows a comment, and the rebuilt comment_lin must be empty.
        View reused = lv.getAdapter().getView(lv.getPositionForView(row(lv, shrt)), row(lv, lng), lv);
        assertEquals(0, ((ViewGroup) reused.findViewById(R.id.comment_lin)).getChildCount());
        // Index 1 is expected to be lng, the older of the author's two shares, and its id is read
        // from the server's shardId field.
        String shareId = http(token(author), "/owner/share").getAsJsonArray("values").get(1).getAsJsonObject().get("shardId").getAsString();
        assertEquals(Arrays.asList("好茶"), names(http(token(liker), "/keyword/share/discuss/list", "shareId", shareId), "content"));
    }

    // ---- 7 别人的主页

    @Test
    public void otherUsersProfileGiveSunReportTrackAndChat() {
        JsonObject viewer = newUser("访客"), target = newUser("新人" + uniq());
        String name = "折纸" + uniq();
        // target owns a single room and has no shares.
        createKeyword(target, name);
        HomeActivity home = launchHome();
        login(home, viewer);
        ChatIndexActivity room = enterBySearch(home, name);
        click(room, R.id.btnGroupUsers);
        RecyclerView rv = page(room, GroupUserListFragment.class).findViewById(R.id.rvGroupUser);
        // The room has two members, target and viewer, and row 0 is the creator target.
        pump(() -> rv.getChildCount() == 2);
        rv.getChildAt(0).performClick();
        // 只有一个词群、没有分享的用户也能打开；资料还没到时点轨迹不动，点送阳光照送
        OtherActivity other;
        // Opening the profile and both clicks run while holding server's monitor. The test relies
        // on this so the clicks happen before the profile data is shown.
        synchronized (server) {
            other = next(room, OtherActivity.class);
            click(other, R.id.guiji_rel);
            click(other, R.id.taiyang_text);
        }
        // The track click started nothing, because the profile had not loaded yet.
        assertNull(shadowOf(other).getNextStartedActivity());
        pump(() -> text(other, R.id.user_name).equals(target.get("userName").getAsString()));
        assertEquals(name, text(other, R.id.ci1));
        // With only one room and no shares, the second room slot and the share text stay empty.
        assertEquals("", text(other, R.id.ci2));
        assertEquals("", text(other, R.id.share_des));
        assertEquals("1个共同微词", text(other, R.id.publicKeywordCount));

        // 送阳光：一天一次，第二次答 16
        waitToast("赠送成功");
        // The earlier give-sun click took one sun from viewer and gave it to target.
        assertEquals(4, sun(target));
        assertEquals(2, sun(viewer));
        click(other, R.id.taiyang_text);
        waitToast("今天已赠送");
        // The second gift on the same day leaves target's balance unchanged.
        assertEquals(4, sun(target));

        click(other, R.id.submit_tv);
        ReportActivity report = next(other, ReportActivity.class);
        click(report, R.id.submit_tv);
        // Read with toast() at once instead of waiting, because the empty-content check is
        // expected to fire immediately.
        assertEquals("举报内容不能为空", toast());
        type(report, R.id.report_edit, "发广告");
        click(report, R.id.submit_tv);
        waitToast("举报成功");
        // A successful report closes the report screen.
        assertTrue(report.isFinishing());

        // Now that the profile has loaded, the track click opens target's room list.
        click(other, R.id.guiji_rel);
        MyGalteDexActivity track = next(other, MyGalteDexActivity.class);
        ViewGroup rows = track.findViewById(R.id.other_galtedex);
        assertEquals(Arrays.asList("#" + name + "#"), texts(rows, R.id.word_name));
        // The date uses pattern M月d日 in the CHINA locale for today, because the room was created
        // during this test.
        assertEquals(Arrays.asList(new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date())), texts(rows, R.id.date_tv));

        click(other, R.id.duihua_text);
        // The chat button first shows a confirmation panel, and queding confirms it.
        assertTrue(shown(other.findViewById(R.id.dialog_rel)));
        click(other, R.id.queding);
        SingleChatActivity chat = next(other, SingleChatActivity.class);
        // The single chat is addressed through the hxUserId extra, which carries target's
        // easemobUserName.
        assertEquals(target.get("easemobUserName").getAsString(), chat.getIntent().getStringExtra("hxUserId"));
        pump(() -> title(chat).equals(target.get("userName").getAsString()));
    }

    // ---- 8 我的词群

    @Test
    public void myKeywordsPublicToggleQuitAndCleanAll() {
        JsonObject u = newUser("收藏家");
        String k1 = "京剧" + uniq(), k2 = "昆曲" + uniq();
        String k1Id = createKeyword(u, k1);
        createKeyword(u, k2);
        HomeActivity home = launchHome();
        login(home, u);
        MyGalteDexActivity my = fromMine(home, R.id.my_wc_rel, MyGalteDexActivity.class);
        ListView lv = my.findViewById(R.id.my_wc_list);
        // Rooms are listed newest first, so k2 comes before k1.
        pump(() -> texts(lv, R.id.word_name).equals(Arrays.asList("#" + k2 + "#", "#" + k1 + "#")));
        String today = new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date());
        assertEquals(Arrays.asList(today, today), texts(lv, R.id.date_tv));
        assertEquals(Arrays.asList("公开", "公开"), texts(lv, R.id.is_gk));

        // 公开开关：发出该行当前状态，服务器取反
        lv.getChildAt(0).findViewById(R.id.is_gk).performClick();
        pump(() -> texts(lv, R.id.is_gk).equals(Arrays.asList("不公开", "公开")));
        // After one toggle, /owner/keyword reports openStatus 1 for k2 and 0 for k1, in the same
        // order as the list.
        assertEquals(Arrays.asList("1", "0"), names(http(token(u), "/owner/keyword"), "openStatus"));
        lv.getChildAt(0).findViewById(R.id.is_gk).performClick();
        // Clicking again brings the row back to public.
        pump(() -> texts(lv, R.id.is_gk).equals(Arrays.asList("公开", "公开")));

        // Child 1 is k1. Quitting removes it from the list and removes u from the room's members.
        lv.getChildAt(1).findViewById(R.id.btnExitGaltedex).performClick();
        waitToast("成功退出群组");
        pump(() -> lv.getChildCount() == 1);
        assertFalse(member(k1Id, u));

        click(my, R.id.clean_btn);
        waitToast("清除成功");
        pump(() -> lv.getChildCount() == 0);
        // Clean-all leaves u with no rooms on the server.
        assertEquals(0, http(token(u), "/owner/keyword").get("total").getAsInt());
    }

    // ---- 9 新评论

    @Test
    public void newCommentsFromMessagesTabAndPullToRefresh() {
        JsonObject u = newUser("博主"), c = newUser("评论者" + uniq());
        String kid = createKeyword(u, "陶艺" + uniq());
        // The create answer carries the new share's id in its shardId field.
        String shareId = http(token(u), "/keyword/share/create", "keywordId", kid, "content", "拉坯练习").get("shardId").getAsString();
        http(token(c), "/keyword/share/discuss/create", "shareId", shareId, "keywordId", kid, "content", "评论一");
        // This first home screen is used only to log u in.
        login(launchHome(), u);
        // 已登录的用户再次启动应用，消息页取回未读评论数
        HomeActivity home = launchHome();
        click(home, R.id.message_rel);
        TextView count = home.findViewById(R.id.tvNewCommentCount);
        // Polled because the unread count arrives asynchronously.
        pump(() -> shown(count) && "1".equals(count.getText().toString()));

        click(home, R.id.llNewComment);
        NewShareMessageActivity news = next(home, NewShareMessageActivity.class);
        RecyclerView rv = news.findViewById(R.id.rvNewShareMessage);
        pump(() -> texts(rv, R.id.tvContent).equals(Arrays.asList("评论一")));
        assertEquals(Arrays.asList("拉坯练习"), texts(rv, R.id.tvShareContent));
        assertEquals(Arrays.asList(c.get("userName").getAsString()), texts(rv, R.id.tvUserName));
        // Opening the new-comments screen marked the comment as read on the server, so the unread
        // count is back to 0.
        assertEquals(0, http(token(u), "/owner/share/discuss/user/unread/count").get("count").getAsInt());

        http(token(c), "/keyword/share/discuss/create", "shareId", shareId, "keywordId", kid, "content", "评论二");
        pullToRefresh(news.findViewById(R.id.swipeRefreshLayout));
        // After the refresh, the second comment is listed above the first.
        pump(() -> texts(rv, R.id.tvContent).equals(Arrays.asList("评论二", "评论一")));
    }
}
