/*
 * The phone-number step of registration. It checks the number, asks the server over GET to send a
 * verification code, and on error "0" opens RegisterOKActivity with the number as "pn" and closes.
 * The register button has its own listener. The title's back function and the agreement link go
 * through onClick.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.galtedex.C;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.SPUtil;
import com.galtedex.utils.ToastAlone;
import com.galtedex.view.title.TitleCanBackLayout;

/**
 * 注册Activity
 */
public class RegisterActivity extends GaltedexBaseActivity implements
        View.OnClickListener {

    private EditText etPhoneNum;// 账号
    private TextView register_btn;// 注册按钮
    private TextView xy_text;
    private TitleCanBackLayout title;

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_activity_register;
    }

    @Override
    protected void initView() {

        register_btn = (TextView) this.findViewById(R.id.register_btn);
        xy_text = (TextView) this.findViewById(R.id.xy_text);
        title = (TitleCanBackLayout) findViewById(R.id.title);
        etPhoneNum = (EditText) this.findViewById(R.id.etPhoneNum);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        // This activity is passed as the listener for the title layout's back function.
        title.setBackFuncListener(this);
        xy_text.setOnClickListener(this);
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = etPhoneNum.getText().toString();
                // Empty input is rejected first. Then the raw text must be exactly 11 characters,
                // with no trimming, so "138 0000 000" (12 characters) fails.
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastAlone.show("手机号码不可为空");
                    return;
                } else if (etPhoneNum.getText().length() != 11) {
                    ToastAlone.show("请输入正确的手机号码");
                    return;
                }
                // A final copy, so the anonymous handler can store the number and pass it on.
                final String pn = phoneNum;
                NetRequest.getInstance().get(mContext, NI.Common_Mobile_Send(phoneNum), new RequestHandler() {
                    @Override
                    public void onStart() {
                        // An analytics event is logged only when the request actually starts,
                        // after validation has passed.
                        MobclickAgent.onEvent(mContext, "click_register");
                        showLoading();
                    }

                    @Override
                    public void onFinish() {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The number is saved as the last one used before the response is read,
                        // whatever error code comes back.
                        SPUtil.getInstance().putString(C.SP.LAST_USE_PHONE_NUM, pn);
                        JsonObject result = new Gson().fromJson(response, JsonObject.class);
                        String error = result.get("error").getAsString();
                        // "0" moves on to the code-entry screen, "2" adds the server's errorMsg to
                        // the failure toast, "8" reports the phone as already registered, and any
                        // other code shows a generic failure.
                        if ("0".equals(error)) {
                            ToastAlone.show("验证码发送成功");
                            startActivity(new Intent().setClass(mContext, RegisterOKActivity.class).putExtra("pn", pn));
                            finish();
                        } else if("2".equals(error)){
                            ToastAlone.show("验证码发送失败\n"+result.get("errorMsg").getAsString());
                        } else if("8".equals(error)){
                            ToastAlone.show("手机已经注册");
                        } else {
                            ToastAlone.show("验证码发送失败");
                        }
                    }

                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xy_text://用户协议
                startActivity(new Intent().setClass(getApplicationContext(), XYActivity.class));
                break;
            default:
                break;
        }
    }
}
