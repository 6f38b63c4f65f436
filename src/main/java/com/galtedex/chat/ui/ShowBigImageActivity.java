/*
 * Full-screen viewer for a chat image: it reads a local Uri or a remote path from the intent,
 * shows it in a Fresco view and closes when the image is tapped.
 */
package com.galtedex.chat.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.R;

/**
 * 聊天大图：extra "uri" 为本地图片，"remotepath" 为服务器地址，点击关闭
 */
public class ShowBigImageActivity extends GaltedexBaseActivity {

    private SimpleDraweeView ivBigImage;
    private Uri uri;

    @Override
    protected void loadIntentData() {
        uri = getIntent().getParcelableExtra("uri");
        String remotePath = getIntent().getStringExtra("remotepath");
        // The "uri" extra wins; the remote path is parsed only when no uri was passed and the path
        // is not empty.
        if (uri == null && !TextUtils.isEmpty(remotePath)) {
            uri = Uri.parse(remotePath);
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_ac_show_big_image;
    }

    @Override
    protected void initView() {
        ivBigImage = fViewById(R.id.ivBigImage);
    }

    @Override
    protected void initData() {
        // With neither extra the view stays empty, and a tap still closes the screen.
        if (uri != null) {
            ivBigImage.setImageURI(uri);
        }
    }

    @Override
    protected void setListener() {
        ivBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
