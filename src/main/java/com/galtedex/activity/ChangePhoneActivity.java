/*
 * Shows the current phone number and opens ChangePhoneAct to change it. The number is read from
 * the LAST_USE_PHONE_NUM preference in onResume rather than once in initData. So when
 * ChangePhoneOk stores a new number and the flow comes back here, the label shows the new value.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galtedex.C;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.utils.SPUtil;
import com.galtedex.view.title.TitleCanBackLayout;

/**
 * 修改手机
 *
 */
public class ChangePhoneActivity extends GaltedexBaseActivity implements OnClickListener {

	private TitleCanBackLayout title;
	private TextView login_btn;// 修改手机
	private TextView phone_num;// 手机
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_btn://修改手机
			// No result is expected back, since the new number arrives through preferences and is
			// read in onResume.
			startActivity(new Intent().setClass(getApplicationContext(), ChangePhoneAct.class));
			break;
		}
	
	}
	
	@Override
	protected int getContentViewResId() {
		return R.layout.wc_change_phone;
	}
	@Override
	protected void initView() {
		title=(TitleCanBackLayout) findViewById(R.id.title);
		login_btn=(TextView) findViewById(R.id.login_btn);
		phone_num=(TextView) findViewById(R.id.phone_num);
	}
	@Override
	protected void initData() {
		title.setBackFuncListener(this);
		title.setBackText("设置");
	}
	@Override
	protected void onResume() {
		super.onResume();
		phone_num .setText("您的手机号："+SPUtil.getInstance().getString(C.SP.LAST_USE_PHONE_NUM, ""));
	}
	@Override
	protected void setListener() {
		login_btn .setOnClickListener(this);
	}
}
