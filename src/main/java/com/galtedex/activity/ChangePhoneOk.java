/*
 * Second step of changing the phone number: the user enters the code sent to the number from the
 * "pn" extra, and submit posts code, number and type "MOBILE". On success it stores that number in
 * LAST_USE_PHONE_NUM. A resend countdown starts in initData and is driven by mHandler. TimeCheck
 * shows the seconds left and posts a one-second task that lowers TimeNum and messages the handler,
 * which runs TimeCheck again or re-enables the view at zero. Resending resets TimeNum to 59,
 * restarts the countdown and requests a new code.
 */
package com.galtedex.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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

public class ChangePhoneOk extends GaltedexBaseActivity implements OnClickListener {
	private TextView back_tv;// 返回
	private TextView yz_cx;// 重发验证码
	private EditText yzm_num;// 验证码
	private Button btnRegisterDone;// 完成
	private String pn;
	/**
	 * Seconds left on the resend countdown, shared by TimeCheck, the delayed task and mHandler.
	 */
	private int TimeNum = 59;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.yz_cx:// 重发验证码
			// TimeCheck marks the view unclickable while counting; the reset comes before it so
			// the label starts again at 59.
			TimeNum = 59;
			TimeCheck();
			sendYz();
			
			break;
		case R.id.btnRegisterDone:// 完成
			final String yz = yzm_num.getText().toString().trim();
			if (yz.length() == 0) {
				ToastAlone.show("验证码不能为空");
			} else {
				submit(yz,pn,"MOBILE");
			}
			break;
		}
	}
	private void TimeCheck() {
		yz_cx.setText("验证码已发送：" + TimeNum + "秒");
		yz_cx.setClickable(false);
		// Each tick schedules exactly one follow-up, so the label shows 59, then 58 a second
		// later, and so on until the handler sees 0 after about 59 seconds.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TimeNum--;
				mHandler.sendEmptyMessage(0);
			}
		}, 1000);// 1000毫秒后执行
	}
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// At zero the view gets its clickable look back and no further tick is scheduled;
				// otherwise it keeps the waiting style and the chain continues.
				if (TimeNum == 0) {
					yz_cx.setText("发送验证码");
					yz_cx.setClickable(true);
					yz_cx.setBackgroundResource(R.drawable.login_btn_bg);
					yz_cx.setTextColor(getResources().getColor(R.color.white));
				} else {
					yz_cx.setBackgroundResource(R.drawable.wc_btn_bg);
					yz_cx.setTextColor(getResources().getColor(R.color.color_69));
					TimeCheck();
				}
				break;
			default:
				break;
			}
		};
	};
	private void submit(String yzm, final String pn, String type) {
		NetRequest.getInstance().post(mContext, NI.Update_mobile(yzm, pn,type),
				new RequestHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						Gson gson = new Gson();
						JsonObject jsonObject = gson
								.fromJson(result, JsonObject.class);
						if ("0".equals(jsonObject.get("error").getAsString())) {
							ToastAlone.show("修改成功");
							// pn is the number from the first step; ChangePhoneActivity reads this
							// key in onResume to show it.
							SPUtil.getInstance().putString(C.SP.LAST_USE_PHONE_NUM, pn);
							finish();
						} else if ("20".equals(jsonObject.get("error")
								.getAsString())) {
						} else if ("2".equals(jsonObject.get("error")
								.getAsString())) {
							ToastAlone.show("参数错误");
						} else {
							ToastAlone.show("修改失败");
						}
					}

					@Override
					public void onFinish() {
					}
				});
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.wc_chang_phone_ok;
	}

	@Override
	protected void initView() {
		back_tv=(TextView) findViewById(R.id.back_tv);
		yz_cx =(TextView) findViewById(R.id.yz_cx);
		yzm_num =(EditText) findViewById(R.id.yzm_num);
		btnRegisterDone=(Button) findViewById(R.id.btnRegisterDone);
	

			
	}

	@Override
	protected void initData() {
		pn=getIntent().getStringExtra("pn");
		TimeCheck();

	}
	
	@Override
	protected void setListener() {
		yz_cx .setOnClickListener(this);
		btnRegisterDone .setOnClickListener(this);
		back_tv .setOnClickListener(this);
	}
	
	private void sendYz() {
		// Resends with the same number and type value as ChangePhoneAct's first request, and
		// reports error codes the same way.
		NetRequest.getInstance().get(mContext, NI.Common_Mobile_Send(pn, "PASSWORD"),
				new RequestHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String result) {
						Gson gson = new Gson();
						JsonObject jsonObject = gson
								.fromJson(result,
										JsonObject.class);
						String error = jsonObject.get("error")
								.getAsString();
						if ("0".equals(error)) {
							ToastAlone.show("验证码发送成功");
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

	@Override
	protected void onDestroy() {
		// 离开界面时停止倒计时
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
