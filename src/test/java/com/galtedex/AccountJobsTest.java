/*
 * End-to-end checks of account flows that launch the real app under Robolectric and talk to a stub
 * server, using AppTestBase helpers to launch, click, type and wait. Each test mixes UI steps with
 * direct HTTP calls: newUser, detail and loginError create and inspect accounts on the server,
 * while assertions read the app's saved state through SPUtil and HXUserUtil. An activity opened by
 * another is taken from the shadow's started-intent queue and started by hand, and any result it
 * sets is passed back with receiveResult. tap clears the toast record before clicking so it waits
 * for the toast that click produces, and new numbers from phone keep each test's accounts apart.
 */
package com.galtedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.galtedex.activity.BackFeedActivity;
import com.galtedex.activity.ChangeInfoActivity;
import com.galtedex.activity.ChangePhoneAct;
import com.galtedex.activity.ChangePhoneActivity;
import com.galtedex.activity.ChangePhoneOk;
import com.galtedex.activity.ChangePswActivity;
import com.galtedex.activity.CityActivity;
import com.galtedex.activity.CountryActivity;
import com.galtedex.activity.CropperActivity;
import com.galtedex.activity.FoundPswActiity;
import com.galtedex.activity.HomeActivity;
import com.galtedex.activity.LoginActivity;
import com.galtedex.activity.NewMessageActivity;
import com.galtedex.activity.PersonInfoActivity;
import com.galtedex.activity.ProvinceActivity;
import com.galtedex.activity.RegisterActivity;
import com.galtedex.activity.RegisterOKActivity;
import com.galtedex.activity.SetPswActivity;
import com.galtedex.activity.SettingActivity;
import com.galtedex.activity.XYActivity;
import com.galtedex.fragment.MineFragment;
import com.galtedex.utils.HXUserUtil;
import com.galtedex.utils.SPUtil;
import com.galtedex.utils.UserUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

/**
 * 账号与个人资料的各项操作：游客启动、注册、登录、找回密码、个人资料、我的、设置、反馈与用户协议，
 * 都从应用启动开始，连着桩服务器。
 */
public class AccountJobsTest extends AppTestBase {
    /**
     * Password for every account made by newUser; UI logins type it as well.
     */
    private static final String PWD = "abc123";
    /**
     * Added to the clock value in phone so two calls in the same microsecond still give different
     * numbers.
     */
    private static int seq;

    // 1 游客启动

    @Test
    public void guestStartStoresAnonymousUserThenImLoginAndGuestLayout() throws Exception {
        HomeActivity home = launchHome();
        SPUtil sp = SPUtil.getInstance();
        String id = sp.getString("anonymous_login_user_id", "");
        // Right after launch the anonymous user is also the current user.
        assertEquals(id, sp.getString("now_use_user_id", ""));
        assertTrue(detail(id).get("userName").getAsString().startsWith("游客"));
        // The saved guest token is accepted by an authenticated endpoint, so error is 0.
        assertEquals(0, http(sp.getString("user_token", ""), "/owner/sun").get("error").getAsInt());
        // 随后IM匿名登录，成功后才加载热门词群
        String hx = sp.getString("anonymous_login_hx_username", "");
        // HXUserUtil sets the id only in its success callback, so this waits for the anonymous IM
        // login to succeed.
        pump(() -> hx.equals(HXUserUtil.getHXId()));
        AdapterView<?> grid = home.findViewById(R.id.body_grid);
        pump(() -> grid.getAdapter().getCount() > 0);
        assertFalse(UserUtil.isLogin());
        // Guest layout: register and login buttons and ys_tv shown, logged-in panel and world_my
        // hidden.
        assertTrue(shown(home.findViewById(R.id.btnRegister)) && shown(home.findViewById(R.id.btnLogin)));
        assertFalse(shown(home.findViewById(R.id.login_lin)));
        assertTrue(shown(home.findViewById(R.id.ys_tv)));
        assertFalse(shown(home.findViewById(R.id.world_my)));
    }

    // 2 注册

