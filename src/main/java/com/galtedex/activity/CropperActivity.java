/*
 * initData builds the bitmap once and keeps it in mBitmap, and the confirm button later compresses
 * it. Back from the title bar finishes without setting a result.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.utils.ToastAlone;
import com.galtedex.view.title.TitleCanBackLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：传入 "path"，取图片中间的正方形并缩到 SIZE 像素，
 * 确定后写成 jpg 放进缓存目录，以 RESULT_OK 返回新文件的 "path"
 */
public class CropperActivity extends GaltedexBaseActivity {

    /**
     * Target edge in pixels. Sampling stops before the short side drops below it, and larger crops
     * are scaled down to it.
     */
    private static final int SIZE = 400;

    private TitleCanBackLayout title;
    private ImageView cropper_img;
    private Button btnCropOk;
    private String path;
    private Bitmap mBitmap;

    @Override
    protected void loadIntentData() {
        path = getIntent().getStringExtra("path");
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_activity_cropper;
    }

    @Override
    protected void initView() {
        title = (TitleCanBackLayout) findViewById(R.id.title);
        cropper_img = (ImageView) findViewById(R.id.cropper_img);
        btnCropOk = (Button) findViewById(R.id.btnCropOk);
    }

    @Override
    protected void initData() {
        mBitmap = cropSquare(path);
        // A null path or an undecodable file ends the screen with a toast and no result.
        if (mBitmap == null) {
            ToastAlone.show("图片读取失败");
            finish();
            return;
        }
        cropper_img.setImageBitmap(mBitmap);
    }

    @Override
    protected void setListener() {
        title.setBackFuncListener(this);
        btnCropOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp in the name gives each confirm its own cache file.
                File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // JPEG at quality 90. The bitmap is already square and at most SIZE per side.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastAlone.show("图片保存失败");
                    return;
                } finally {
                    try {
                        // Runs on the error path too, before the early return.
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                finish();
            }
        });
    }

    /**
     * 读图（按比例缩小读取），取中间正方形，大于 SIZE 时缩到 SIZE
     */
    private Bitmap cropSquare(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass reads the size without allocating pixels. An unreadable file
        // leaves a non-positive size, which returns null below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int min = Math.min(options.outWidth, options.outHeight);
        if (min <= 0) return null;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved short side still reaches SIZE. Example: a
        // 3000x2000 image gives min 2000. 2000/2 and 2000/4 pass, 2000/8=250 fails, so the sample
        // size is 4 and the decode is about 750x500.
        while (min / (options.inSampleSize * 2) >= SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        if (src == null) return null;
        int side = Math.min(src.getWidth(), src.getHeight());
        // Offsets center the square. Continuing the example, side 500 starts at x=(750-500)/2=125,
        // y=0.
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
        // Only shrinks, so a crop at or below SIZE keeps its size.
        if (side > SIZE) {
            square = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        }
        return square;
    }
}
