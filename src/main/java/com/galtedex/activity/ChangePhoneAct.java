/*
 * First step of changing the bound phone number: it takes the new number and asks the server to
 * send a verification code to it. On success it opens ChangePhoneOk with the number in the "pn"
 * extra and closes itself. The current number is shown from the LAST_USE_PHONE_NUM preference. The
 * request handler shows a loading indicator in onStart and hides it in onFinish.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.galtedex.net.UrlParamsBean;
import com.galtedex.utils.SPUtil;
import com.galtedex.utils.ToastAlone;

public class ChangePhoneAct extends GaltedexBaseActivity implements OnClickListener {
	private TextView back_tv;// 返回
	private EditText etPhoneNum;
	private TextView register_btn;// 获取验证码
	private TextView phone_num;// 手机号
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.register_btn:// 获取验证码
			submit();
			break;
		}
	}
	private void submit() {
				final String phoneNum = etPhoneNum.getText().toString();
				if(TextUtils.isEmpty(phoneNum)){
					ToastAlone.show("手机号码不可为空");
				}else if(etPhoneNum.length()!=11){
					ToastAlone.show("请输入正确的手机号码");
				}else{
					// The code request is a GET with the number and the fixed type value
					// "PASSWORD"; ChangePhoneOk's resend uses the same pair.
					UrlParamsBean requestUrl=NI.Common_Mobile_Send(phoneNum, "PASSWORD");
					NetRequest.getInstance().get(mContext, requestUrl,
							new RequestHandler() {
								@Override
								public void onStart() {
									showLoading();

								}

								@Override
								public void onSuccess(String result) {
									Gson gson = new Gson();
									JsonObject jsonObject = gson
											.fromJson(result,
													JsonObject.class);
									String error = jsonObject.get("error")
											.getAsString();
									// "0" moves on to the next step. "2" adds the server's
									// errorMsg to the toast. "8" is reported as already
									// registered. Any other code gets a generic failure toast.
									if ("0".equals(error)) {
										ToastAlone.show("验证码发送成功");
										// phoneNum is final so the handler can capture it; it
										// becomes the number ChangePhoneOk submits and later
										// stores.
										startActivity(new Intent().setClass(mContext, ChangePhoneOk.class).putExtra("pn", phoneNum));
										finish();
									} else if ("2".equals(error)) {
										ToastAlone.show("验证码发送失败"
												+ "\n"
												+ jsonObject
														.get("errorMsg")
														.getAsString());
									} else if ("8".equals(error)) {
										ToastAlone.show("手机已经注册");
									} else {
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
	
	@Override
	protected int getContentViewResId() {
		return R.layout.wc_change_phone_num;
	}
	@Override
	protected void initView() {
		back_tv=(TextView) findViewById(R.id.back_tv);
		register_btn=(TextView) findViewById(R.id.register_btn);
		phone_num=(TextView) findViewById(R.id.phone_num);
		etPhoneNum=(EditText) findViewById(R.id.etPhoneNum);
	}
	@Override
	protected void initData() {
		phone_num .setText(SPUtil.getInstance().getString(C.SP.LAST_USE_PHONE_NUM, ""));
	}
	
	@Override
	protected void setListener() {
		back_tv .setOnClickListener(this);
		register_btn .setOnClickListener(this);
	}
}