    @Test
    public void registerUploadsHeadImageFirstThenLogsIn() throws Exception {
        HomeActivity home = launchHome();
        click(home, R.id.btnRegister);
        RegisterActivity reg = next(home, RegisterActivity.class);
        // Checks run in order: empty number, then a ten-digit number, then a number the server
        // already knows.
        tap(reg, R.id.register_btn, "手机号码不可为空");
        type(reg, R.id.etPhoneNum, "1390000000");
        tap(reg, R.id.register_btn, "请输入正确的手机号码");
        type(reg, R.id.etPhoneNum, "13900000001");
        tap(reg, R.id.register_btn, "手机已经注册");
        noLoading();
        // A new number, so the code request succeeds.
        String phone = phone();
        type(reg, R.id.etPhoneNum, phone);
        tap(reg, R.id.register_btn, "验证码发送成功");
        noLoading();
        RegisterOKActivity ok = next(reg, RegisterOKActivity.class);

        // Code, password and nickname are each required before the next one is checked.
        tap(ok, R.id.btnRegisterDone, "手机验证码不可为空！");
        type(ok, R.id.etCheckNum, "0");
        tap(ok, R.id.btnRegisterDone, "密码不可为空！");
        type(ok, R.id.etPassword, PWD);
        tap(ok, R.id.btnRegisterDone, "昵称不可为空！");
        noLoading();
        type(ok, R.id.etNickName, "新人");
        // 验证码错误：没选头像时先上传默认头像，注册被拒
        tap(ok, R.id.btnRegisterDone, "注册失败");
        noLoading();
        // The bytes served at register_pic_url equal the bundled default head image, so the upload
        // happened even though registration was refused.
        byte[] defaultHead = read(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.defaut_file));
        assertArrayEquals(defaultHead, bytes(SPUtil.getInstance().getString("register_pic_url", "")));

        // 从图库选图 → 裁剪
        File picked = picture(new File(Environment.getExternalStorageDirectory(), "gallery.jpg"), Color.BLUE);
        // With storage unmounted the camera option only shows a toast, as the profile test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 拍照：相机在前台时本界面被系统回收重建，照片照样交给裁剪
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(ok, R.id.head_img);
        click(ok, R.id.paizhao_share);
        Intent cam = shadowOf(ok).getNextStartedActivity();
        // Writes a red JPEG at the camera intent's EXTRA_OUTPUT path, then rebuilds the activity
        // before the result arrives.
        picture(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
        ok = recreated(ok);
        // Data is null because the photo sits in the output file, yet the rebuilt activity still
        // hands it on to cropping.
        shadowOf(ok).receiveResult(cam, Activity.RESULT_OK, null);
        crop(ok);
        // The gallery pick that follows replaces the camera crop, so the blue crop is the head
        // expected below.
        click(ok, R.id.head_img);
        click(ok, R.id.pic_share);
        Intent pick = shadowOf(ok).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(ok).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File cropped = crop(ok);

        // The real code for this number; the earlier "0" was wrong.
        type(ok, R.id.etCheckNum, smsCode(phone));
        tap(ok, R.id.btnRegisterDone, "注册成功");
        pump(ok::isFinishing);
        noLoading();
        SPUtil sp = SPUtil.getInstance();
        JsonObject user = detail(sp.getString("login_user_id", ""));
        assertEquals("新人", user.get("userName").getAsString());
        String head = user.get("headImage").getAsString();
        // The server's head image matches the gallery crop byte for byte, not the camera one.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), bytes(head));
        // 随后的自动登录存下资料并登录IM
        assertEquals(head, sp.getString("headImage", ""));
        // The automatic login after registration signs into IM with the registered account.
        assertEquals(sp.getString("login_hx_username", ""), HXUserUtil.getHXId());
        // 首页随即换成登录后的样子
        pump(() -> shown(home.findViewById(R.id.world_my)));
        assertFalse(shown(home.findViewById(R.id.ys_tv)));
    }

    // 3 登录

