/*
 * Edits one profile field, chosen by the "type" intent extra (USERNAME, SEX, INTRO or AGE), and
 * copies the accepted value into local preferences. initData reads the extra, maps it to a field
 * name in typename and shows only the matching input. onClick then gathers the value, or sends "1"
 * or "0" directly for sex. submit posts type, typename and value together. Every step reads the
 * shared type field, so initData must run before any click is handled.
 */
package com.galtedex.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 用户信息修改
 *
 */
public class ChangeInfoActivity extends GaltedexBaseActivity implements
		OnClickListener {
	private TextView back_tv;// 返回
	private TextView title_tv;// 标题
	private TextView sex_nan;// 男
	private TextView sex_nv;// 女
	private TextView submit_tv;// 确定
	/**
	 * Field name sent with each update; it stays empty if type matches none of the four known
	 * values.
	 */
	private String typename = "";
	private String type;
	private EditText age_text;// 年龄
	private EditText edit_text;// 昵称
	private EditText edit_text_des;// 简介
	private LinearLayout sex_lin;// 性别选择
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.submit_tv:
			// SEX has no branch here because sex is sent by its own views, so for SEX this value
			// stays empty and the check below shows the empty-input toast.
			String submit = "";
			if(type.equals("USERNAME")){
				submit = edit_text.getText().toString().trim();
			}else if(type.equals("INTRO")){
				submit = edit_text_des.getText().toString().trim();
			}else if(type.equals("AGE")){
				submit = age_text.getText().toString().trim();
			}
			if (submit.length() == 0) {
				ToastAlone.show("输入不能为空");
			} else {
				submit(submit);
			}
			break;
		case R.id.sex_nan:
			// Tapping a sex option submits at once, with "1" for the nan view and "0" for the nv
			// view; the success handler turns these back into ints 1 and 0.
			submit("1");
			break;
		case R.id.sex_nv:
			submit("0");
			break;
		}
	}

	/**
	 * 提交修改
	 *
	 * @param submit 新的值
	 */
	private void submit(final String submit) {
		NetRequest.getInstance().post(
				mContext,
				NI.Update_info(type, typename, submit),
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
							// On success the same value is written under the matching preference
							// key, so the locally stored profile matches what the server accepted;
							// SEX and AGE are stored as ints, the rest as strings.
							if(type.equals("USERNAME")){
								SPUtil.getInstance().putString(C.SP.LOGIN_USERNAME,submit);
							}else if(type.equals("SEX")){
								// Any SEX value other than "0" is stored as 1.
								if(submit.equals("0")){
									SPUtil.getInstance().putInt(C.SP.SEX, 0);
								}else{
									SPUtil.getInstance().putInt(C.SP.SEX, 1);
								}
							}else if(type.equals("INTRO")){
								SPUtil.getInstance().putString(C.SP.INTRO,submit);
							}else if(type.equals("AGE")){
								// parseInt needs the trimmed age text to be a plain integer: "25"
								// stores 25, while other text throws NumberFormatException.
								SPUtil.getInstance().putInt(C.SP.AGE, Integer.parseInt(submit));
							}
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
		return R.layout.wc_change_info;
	}

	@Override
	protected void initView() {
		back_tv = (TextView) findViewById(R.id.back_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		sex_nan = (TextView) findViewById(R.id.sex_nan);
		sex_nv = (TextView) findViewById(R.id.sex_nv);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		age_text = (EditText) findViewById(R.id.age_text);
		edit_text = (EditText) findViewById(R.id.edit_text);
		edit_text_des = (EditText) findViewById(R.id.edit_text_des);
		sex_lin = (LinearLayout) findViewById(R.id.sex_lin);
	}

	@Override
	protected void initData() {
		type = getIntent().getStringExtra("type");
		// Only the input matching the type is made visible. An unrecognized type changes no
		// visibility and leaves typename empty.
		if(type.equals("USERNAME")){
			typename= "userName";
			title_tv.setText("昵称");
			edit_text.setVisibility(View.VISIBLE);
		}else if(type.equals("SEX")){
			typename= "sex";
			title_tv.setText("性别");
			sex_lin.setVisibility(View.VISIBLE);
		}else if(type.equals("INTRO")){
			typename= "intro";
			title_tv.setText("简介");
			edit_text_des.setVisibility(View.VISIBLE);
		}else if(type.equals("AGE")){
			typename= "age";
			title_tv.setText("年龄");
			age_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListener() {
		back_tv.setOnClickListener(this);
		// Sex views submit on click, so they need listeners here even though submit_tv is never
		// pressed for SEX.
		sex_nv .setOnClickListener(this);
		sex_nan .setOnClickListener(this);
		submit_tv .setOnClickListener(this);
	}
}
