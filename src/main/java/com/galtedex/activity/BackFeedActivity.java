/*
 * Collects free-text feedback and posts it to the server, closing the screen once the reply's
 * error field is "0". Clicks on the back and submit views go through onClick, which checks the
 * text before handing it to submit, and submit's handler parses the JSON reply. initView must fill
 * the view fields before setListener runs, because setListener dereferences them.
 */
package com.galtedex.activity;

import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 意见反馈
 *
 */
public class BackFeedActivity extends GaltedexBaseActivity implements
		OnClickListener {
	private EditText backfeed_edit;// 反馈内容
	private TextView submit_tv;// 提交
	private TextView back_tv;// 返回

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.submit_tv:
			// Trimming makes input of only spaces count as empty, so it gets a toast instead of
			// being sent.
			String backfeed = backfeed_edit.getText().toString().trim();
			if (backfeed.length() == 0) {
				ToastAlone.show("反馈内容不能为空");
			} else {
				submit(backfeed);
			}
			break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void submit(final String backfeed) {
		NetRequest.getInstance().post(mContext, NI.backfeed(backfeed),
				new RequestHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						Gson gson = new Gson();
						JsonObject jsonObject = gson
								.fromJson(result, JsonObject.class);
						// Success is judged only by the reply's "error" field; any other value
						// leaves the screen open with the text still in place.
						if ("0".equals(jsonObject.get("error").getAsString())) {
							ToastAlone.show("反馈成功");
							finish();
						} else if ("20".equals(jsonObject.get("error")
								.getAsString())) {
						}
					}

					@Override
					public void onFinish() {
					}
				});

	}

	@Override
	protected int getContentViewResId() {
		return R.layout.wc_backfeed;
	}

	@Override
	protected void initView() {
		backfeed_edit = (EditText) findViewById(R.id.backfeed_edit);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		back_tv = (TextView) findViewById(R.id.back_tv);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		back_tv.setOnClickListener(this);
		submit_tv.setOnClickListener(this);
	}
}
