/*
 * Changes the password. onClick checks that the old, new and confirmation fields are filled and
 * that new and confirmation match, and only then does submit post the old and new passwords. The
 * screen closes when the reply's error field is "0". The current phone number is shown from the
 * LAST_USE_PHONE_NUM preference, and nothing is stored locally on success.
 */
package com.galtedex.activity;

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
import com.galtedex.utils.SPUtil;
import com.galtedex.utils.ToastAlone;

/**
 * 修改密码
 *
 */
public class ChangePswActivity extends GaltedexBaseActivity implements
		OnClickListener {
	private EditText queren_psw;// 确认密码
	private EditText new_psw;// 新密码
	private EditText yuan_psw;// 原密码
	private TextView phone_num;// 手机号
	private TextView back_tv;// 返回
	private TextView submit_tv;// 确定

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.submit_tv:
			String old_psw = yuan_psw.getText().toString().trim();
			String new_psws = new_psw.getText().toString().trim();
			String queren_psws = queren_psw.getText().toString().trim();
			// Checks run in field order and stop at the first empty field, so each tap shows at
			// most one toast; the match test compares trimmed values, so "abc " and "abc" count as
			// equal.
			if (old_psw.length() == 0) {
				ToastAlone.show("原密码不能为空");
			} else if (new_psws.length() == 0) {
				ToastAlone.show("新密码不能为空");
			} else if (queren_psws.length() == 0) {
				ToastAlone.show("确认密码不能为空");
			} else { 
				if(queren_psws.equals(new_psws)){
					submit(old_psw,new_psws);
				}else{
					ToastAlone.show("新密码和确认密码不一致");
				}
			}
			break;
		}
	}

	/**
	 * 提交(修改密码)
	 *
	 * @param oldPassword 原密码
	 * @param newPassword 新密码
	 */
	private void submit(String oldPassword, String newPassword) {
		// This two-argument Update_info call is separate from the three-argument one
		// ChangeInfoActivity uses for profile fields.
		NetRequest.getInstance().post(mContext,
				NI.Update_info(oldPassword, newPassword),
				new RequestHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						Gson gson = new Gson();
						JsonObject jsonObject = gson
								.fromJson(result, JsonObject.class);
						// Code "2" is shown as a parameter error; other non-zero codes give no
						// toast and keep the screen open.
						if ("0".equals(jsonObject.get("error").getAsString())) {
							ToastAlone.show("修改成功");
							finish();
						} else if ("20".equals(jsonObject.get("error")
								.getAsString())) {

						} else if ("2".equals(jsonObject.get("error")
								.getAsString())) {
							ToastAlone.show("参数错误");
						}
					}

					@Override
					public void onFinish() {
					}
				});

	}

	@Override
	protected int getContentViewResId() {
		return R.layout.wc_change_psw;
	}

	@Override
	protected void initView() {
		queren_psw = (EditText) findViewById(R.id.queren_psw);
		new_psw = (EditText) findViewById(R.id.new_psw);
		yuan_psw = (EditText) findViewById(R.id.yuan_psw);
		phone_num = (TextView) findViewById(R.id.phone_num);
		back_tv = (TextView) findViewById(R.id.back_tv);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
	}

	@Override
	protected void initData() {
		phone_num .setText(SPUtil.getInstance().getString(C.SP.LAST_USE_PHONE_NUM, ""));
		
	}

	@Override
	protected void setListener() {
		submit_tv.setOnClickListener(this);
		back_tv.setOnClickListener(this);
	}
}