    @Test
    public void loginStoresProfileAndSwitchesHomeToLoggedIn() throws Exception {
        String phone = phone();
        JsonObject u = newUser(phone, "阿杰", "");
        String token = u.get("token").getAsString();
        // Profile fields are set on the server first, so the app must fetch them at login.
        http(token, "/owner/info/update", "type", "SEX", "sex", "1");
        http(token, "/owner/info/update", "type", "AGE", "age", "28");
        http(token, "/owner/info/update", "type", "INTRO", "intro", "爱跑步");
        http(token, "/owner/info/update", "type", "ADDRESS", "address", "中国 北京市 东城区");

        HomeActivity home = launchHome();
        click(home, R.id.btnLogin);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.etPhoneNum, phone);
        // Registered number, wrong password.
        type(login, R.id.etPassword, "wrong");
        tap(login, R.id.btnLogin, "密码错误");
        // A new, unregistered number with the right password.
        type(login, R.id.etPhoneNum, phone());
        type(login, R.id.etPassword, PWD);
        tap(login, R.id.btnLogin, "手机号未注册");
        noLoading();
        assertFalse(UserUtil.isLogin());

        // The password field still holds PWD from the previous attempt.
        type(login, R.id.etPhoneNum, phone);
        tap(login, R.id.btnLogin, "登录成功");
        assertTrue(login.isFinishing());
        SPUtil sp = SPUtil.getInstance();
        String id = u.get("userId").getAsString();
        // Both user id keys point at the account, and the token and profile fields are stored
        // beside them.
        assertEquals(id, sp.getString("login_user_id", ""));
        assertEquals(id, sp.getString("now_use_user_id", ""));
        assertEquals(token, sp.getString("user_token", ""));
        assertEquals("阿杰", sp.getString("login_username", ""));
        assertEquals("中国 北京市 东城区", sp.getString("location", ""));
        assertEquals(1, sp.getInt("sex", 0));
        assertEquals(28, sp.getInt("age", 0));
        assertEquals("爱跑步", sp.getString("intro", ""));
        assertEquals(sp.getString("login_hx_username", ""), HXUserUtil.getHXId());
        assertTrue(shown(home.findViewById(R.id.login_lin)));
        assertFalse(shown(home.findViewById(R.id.login_no_lin)));
        assertTrue(shown(home.findViewById(R.id.world_my)));
        assertFalse(shown(home.findViewById(R.id.ys_tv)));
    }

    // 4 找回密码

    @Test
    public void forgotPasswordSetsNewPassword() throws Exception {
        String phone = phone();
        newUser(phone, "阿忘", "");
        HomeActivity home = launchHome();
        click(home, R.id.btnLogin);
        LoginActivity login = next(home, LoginActivity.class);
        click(login, R.id.tvFoundPsw);
        FoundPswActiity found = next(login, FoundPswActiity.class);
        type(found, R.id.etPhoneNum, phone);
        tap(found, R.id.register_btn, "验证码发送成功");
        // FoundPswActiity starts SetPswActivity for a result; the test starts it from that intent.
        Intent req = shadowOf(found).getNextStartedActivity();
        SetPswActivity set = start(SetPswActivity.class, req);

        type(set, R.id.yz_text, "0");
        type(set, R.id.new_psw, "newpass");
        // The mismatch is caught before the wrong code "0" is sent.
        type(set, R.id.queren_psw, "newpas");
        tap(set, R.id.setpsw_btn, "确认密码与新密码不一致");
        type(set, R.id.queren_psw, "newpass");
        // Once the passwords match, the wrong code is refused.
        tap(set, R.id.setpsw_btn, "参数错误");
        type(set, R.id.yz_text, smsCode(phone));
        tap(set, R.id.setpsw_btn, "修改成功");
        // Result code 111, passed back to FoundPswActiity, makes it finish.
        assertEquals(111, shadowOf(set).getResultCode());
        shadowOf(found).receiveResult(req, 111, shadowOf(set).getResultIntent());
        assertTrue(found.isFinishing());

        type(login, R.id.etPhoneNum, phone);
        type(login, R.id.etPassword, PWD);
        // The old password is now refused.
        tap(login, R.id.btnLogin, "密码错误");
        type(login, R.id.etPassword, "newpass");
        tap(login, R.id.btnLogin, "登录成功");
    }

    // 5 个人资料

    @Test
    public void personInfoChangesShowOnReturnOnMineTabAndOnServer() throws Exception {
        String phone = phone();
        String id = newUser(phone, "阿资", "").get("userId").getAsString();
        HomeActivity home = launchHome();
        login(home, phone, PWD);
        click(home, R.id.mine_rel);
        mine(home).findViewById(R.id.info_rel).performClick();
        PersonInfoActivity pi = next(home, PersonInfoActivity.class);

        // Each change call first submits an empty value, which is refused, then the real one.
        change(pi, R.id.username_rel, R.id.edit_text, "阿资改");
        change(pi, R.id.age_rel, R.id.age_text, "31");
        change(pi, R.id.des_lin, R.id.edit_text_des, "爱登山");
        click(pi, R.id.sex_lin);
        ChangeInfoActivity sex = next(pi, ChangeInfoActivity.class);
        // Choosing male stores sex 1, checked on the server below.
        tap(sex, R.id.sex_nan, "修改成功");
        assertTrue(sex.isFinishing());
        // Province index 2 has no city list, so the address stops at the province; index 1 with
        // city 1 gives a three-part address.
        pickAddress(pi, 2, -1, "中国 澳门"); // 没有城市的省份
        pickAddress(pi, 1, 1, "中国 广东省 深圳市");

        // 拍照 → 裁剪 → 上传
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(pi, R.id.img_rel);
        tap(pi, R.id.paizhao_share, "未检测到SD卡");
        assertNull(shadowOf(pi).getNextStartedActivity());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(pi, R.id.img_rel);
        click(pi, R.id.paizhao_share);
        Intent cam = shadowOf(pi).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(out.getPath()), Color.RED);
        pi = recreated(pi); // 相机在前台时本界面被系统回收
        shadowOf(pi).receiveResult(cam, Activity.RESULT_OK, null);
        File cropped = crop(pi);
        // headImage holds an http URL once the cropped photo has been uploaded.
        pump(() -> SPUtil.getInstance().getString("headImage", "").startsWith("http"));
        noLoading();
        String head = SPUtil.getInstance().getString("headImage", "");
        // 图库给回的地址在媒体库里查不到
        click(pi, R.id.img_rel);
        click(pi, R.id.pic_share);
        Intent pick = shadowOf(pi).getNextStartedActivity();
        // A content URI with no matching media row gives a toast and no cropper.
        shadowOf(pi).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals("图片没找到", toast());
        assertNull(shadowOf(pi).getNextStartedActivity());

        JsonObject user = detail(id);
        assertEquals("阿资改", user.get("userName").getAsString());
        assertEquals(1, user.get("sex").getAsInt());
        assertEquals(31, user.get("age").getAsInt());
        assertEquals("爱登山", user.get("intro").getAsString());
        assertEquals("中国 广东省 深圳市", user.get("registerLocation").getAsString());
        assertEquals(head, user.get("headImage").getAsString());
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), bytes(head));

        // onResume refreshes the page from saved values.
        reshow(pi);
        View page = pi.getWindow().getDecorView();
        assertEquals("阿资改", text(page, R.id.user_name));
        assertEquals("男", text(page, R.id.user_xb));
        assertEquals("31岁", text(page, R.id.user_age));
        assertEquals("爱登山", text(page, R.id.user_des));
        assertEquals("中国 广东省 深圳市", text(page, R.id.user_add));
        // The new head image ends up in Fresco's memory cache, so it was loaded for display.
        pump(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(head)));

        // The mine tab refreshes when the home page resumes; its age field has no 岁 suffix.
        reshow(home);
        View mine = mine(home);
        assertEquals("阿资改", text(mine, R.id.user_name));
        assertEquals("31", text(mine, R.id.user_age));
        assertEquals("爱登山", text(mine, R.id.user_intro));
        assertEquals("中国 广东省 深圳市", text(mine, R.id.user_location));
        // Sex 1 shows wc_mine_m; the next test sets no sex and expects wc_mine_w.
        assertEquals(R.drawable.wc_mine_m, shadowOf(mine.findViewById(R.id.sex_img).getBackground()).getCreatedFromResId());
    }

    // 6 我的

    @Test
    public void mineTabShowsProfileHeadImageAndSun() throws Exception {
        String phone = phone();
        // The picture is stored on the server first, and its URL becomes the head image given at
        // registration.
        File pic = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg"), Color.GREEN);
        String head = server.savePicture(Files.readAllBytes(pic.toPath()));
        String token = newUser(phone, "阿明", head).get("token").getAsString();
        http(token, "/owner/info/update", "type", "INTRO", "intro", "爱看书");
        http(token, "/owner/info/update", "type", "ADDRESS", "address", "日本 东京都");
        http(token, "/owner/info/update", "type", "AGE", "age", "26");
        http(token, "/owner/sun/checkin"); // 3 → 4

        HomeActivity home = launchHome();
        login(home, phone, PWD);
        click(home, R.id.mine_rel);
        View mine = mine(home);
        // The sun count arrives later than the rest, hence the wait.
        pump(() -> "4颗".equals(text(mine, R.id.sun_tv)));
        assertEquals("阿明", text(mine, R.id.user_name));
        assertEquals("爱看书", text(mine, R.id.user_intro));
        assertEquals("日本 东京都", text(mine, R.id.user_location));
        assertEquals("26", text(mine, R.id.user_age));
        assertEquals(R.drawable.wc_mine_w, shadowOf(mine.findViewById(R.id.sex_img).getBackground()).getCreatedFromResId());
        pump(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(head)));
    }

    // 7 设置

    @Test
    public void newMessageSwitchesFollowTheirRules() {
        // Runs as a guest; no login needed.
        SettingActivity set = settings(launchHome());
        click(set, R.id.message_rel);
        NewMessageActivity nm = next(set, NewMessageActivity.class);
        // switches reads prefs with default true, so untouched keys start all on.
        switches(nm, true, true, true);
        // Turning remind off leaves sound and shake on; turning it back on switches both off.
        click(nm, R.id.remind_img);
        switches(nm, false, true, true);
        click(nm, R.id.remind_img);
        switches(nm, true, false, false);
        click(nm, R.id.shake_img); // 声音仍关：提醒不变
        switches(nm, true, false, true);
        click(nm, R.id.sound_img); // 两者都开：提醒关
        switches(nm, false, true, true);
        click(nm, R.id.shake_img); // 声音仍开：提醒不变
        switches(nm, false, true, false);
        click(nm, R.id.sound_img); // 两者都关：提醒开
        switches(nm, true, false, false);
        // Reopening the page shows the saved state.
        click(set, R.id.message_rel);
        switches(next(set, NewMessageActivity.class), true, false, false);
    }

    @Test
    public void changePasswordRefusesWrongOldPassword() throws Exception {
        String phone = phone();
        newUser(phone, "阿密", "");
        HomeActivity home = launchHome();
        login(home, phone, PWD);
        SettingActivity set = settings(home);
        click(set, R.id.psw_rel);
        ChangePswActivity cp = next(set, ChangePswActivity.class);
        type(cp, R.id.yuan_psw, "wrong");
        type(cp, R.id.new_psw, "np2222");
        type(cp, R.id.queren_psw, "np2223");
        // The mismatch is refused before the old password is checked.
        tap(cp, R.id.submit_tv, "新密码和确认密码不一致");
        type(cp, R.id.queren_psw, "np2222");
        // No toast is awaited for the wrong old password, so settle gives the request time before
        // the checks.
        click(cp, R.id.submit_tv);
        settle();
        assertFalse(cp.isFinishing());
        // The new password still gets code 9, the same code the old password gets once the change
        // succeeds, so nothing changed yet.
        assertEquals(9, loginError(phone, "np2222"));
        type(cp, R.id.yuan_psw, PWD);
        tap(cp, R.id.submit_tv, "修改成功");
        assertTrue(cp.isFinishing());
        assertEquals(9, loginError(phone, PWD));
        assertEquals(0, loginError(phone, "np2222"));
    }

    @Test
    public void changePhoneThenNewPhoneLogsIn() throws Exception {
        String phone = phone(), newPhone = phone();
        newUser(phone, "阿号", "");
        HomeActivity home = launchHome();
        login(home, phone, PWD);
        SettingActivity set = settings(home);
        click(set, R.id.phone_rel);
        ChangePhoneActivity cpa = next(set, ChangePhoneActivity.class);
        assertEquals("您的手机号：" + phone, text(cpa.getWindow().getDecorView(), R.id.phone_num));
        click(cpa, R.id.login_btn);
        ChangePhoneAct act = next(cpa, ChangePhoneAct.class);
        type(act, R.id.etPhoneNum, newPhone);
        tap(act, R.id.register_btn, "验证码发送成功");
        ChangePhoneOk ok = next(act, ChangePhoneOk.class);
        // Until the code is confirmed, the page still shows the old number.
        reshow(cpa); // 新号码还没验证，仍是原号码
        assertEquals("您的手机号：" + phone, text(cpa.getWindow().getDecorView(), R.id.phone_num));
        tap(ok, R.id.btnRegisterDone, "验证码不能为空");
        type(ok, R.id.yzm_num, smsCode(newPhone));
        tap(ok, R.id.btnRegisterDone, "修改成功");
        assertTrue(ok.isFinishing());
        reshow(cpa);
        assertEquals("您的手机号：" + newPhone, text(cpa.getWindow().getDecorView(), R.id.phone_num));
        assertEquals(0, loginError(newPhone, PWD));
        // The old number now gets code 3 from login, unlike the code 9 for a wrong password
        // elsewhere.
        assertEquals(3, loginError(phone, PWD));
    }

    @Test
    public void logoutReturnsToGuestSessionOnFirstPage() throws Exception {
        String phone = phone();
        newUser(phone, "阿退", "");
        HomeActivity home = launchHome();
        SPUtil sp = SPUtil.getInstance();
        // Guest values are captured before the account login replaces the token.
        String guestId = sp.getString("anonymous_login_user_id", ""), guestToken = sp.getString("user_token", "");
        login(home, phone, PWD);
        assertNotEquals(guestToken, sp.getString("user_token", ""));
        SettingActivity set = settings(home);
        ViewPager pager = home.findViewById(R.id.home_viewpager);
        // Opening settings leaves the pager on item 2; after logout it is back on item 0.
        assertEquals(2, pager.getCurrentItem());

        tap(set, R.id.btnExitLogin, "您已退出登录");
        assertTrue(set.isFinishing());
        noLoading();
        assertFalse(UserUtil.isLogin());
        assertEquals(guestId, sp.getString("now_use_user_id", ""));
        assertEquals(guestToken, sp.getString("user_token", ""));
        // Logout brings back the guest id and token and signs IM in with the anonymous account.
        assertEquals(sp.getString("anonymous_login_hx_username", ""), HXUserUtil.getHXId());
        reshow(home);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shown(home.findViewById(R.id.btnLogin)));
        assertFalse(shown(home.findViewById(R.id.login_lin)));

        // 退出后的游客登录失败：旧账号的 token、用户 id 和资料也不留用
        login(home, phone, PWD);
        // An empty device_id makes the guest login after logout fail; token and user id are then
        // emptied instead of keeping the logged-in account's values.
        sp.putString("device_id", "");
        tap(settings(home), R.id.btnExitLogin, "缺少设备号");
        assertEquals("", sp.getString("user_token", ""));
        assertEquals("", sp.getString("now_use_user_id", ""));
    }

    // 8 反馈与用户协议

    @Test
    @SuppressWarnings("unchecked")
    public void feedbackReachesServer() throws Exception {
        String phone = phone();
        String id = newUser(phone, "阿馈", "").get("userId").getAsString();
        HomeActivity home = launchHome();
        login(home, phone, PWD);
        click(home, R.id.mine_rel);
        mine(home).findViewById(R.id.backfeed_rel).performClick();
        BackFeedActivity fb = next(home, BackFeedActivity.class);
        // Whitespace-only content is refused.
        type(fb, R.id.backfeed_edit, "   ");
        tap(fb, R.id.submit_tv, "反馈内容不能为空");
        // The phone suffix keeps this content apart from other feedback on the same server.
        String content = "希望加夜间模式" + phone;
        type(fb, R.id.backfeed_edit, content);
        tap(fb, R.id.submit_tv, "反馈成功");
        assertTrue(fb.isFinishing());
        // 服务器没有查看反馈的接口，直接读它存下的数据
        Field f = StubServer.class.getDeclaredField("feedbacks");
        // Reads the private feedbacks list; each row is user id, user name, content.
        f.setAccessible(true);
        List<String[]> all = (List<String[]>) f.get(server);
        // The scan runs while holding the server object's monitor.
        synchronized (server) {
            assertTrue(all.stream().anyMatch(r -> r[0].equals(id) && r[1].equals("阿馈") && r[2].equals(content)));
        }
    }

    @Test
    public void agreementOpensFromFoundTabAndRegister() {
        HomeActivity home = launchHome();
        // The agreement is reached from the ys_tv link and from the register page's xy_text link;
        // both must show R.string.xy_text.
        click(home, R.id.ys_tv);
        agreement(next(home, XYActivity.class));
        click(home, R.id.btnRegister);
        RegisterActivity reg = next(home, RegisterActivity.class);
        click(reg, R.id.xy_text);
        agreement(next(reg, XYActivity.class));
    }

    // 辅助


    /** 不重复的11位手机号 */
    private static String phone() {
        // Example: a remainder of 42 gives "15" + "000000042" = "15000000042"; the modulo keeps
        // the suffix under ten digits.
        return "15" + String.format("%09d", (System.nanoTime() / 1000 + seq++) % 1_000_000_000L);
    }

    /** 经服务器注册一个新用户（密码 PWD） */
    private static JsonObject newUser(String phone, String name, String headImage) throws IOException {
        // Requests a REGISTER code first so the server holds one for smsCode to return.
        http(null, "/common/mobile/send", "phoneNo", phone, "checkType", "REGISTER");
        JsonObject u = http(null, "/user/register", "mobile", phone, "mobileCode", smsCode(phone),
                "checkType", "REGISTER", "userName", name, "password", PWD, "headImage", headImage);
        // Any registration error fails the test here; callers use the returned userId and token.
        assertEquals(0, u.get("error").getAsInt());
        return u;
    }

    private static JsonObject detail(String userId) throws IOException {
        // Profile lookup that needs no token.
        return http(null, "/user/detail", "checkedUserId", userId);
    }

    private static int loginError(String phone, String password) throws IOException {
        // Error code of a login attempt; the tests expect 0 for a correct one.
        return http(null, "/user/login", "mobile", phone, "password", password).get("error").getAsInt();
    }

    private static byte[] bytes(String url) throws IOException {
        // Downloads everything at the URL.
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** 磁盘上的一张小 JPEG */
    private static File picture(File f, int color) throws IOException {
        // Creates missing parent folders; the image is a 120x80 solid colour at JPEG quality 90,
        // and the same File is returned.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** 走完 CropperActivity：点确定，把它的结果交回起动它的界面，返回裁好的文件 */
    private static File crop(Activity from) {
        // The next started activity must be CropperActivity; its result intent carries the cropped
        // file under "path".
        Intent req = shadowOf(from).getNextStartedActivity();
        assertEquals(CropperActivity.class.getName(), req.getComponent().getClassName());
        CropperActivity cropper = start(CropperActivity.class, req);
        click(cropper, R.id.btnCropOk);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        shadowOf(from).receiveResult(req, Activity.RESULT_OK, result);
        return new File(result.getStringExtra("path"));
    }

    /** 个人资料的一行 → ChangeInfoActivity：空值被拒，填值提交 */
    private static void change(Activity pi, int row, int field, String value) {
        click(pi, row);
        ChangeInfoActivity c = next(pi, ChangeInfoActivity.class);
        tap(c, R.id.submit_tv, "输入不能为空");
        type(c, field, value);
        tap(c, R.id.submit_tv, "修改成功");
        assertTrue(c.isFinishing());
    }

    /** 地址：国家(第一个) → 省 → 市（city < 0 时省份没有城市），结果一路交回 CountryActivity */
    private static void pickAddress(Activity pi, int province, int city, String address) {
        click(pi, R.id.add_rel);
        CountryActivity country = next(pi, CountryActivity.class);
        // The first country is always taken; the chosen province then opens the city list only
        // when city is not negative.
        item(country, R.id.my_country_list, 0);
        Intent p = shadowOf(country).getNextStartedActivity();
        ProvinceActivity prov = start(ProvinceActivity.class, p);
        item(prov, R.id.my_province_list, province);
        if (city >= 0) {
            Intent c = shadowOf(prov).getNextStartedActivity();
            CityActivity ca = start(CityActivity.class, c);
            item(ca, R.id.my_city_list, city);
            // The city result goes back to ProvinceActivity, which then finishes with the full
            // address.
            shadowOf(prov).receiveResult(c, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
        }
        assertTrue(prov.isFinishing());
        // Cleared before the final hand-back so waitToast cannot match a 修改成功 left by an earlier
        // step.
        ShadowToast.reset();
        shadowOf(country).receiveResult(p, shadowOf(prov).getResultCode(), shadowOf(prov).getResultIntent());
        waitToast("修改成功");
        assertTrue(country.isFinishing());
        // The saved location shows the address was stored locally too.
        assertEquals(address, SPUtil.getInstance().getString("location", ""));
    }

    private static void item(Activity a, int listId, int position) {
        AdapterView<?> list = a.findViewById(listId);
        // No view is given, and the position doubles as the row id.
        list.performItemClick(null, position, position);
    }

    /** 首页的登录按钮 → LoginActivity → 登录成功，回到首页 */
    private static void login(HomeActivity home, String phone, String password) {
        click(home, R.id.btnLogin);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.etPhoneNum, phone);
        type(login, R.id.etPassword, password);
        tap(login, R.id.btnLogin, "登录成功");
        // The home page's onResume picks up the new login.
        reshow(home);
    }

    private static SettingActivity settings(HomeActivity home) {
        click(home, R.id.mine_rel);
        // Settings is reached through the mine tab.
        mine(home).findViewById(R.id.setting_rel).performClick();
        return next(home, SettingActivity.class);
    }

    private static View mine(HomeActivity home) {
        // Fails with AssertionError when no MineFragment is attached.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.getView();
        }
        throw new AssertionError("no mine tab");
    }

    private static void switches(Activity nm, boolean remind, boolean sound, boolean shake) {
        String[] keys = {"remind", "sound", "shake"};
        int[] ids = {R.id.remind_img, R.id.sound_img, R.id.shake_img};
        boolean[] want = {remind, sound, shake};
        for (int i = 0; i < 3; i++) {
            // An unset key counts as on; on shows wc_message_btn, off wc_message_btn_n.
            assertEquals(keys[i], want[i], SPUtil.getInstance().getBoolean(keys[i], true));
            assertEquals(keys[i], want[i] ? R.drawable.wc_message_btn : R.drawable.wc_message_btn_n,
                    shadowOf(nm.findViewById(ids[i]).getBackground()).getCreatedFromResId());
        }
    }

    private static void agreement(XYActivity xy) {
        assertTrue(hasText(xy.getWindow().getDecorView(), xy.getString(R.string.xy_text)));
    }

    private static boolean hasText(View v, String text) {
        // A matching TextView counts only if shown; otherwise the search goes on through children
        // depth-first.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return shown(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 点一下，等到这条提示 */
    private static void tap(Activity a, int id, String toast) {
        // Cleared first so a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        click(a, id);
        waitToast(toast);
    }

    /** 没有留下打开的加载框 */
    private static void noLoading() {
        // Checks every dialog shown so far, not only the latest.
        pump(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** 没有可等的结果时，给请求留出往返的时间 */
    private static void settle() {
        // Waits one second of wall-clock time.
        long until = System.currentTimeMillis() + 1000;
        pump(() -> System.currentTimeMillis() > until);
    }

    /** 从别的界面回来：onPause 再 onResume */
    private static void reshow(Activity a) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnResume(a);
        // Idling the main looper runs work posted during onResume before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
