/*
 * Starts password recovery by checking the typed phone number and asking the server to send a
 * verification code for the "PASSWORD" purpose. Once the code is sent, it opens SetPswActivity
 * under request code 222. When that screen returns result 111, this one closes as well.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galtedex.C;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.SPUtil;
import com.galtedex.utils.ToastAlone;

public class FoundPswActiity extends GaltedexBaseActivity implements View.OnClickListener{

	private TextView back_tv;
	private TextView register_btn;
	private EditText etPhoneNum;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_tv:
				finish();
				break;
			case R.id.register_btn:
				final String phoneNum=etPhoneNum.getText().toString();
				// Only emptiness and length are checked, not the content: exactly 11 characters
				// passes, so a 10-digit entry such as "1380013800" is rejected.
				if (TextUtils.isEmpty(phoneNum)) {
					ToastAlone.show("手机号码不可为空");
				}else{
					if (etPhoneNum.length()!=11) {
						ToastAlone.show("请输入正确的手机号码");
					}else{
						NetRequest.getInstance().get(mContext, NI.Common_Mobile_Send
								(phoneNum, "PASSWORD"), new RequestHandler() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(String content) {
								// The number is saved as the last used phone before the reply is
								// parsed, so it is kept even when sending fails.
								SPUtil.getInstance().putString(C.SP.LAST_USE_PHONE_NUM,phoneNum);
								JsonObject jsonObject = new Gson().fromJson(content, JsonObject.class);
								String error = jsonObject.get("error").getAsString();
								// "2" appends the server's errorMsg to the toast, "8" reports the
								// number as already registered, and any other non-zero code gets a
								// generic failure toast.
								if ("0".equals(error)) {
									ToastAlone.show("验证码发送成功");
									startActivityForResult(new Intent().setClass(mContext, SetPswActivity.class).
											putExtra("phoneNum",phoneNum),222);
								} else if ("2".equals(error)) {
									ToastAlone.show("验证码发送失败\n"+jsonObject.get("errorMsg").getAsString());
								} else if ("8".equals(error)) {
									ToastAlone.show("手机已经注册");
								}else {
									ToastAlone.show("验证码发送失败");
								}
							}
							@Override
							public void onFinish() {
								dismissLoading();
							}
						});
					}
				}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 222:
				if (resultCode==111) {
					finish();
				}

				break;
		}
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.wc_found_psw;
	}

	@Override
	protected void initView() {
		back_tv= (TextView) findViewById(R.id.back_tv);
		register_btn= (TextView) findViewById(R.id.register_btn);
		etPhoneNum= (EditText) findViewById(R.id.etPhoneNum);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		back_tv.setOnClickListener(this);
		register_btn.setOnClickListener(this);
	}
}
