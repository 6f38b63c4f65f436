/*
 * Resets a password by SMS code. The user enters the code and the new password twice, and after
 * local checks the code, password and phone number are posted to the reset endpoint. initData
 * reads the phone number from the "phoneNum" extra and starts the 59-second resend countdown
 * driven by TimeCheck and mHandler. On success the screen returns result code 111 to its caller
 * and closes.
 */
package com.galtedex.activity;

import android.os.Handler;
import android.os.Message;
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

public class SetPswActivity extends GaltedexBaseActivity implements View.OnClickListener {
	private TextView                  setpsw_btn, yz_cx;
	private EditText                  yz_text, new_psw, queren_psw;
	/**
	 * Seconds left on the resend countdown; it is set back to 59 on each resend.
	 */
	private int           TimeNum = 59;
	private String pn;
	@Override
	protected int getContentViewResId() {
		return R.layout.wc_activity_backpsw;
	}

	/**
	 * Once per second, either re-enables the resend button when TimeNum reaches 0 or keeps the
	 * waiting look and schedules the next tick through TimeCheck.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(
				Message msg) {
			switch (msg.what) {
			case 0:
				if (TimeNum == 0) {
					yz_cx.setText("发送验证码");
					yz_cx.setClickable(true);
					yz_cx.setBackgroundResource(R.drawable.login_btn_bg);
					yz_cx.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					yz_cx.setBackgroundResource(R.drawable.wc_btn_bg);
					yz_cx.setTextColor(getResources().getColor(
							R.color.color_69));
					TimeCheck();
				}
				break;
			default:
				break;
			}
		};
	};
	


	/**
	 * Shows the remaining seconds, disables the button and posts one decrement a second later.
	 * From 59, the button is clickable again after 59 ticks.
	 */
	private void TimeCheck() {
		yz_cx.setText("验证码已发送：" + TimeNum + "秒");
		yz_cx.setClickable(false);
		/**
		 * 设置多长时间执行一次
		 */
		mHandler.postDelayed(new Runnable() {
			public void run() {
				TimeNum--;
				mHandler.sendEmptyMessage(0);
			}
		}, 1000);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setpsw_btn:
			// Checks run in the order code, new password, confirmation, match, and the first
			// failure shows its toast with nothing sent. Values are trimmed, so leading and
			// trailing spaces never become part of the password.
			String yz = yz_text.getText().toString().trim();
			String newPsw = new_psw.getText().toString().trim();
			String querenPSw = queren_psw.getText().toString().trim();
			if(yz.length()==0){
				ToastAlone.show("验证码不能为空");
				return;
			}
			if(newPsw.length()==0){
				ToastAlone.show("新密码不能为空");
				return;
			}
			if(querenPSw.length()==0){
				ToastAlone.show("确认密码不能为空");
				return;
			}
			if(!querenPSw.equals(newPsw)){
				ToastAlone.show("确认密码与新密码不一致");
				return;
			}
			submit(yz,newPsw,pn);
			
			break;
		// This branch can only be reached after the countdown ends, because the button is
		// unclickable while it runs.
		case R.id.yz_cx:
			TimeNum = 59;
			TimeCheck();
			sendYz();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests a new code for pn with the type "PASSWORD" and remembers the number whenever the
	 * server answers. Codes 0, 2 and 8 get specific toasts; any other code gets a generic failure
	 * toast.
	 */
	private void sendYz() {
		NetRequest.getInstance().get(mContext, NI.Common_Mobile_Send(pn, "PASSWORD"), new RequestHandler() {
			public void onStart() {
			}
			
			public void onSuccess(String response) {
				SPUtil.getInstance().putString(C.SP.LAST_USE_PHONE_NUM, pn);
				JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
				String error = jsonObject.get("error").getAsString();
				if ("0".equals(error)) {
					ToastAlone.show("验证码发送成功");
				} else if ("2".equals(error)) {
					ToastAlone.show("验证码发送失败\n" + jsonObject.get("errorMsg").getAsString());
				} else if ("8".equals(error)) {
					ToastAlone.show("手机已经注册");
				} else {
					ToastAlone.show("验证码发送失败");
				}
			}
			
			public void onFinish() {
				dismissLoading();
			}
		});
	}
	/**
	 * Error 0 sets result 111 so the caller can tell the password changed, then closes the screen;
	 * error 2 shows a parameter-error toast.
	 */
	private void submit(String yz, String newPsw, String pn) {
		NetRequest.getInstance().post(mContext, NI.found_psw(yz, newPsw, pn), new RequestHandler() {
			public void onStart() {
				
			}
			
			public void onSuccess(String response) {
				JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
				if ("0".equals(jsonObject.get("error").getAsString())) {
					ToastAlone.show("修改成功");
					setResult(111);
					finish();
				} else if ("20".equals(jsonObject.get("error").getAsString())) {
				
				} else if ("2".equals(jsonObject.get("error").getAsString())) {
					ToastAlone.show("参数错误");
				}
			}
			
			public void onFinish() {
			}
		});
	
	}
	@Override
	protected void initView() {
		setpsw_btn = (TextView) findViewById(R.id.setpsw_btn);
		yz_cx = (TextView) findViewById(R.id.yz_cx);
		yz_text = (EditText) findViewById(R.id.yz_text);
		new_psw = (EditText) findViewById(R.id.new_psw);
		queren_psw = (EditText) findViewById(R.id.queren_psw);
	}

	@Override
	protected void initData() {
		// pn is read here before any resend, because sendYz and submit both send it.
		pn = getIntent().getStringExtra("phoneNum");
		TimeCheck();
	}

	@Override
	protected void setListener() {
		setpsw_btn.setOnClickListener(this);
		yz_cx.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// 离开界面时停止倒计时
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
