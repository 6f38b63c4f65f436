/*
 * Hosts the main screen: a three-page ViewPager of found, message and mine fragments with a bottom
 * tab bar, plus a login/register bar whose visibility follows UserUtil.isLogin. initData builds
 * the pages and then logs in through HXUserUtil. A logged-in account goes through hxLogin;
 * otherwise an anonymous account is created if needed and used via hxAnonymousLogin, and each
 * success refreshes fragment data. When started with the "conflict" extra, the user is logged out
 * first and the same login path runs afterwards. UpdateHomePagePosEvent posts set a pending page
 * that onResume applies.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.adapter.MyFragmentAdapter;
import com.galtedex.bean.event.UpdateHomePagePosEvent;
import com.galtedex.fragment.FoundFragment;
import com.galtedex.fragment.MineFragment;
import com.galtedex.fragment.NewMessageFragment;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.utils.HXUserUtil;
import com.galtedex.utils.LogUtil;
import com.galtedex.utils.ToastAlone;
import com.galtedex.utils.UserUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomeActivity extends GaltedexBaseActivity implements View.OnClickListener {
    private static final String TAG = "* HomeActivity * ";
    private TextView faxian_text;
    private TextView wo_text;
    private TextView xiaoxi_text;

    private ImageView home_find_img;
    private ImageView home_message_img;
    private ImageView home_mine_img;

    private RelativeLayout found_rel;
    private RelativeLayout message_rel;
    private RelativeLayout mine_rel;
    /**
     * hxLogin, hxAnonymousLogin and onEvent call into these fragments, so they rely on initData
     * having created them before any login callback or event arrives.
     */
    public FoundFragment mFoundFragment;
    public NewMessageFragment mMessageFragment;
    private MineFragment mMineFragment;
    private ArrayList<Fragment> fragmentsList;
    private ViewPager home_viewpager;

    private Button btnRegister;
    private Button btnLogin;

    private LinearLayout login_no_lin;
    private LinearLayout login_lin;

    /**
     * -1 means no pending page; any other value is a page index (0 found, 1 message, 2 mine) that
     * is applied and cleared on the next onResume.
     */
    private int shouldShowPos = -1; //EventBus 决定显示哪一页
    /**
     * Read from the "conflict" intent extra in loadIntentData; when true, initData logs the user
     * out before logging in again.
     */
    private boolean conflict = false;

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_activity_home;
    }

    @Override
    protected void loadIntentData() {
        conflict = getIntent().getBooleanExtra("conflict", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.found_rel:
                // Passing false switches pages without the slide animation; the tab highlight is
                // set here by hand to match the same page index.
                home_viewpager.setCurrentItem(0, false);
                changeColor(0);

                break;
            case R.id.message_rel:
                home_viewpager.setCurrentItem(1, false);
                changeColor(1);

                break;
            case R.id.mine_rel:
                home_viewpager.setCurrentItem(2, false);
                changeColor(2);

                break;
            default:
                break;
        }
    }

    /*
     * 改变界面颜色
     */
    private void changeColor(int position) {
        // Each case lights one tab with the "_t" icon and color_blue text and resets the other two
        // to the "_f" icon and color_6c. The index follows the pager order, so 1 highlights
        // messages; any other index changes nothing.
        switch (position) {
            case 0:
                home_find_img.setBackgroundResource(R.drawable.home_find_t);
                faxian_text.setTextColor(getResources().getColor(R.color.color_blue));

                home_message_img.setBackgroundResource(R.drawable.home_message_f);
                xiaoxi_text.setTextColor(getResources().getColor(R.color.color_6c));

                home_mine_img.setBackgroundResource(R.drawable.home_mine_f);
                wo_text.setTextColor(getResources().getColor(R.color.color_6c));

                break;
            case 1:
                home_find_img.setBackgroundResource(R.drawable.home_find_f);
                faxian_text.setTextColor(getResources().getColor(R.color.color_6c));

                home_message_img.setBackgroundResource(R.drawable.home_message_t);
                xiaoxi_text.setTextColor(getResources().getColor(R.color.color_blue));

                home_mine_img.setBackgroundResource(R.drawable.home_mine_f);
                wo_text.setTextColor(getResources().getColor(R.color.color_6c));

                break;
            case 2:
                home_find_img.setBackgroundResource(R.drawable.home_find_f);
                faxian_text.setTextColor(getResources().getColor(R.color.color_6c));

                home_message_img.setBackgroundResource(R.drawable.home_message_f);
                xiaoxi_text.setTextColor(getResources().getColor(R.color.color_6c));

                home_mine_img.setBackgroundResource(R.drawable.home_mine_t);
                wo_text.setTextColor(getResources().getColor(R.color.color_blue));
                break;
            default:
                break;
        }

    }

    /**
     * Returns true for every action, so the event is consumed. During a move, the pager's parents
     * are told not to intercept; up or cancel lifts that request again.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // 滑动时阻止父组件截断事件
                home_viewpager.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                home_viewpager.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    @Override
    protected void initView() {
        home_find_img = (ImageView) findViewById(R.id.home_find_img);
        home_message_img = (ImageView) findViewById(R.id.home_message_img);
        home_mine_img = (ImageView) findViewById(R.id.home_mine_img);

        faxian_text = (TextView) findViewById(R.id.faxian_text);
        wo_text = (TextView) findViewById(R.id.wo_text);
        xiaoxi_text = (TextView) findViewById(R.id.xiaoxi_text);

        found_rel = (RelativeLayout) findViewById(R.id.found_rel);
        message_rel = (RelativeLayout) findViewById(R.id.message_rel);
        mine_rel = (RelativeLayout) findViewById(R.id.mine_rel);

        home_viewpager = (ViewPager) findViewById(R.id.home_viewpager);

        login_no_lin = (LinearLayout) findViewById(R.id.login_no_lin);
        login_lin = (LinearLayout) findViewById(R.id.login_lin);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnLogin = (Button) findViewById(R.id.btnLogin);
    }

    @Override
    protected void onResume() {
        // Refreshes the login bar on every resume, so a login finished on another screen shows up
        // when the user comes back.
        showIsLoginUI();
        // A page requested by an event while this screen was in the background is applied now,
        // without animation, and the pending value is reset so it applies only once.
        if (-1 != shouldShowPos) {
            home_viewpager.setCurrentItem(shouldShowPos, false);
            shouldShowPos = -1;
        }
        super.onResume();
    }

    private void showIsLoginUI() {
        if (!UserUtil.isLogin()) {
            login_no_lin.setVisibility(View.VISIBLE);
            login_lin.setVisibility(View.GONE);
        } else {
            login_no_lin.setVisibility(View.GONE);
            login_lin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Asks the Umeng update agent to check for a newer app version each time the home screen
        // is set up.
        UmengUpdateAgent.update(this);//umeng升级
        fragmentsList = new ArrayList<Fragment>();
        mFoundFragment = new FoundFragment();
        mMessageFragment = new NewMessageFragment();
        mMineFragment = new MineFragment();

        fragmentsList.add(mFoundFragment);
        fragmentsList.add(mMessageFragment);
        fragmentsList.add(mMineFragment);
        home_viewpager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragmentsList));
        home_viewpager.setScrollContainer(false);
        home_viewpager.setCurrentItem(0, false);
        if (conflict) { //登录冲突,用户被踢
            ToastAlone.show("您的账号在别处登录，本机将执行登出操作");
            showLoading();
            // Both outcomes of the logout end the same way: hide loading, refresh the login bar
            // and run login(), which then takes the anonymous path if no account remains.
            // Callbacks go through runOnUiThread so the view work runs on the UI thread, whatever
            // thread they arrive on.
            UserUtil.logout(mContext, new SuccessFailedListener() {
                @Override
                public void success() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastAlone.show("您已退出登录");
                            dismissLoading();
                            showIsLoginUI();     //让游客选择登录或浏览
                            login();
                        }
                    });
                }

                @Override
                public void failed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showIsLoginUI();     //让游客选择登录或浏览
                            login();
                        }
                    });

                }
            });
        } else {
            login();
        }
    }

    /**
     * Picks one of three paths. A logged-in account runs hxLogin. With no anonymous username
     * stored, UserUtil.anonymousLogin first creates one and then hxAnonymousLogin runs; with one
     * stored, hxAnonymousLogin runs directly. Failure callbacks are empty, so nothing retries.
     */
    private void login() {
        // 如果已经有主程序的登录帐号信息
        if (UserUtil.isLogin()) {
            hxLogin();
        } else if (!UserUtil.isHaveAnonymousLoginHXUsername()) { //如果没有匿名登录HXUsername
            //没环信帐号
            UserUtil.anonymousLogin(mContext, new SuccessFailedListener() {
                @Override
                public void success() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hxAnonymousLogin();
                        }
                    });
                }

                @Override
                public void failed() {

                }
            });
        } else {
            hxAnonymousLogin();
        }
    }

    private void hxLogin() {
        HXUserUtil.login(new SuccessFailedListener() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showIsLoginUI();
                        // After a full login, hot keywords are fetched with the one-argument
                        // request, personal keywords with 3 and false, and the message fragment
                        // reloads its data.
                        mFoundFragment.requestKeywords(NI.Keyword_hot());
                        mFoundFragment.requestKeywords(NI.Keyword_my(),
                                3, false);
                        mMessageFragment.requestData();
                    }
                });
            }

            @Override
            public void failed() {

            }
        });
    }

    private void hxAnonymousLogin() {
        // The start time is taken before the call, so the success log shows how many milliseconds
        // the anonymous login took.
        final long time = System.currentTimeMillis();
        HXUserUtil.anonymousLogin(new SuccessFailedListener() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("匿名用户环信登录 多长时间：" + (System.currentTimeMillis() - time));
                        mFoundFragment.requestKeywords(NI.Keyword_hot(),
                                3, true);
                    }
                });

            }

            @Override
            public void failed() {

            }
        });
    }


    /**
     * The new page index is stored and applied in onResume; the login UI, found tab and tab
     * highlight refresh now.
     */
    public void onEvent(UpdateHomePagePosEvent event) {
        shouldShowPos = event.pos;
        showIsLoginUI();
        mFoundFragment.showIsLoginUI();
        changeColor(event.pos);
        mFoundFragment.requestKeywords(NI.Keyword_my(),
                3, false);
    }

    @Override
    protected void setListener() {
        found_rel.setOnClickListener(this);
        message_rel.setOnClickListener(this);
        mine_rel.setOnClickListener(this);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RegisterActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        // onStart runs again each time the screen comes back from the background, while
        // unregistering happens only in onDestroy, so registration is guarded to avoid registering
        // twice.
        super.onStart();
        //可能被执行两次
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering only here keeps events arriving while the screen is stopped, which is what
        // lets onEvent leave a pending page for onResume.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
