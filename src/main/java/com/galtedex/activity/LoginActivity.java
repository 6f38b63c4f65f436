/*
 * Phone-and-password login screen. initData prefills the phone field, and login validates the
 * fields, stores the number, shows the shared loading dialog and calls UserUtil.login. Each
 * callback moves its work onto the UI thread. Success posts an UpdateHomePagePosEvent for page 0
 * and closes the screen.
 */
package com.galtedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtedex.C;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.bean.event.UpdateHomePagePosEvent;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.utils.SPUtil;
import com.galtedex.utils.ToastAlone;
import com.galtedex.utils.UserUtil;
import com.galtedex.view.title.TitleCanBackLayout;

import de.greenrobot.event.EventBus;

/**
 * 登录Activity：手机号 + 密码
 */
public class LoginActivity extends GaltedexBaseActivity implements View.OnClickListener {

    private TitleCanBackLayout title;
    private EditText etPhoneNum;// 手机号
    private EditText etPassword;// 密码
    private TextView btnLogin;// 登录
    private TextView tvRegister;// 注册
    private TextView tvFoundPsw;// 忘记密码

    /**
     * Starts with no extras, and nothing is expected back.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_activity_login;
    }

    @Override
    protected void initView() {
        title = (TitleCanBackLayout) findViewById(R.id.title);
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (TextView) findViewById(R.id.btnLogin);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvFoundPsw = (TextView) findViewById(R.id.tvFoundPsw);
    }

    /**
     * The saved number is written by every login attempt that passes validation, whether or not it
     * succeeds.
     */
    @Override
    protected void initData() {
        //上次输入的手机号
        etPhoneNum.setText(SPUtil.getInstance().getString(C.SP.LAST_USE_PHONE_NUM, ""));
    }

    @Override
    protected void setListener() {
        // The title's back arrow reaches onBack, which finishes this screen.
        title.setBackFuncListener(this);
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvFoundPsw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.tvRegister:
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
            case R.id.tvFoundPsw:
                startActivity(new Intent(mContext, FoundPswActiity.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        // The phone number is trimmed, but the password is taken exactly as typed, so spaces in it
        // count.
        String phoneNum = etPhoneNum.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastAlone.show("手机号码不可为空");
            return;
        } else if (phoneNum.length() != 11) {
            ToastAlone.show("请输入正确的手机号码");
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastAlone.show("密码不可为空！");
            return;
        }
        // UserUtil.login 从这里读取手机号
        SPUtil.getInstance().putString(C.SP.LAST_USE_PHONE_NUM, phoneNum);
        // Both callbacks dismiss it again on the UI thread.
        showLoading();
        UserUtil.login(mContext, password, new SuccessFailedListener() {
            @Override
            public void success() {
                // Dialog, toast and finish all touch the UI, so they run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastAlone.show("登录成功");
                        //通知首页刷新登录状态和“我的”微词
                        EventBus.getDefault().post(new UpdateHomePagePosEvent(0));
                        finish();
                    }
                });
            }

            @Override
            public void failed() {
                // Failure only hides the dialog. The screen stays open with its fields intact for
                // another try.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }
        });
    }
}
