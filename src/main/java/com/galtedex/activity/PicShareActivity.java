/*
 * Sends a user share to the server for the keywordId passed in the Intent. Type "1" is text only.
 * Type "2" also loads the image at the "path" extra as a preview and uploads it with the text. The
 * clean_tv button needs non-empty trimmed text, then calls submit or submitPic, and the screen
 * closes when the server answers with error "0".
 */
package com.galtedex.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.ToastAlone;

import java.io.File;

public class PicShareActivity extends GaltedexBaseActivity implements View.OnClickListener {
    private TextView clean_tv;
    private TextView title_tv;
    private TextView back_tv;
    private EditText content_edit;
    /**
     * These three come from Intent extras in initData; path is read only for type "2".
     */
    private String keywordId;
    private String type;
    private String path;
    private File mBitFile;
    private ImageView phone_img;

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_pic_share;
    }

    @Override
    protected void initView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        clean_tv = (TextView) findViewById(R.id.clean_tv);
        back_tv = (TextView) findViewById(R.id.back_tv);
        content_edit = (EditText) findViewById(R.id.content_edit);
        phone_img = (ImageView) findViewById(R.id.phone_img);
    }


    Bundle extras;
    private Bitmap photo;
    @Override
    protected void initData() {
        keywordId = getIntent().getStringExtra("keywordId");
        type = getIntent().getStringExtra("type");
        // Any type other than "1" or "2" matches neither branch, so the title keeps its layout
        // text and clean_tv does nothing in onClick.
        if ("1".equals(type)) {
            title_tv.setText("纯文字分享");
        } else if ("2".equals(type)) {
            // Type "2" needs a "path" extra. BitmapFactory.decodeFile returns null for a file it
            // cannot decode, which leaves the preview empty.
            path = getIntent().getStringExtra("path");
            mBitFile = new File(path);
            Bitmap bitmap = BitmapFactory.decodeFile(mBitFile.getPath());
            phone_img.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void setListener() {
        clean_tv.setOnClickListener(this);
        back_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.clean_tv:
                if ("1".equals(type)) {
                    // Trimming means input of only spaces counts as empty and is rejected with a
                    // toast.
                    String content = content_edit.getText().toString().trim();
                    if (content.length() > 0) {
                        submit(content);
                    } else {
                        ToastAlone.show("分享内容不能为空");
                    }
                } else if ("2".equals(type)) {
                    String content = content_edit.getText().toString().trim();
                    if (content.length() > 0) {
                        // Sends the file loaded in initData, not a new read of the path.
                        submitPic(content, mBitFile);
                    } else {
                        ToastAlone.show("分享内容不能为空");
                    }
                }
                break;
            default:
                break;
        }
    }

    private void submitPic(String content, File file) {
        // NI.SharePic carries keywordId, the text and the image file. A loading indicator covers
        // the request.
        NetRequest.getInstance().post(mContext,
                NI.SharePic(keywordId, content, file)
                , new RequestHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // On error code "0" a success toast is shown and the screen closes.
                        JsonObject result = new Gson().fromJson(response, JsonObject.class);
                        if ("0".equals(result.get("error").getAsString())) {
                            ToastAlone.show("分享成功，刷新分享列表");
                            finish();
                        } else if ("20".equals(result.get("error").getAsString())) {

                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissLoading();
                    }
                });
    }

    private void submit(String content) {
        // The text-only share shows no loading indicator, because its onStart and onFinish do
        // nothing.
        NetRequest.getInstance().post(mContext,
                NI.ShareText(keywordId, content)
                , new RequestHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        JsonObject result = new Gson().fromJson(response, JsonObject.class);
                        // Handled like the picture share: "0" shows a toast and closes, "20" is
                        // ignored, and other codes show nothing.
                        if ("0".equals(result.get("error").getAsString())) {
                            ToastAlone.show("分享成功，刷新分享列表");
                            finish();
                        } else if ("20".equals(result.get("error").getAsString())) {

                        }
                    }

                    @Override
                    public void onFinish() {


                    }
                });

    }
}
