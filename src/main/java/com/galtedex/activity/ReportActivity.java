/*
 * Lets the user report another user. The typed text, prefixed with a chat message when one was
 * passed in, is posted with the reported user's id and name, and the screen closes when the server
 * returns error 0.
 */
package com.galtedex.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.ToastAlone;
import com.galtedex.view.title.TitleCanBackLayout;

public class ReportActivity extends GaltedexBaseActivity {
	private TitleCanBackLayout        title;
	private EditText                  report_edit;
	private String userId, userName;
	private TextView                  submit_tv;
	private String                    content;
	@Override
	protected int getContentViewResId() {
		
		return R.layout.wc_report;
	}

	@Override
	protected void loadIntentData() {

		// userId and userName identify who is reported; content is the optional chat message to
		// quote in the report.
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		content = getIntent().getStringExtra("content");
	}

	@Override
	protected void initView() {
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		title = (TitleCanBackLayout) findViewById(R.id.title);
		report_edit = (EditText) findViewById(R.id.report_edit);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		title.setBackFuncListener(this);
		submit_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This local content shadows the field and holds only the trimmed report text, so
				// input made only of spaces counts as empty.
				String content = report_edit.getText().toString().trim();
				if(content.length()==0){
					ToastAlone.show("举报内容不能为空");
					return;
				}
				
				submit(content);
			}
		});
	}
	/**
	 * When a chat message was passed, it is prepended with labels and a newline; for example,
	 * content "hi" and text "spam" are sent as the chat label plus "hi", then the report label
	 * plus "spam".
	 */
	private void submit(String reportText) {
		if (!TextUtils.isEmpty(content)) {
			reportText = "聊天信息："+content+"\n举报信息："+reportText; 
		}
		
		NetRequest.getInstance().post(mContext, NI.User_Report(userId, userName,reportText), new RequestHandler() {
			public void onStart() {
				showLoading();
			}
			
			public void onSuccess(String response) {
				JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
				// Only error 0 shows a toast and closes the screen; any other code leaves it open.
				if ("0".equals(jsonObject.get("error").getAsString())) {
					ToastAlone.show("举报成功");
					finish();
				} else if ("20".equals(jsonObject.get("error").getAsString())) {}
			}
			
			public void onFinish() {
				dismissLoading();
			}
		});
	}

}
