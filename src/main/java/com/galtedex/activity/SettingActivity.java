/*
 * Shows the settings screen, opens the new-message, password and phone screens from their rows,
 * and logs the user out from the exit button. The base-class hooks set the layout, find the views,
 * set the title text and attach listeners. setListener uses fields that initView assigns, so
 * initView has to run before it. Logout shows a loading indicator until the logout call reports
 * success or failure, and only success closes the screen.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.bean.event.UpdateHomePagePosEvent;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.utils.ToastAlone;
import com.galtedex.utils.UserUtil;
import com.galtedex.view.title.TitleCanBackLayout;

import de.greenrobot.event.EventBus;

/**
 * @Description 设置界面
 */
public class SettingActivity extends GaltedexBaseActivity implements View.OnClickListener {

    private RelativeLayout phone_rel, message_rel, psw_rel;
    private Button btnExitLogin;
    private TitleCanBackLayout title;

    @Override
    public void onClick(View v) {
        // The three rows share this listener and are told apart by view id. An id with no matching
        // case does nothing.
        switch (v.getId()) {

            case R.id.message_rel:
                startActivity(new Intent(SettingActivity.this, NewMessageActivity.class)); //新消息提醒
                break;
            case R.id.psw_rel:
                startActivity(new Intent(SettingActivity.this, ChangePswActivity.class)); //修改密码
                break;
            case R.id.phone_rel:
                startActivity(new Intent(SettingActivity.this, ChangePhoneActivity.class)); //修改手机
                break;
            default:
                break;
        }
    }


    @Override
    protected int getContentViewResId() {
        return R.layout.wc_setting;
    }

    @Override
    protected void initView() {
        phone_rel = (RelativeLayout) findViewById(R.id.phone_rel);
        message_rel = (RelativeLayout) findViewById(R.id.message_rel);
        psw_rel = (RelativeLayout) findViewById(R.id.psw_rel);
        title = (TitleCanBackLayout) findViewById(R.id.title);
        btnExitLogin = (Button) findViewById(R.id.btnExitLogin);
    }

    @Override
    protected void initData() {
        title.setBackFuncListener(this);
        title.setBackText("我的");
    }

    @Override
    protected void setListener() {
        phone_rel.setOnClickListener(this);
        message_rel.setOnClickListener(this);
        psw_rel.setOnClickListener(this);
        btnExitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // UserUtil.logout reports back through the SuccessFailedListener, and both
                // outcomes dismiss the loading indicator shown just above.
                UserUtil.logout(mContext, new SuccessFailedListener() {
                    @Override
                    public void success() {
                        // The success work is posted with runOnUiThread because it shows a toast,
                        // dismisses the indicator and finishes the activity, all of which touch
                        // the UI.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastAlone.show("您已退出登录");
                                // Posts an UpdateHomePagePosEvent carrying 0 on the default
                                // EventBus before the screen closes, so any subscriber registered
                                // there receives it.
                                EventBus.getDefault().post(new UpdateHomePagePosEvent(0));
                                dismissLoading();
                                finish();
                            }
                        });

                    }

                    @Override
                    public void failed() {
                        // On failure the screen stays open and only the indicator is removed, so
                        // the user can try again.
                        dismissLoading();
                    }
                });
            }
        });
    }


}
