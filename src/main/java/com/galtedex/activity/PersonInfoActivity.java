/*
 * Shows the signed-in user's profile, read from SPUtil preferences every time the screen resumes,
 * and opens a separate screen to edit each field. Changing the avatar works in steps. img_rel
 * opens the img_lin chooser. A camera shot or gallery pick (both need mounted external storage)
 * comes back in onActivityResult and is sent to CropperActivity under a "path" extra. The cropped
 * path it returns is uploaded by setImage and submitPic. The fileName field links selectCamera to
 * the TAKE_PICTURE result and is kept in instance state across recreation, and a successful upload
 * stores the server's file name as HEADIMAGE.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.File;
import java.util.Date;

public class PersonInfoActivity extends GaltedexBaseActivity implements View.OnClickListener {
    private TextView back_tv;
    private TextView user_name;
    private TextView user_xb;
    private TextView user_des;
    private ImageView user_img;
    private TextView paizhao_share;
    private TextView pic_share;
    private TextView canel;
    private TextView user_add;
    private TextView user_age;
    private RelativeLayout username_rel;
    private RelativeLayout des_lin;
    private RelativeLayout img_rel;
    private RelativeLayout age_rel;
    private RelativeLayout add_rel;
    private RelativeLayout sex_lin;
    /**
     * Chooser panel with the camera, gallery and cancel options; img_rel shows it and each of the
     * three options hides it again.
     */
    private LinearLayout img_lin;

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_person_info;
    }

    @Override
    public void onClick(View view) {
        // The four text fields are edited in ChangeInfoActivity, chosen by the "type" extra (SEX,
        // USERNAME, AGE, INTRO), and the location in CountryActivity. No result is awaited,
        // because onResume rereads the stored values when the user comes back.
        switch (view.getId()) {
            case R.id.img_rel:
                img_lin.setVisibility(View.VISIBLE);
                break;
            case R.id.paizhao_share:
                // The panel is hidden before the storage check, so it closes even when the "no SD
                // card" toast stops the capture.
                img_lin.setVisibility(View.GONE);
                if (!Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(this, "未检测到SD卡", Toast.LENGTH_SHORT).show();
                } else {
                    selectCamera();
                }
                break;
            case R.id.pic_share:
                // Same storage check as the camera path, but this one opens the gallery picker
                // instead.
                img_lin.setVisibility(View.GONE);
                if (!Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(this, "未检测到SD卡", Toast.LENGTH_SHORT).show();
                } else {
                    selectPhoto();
                }
                break;
            case R.id.canel:
                img_lin.setVisibility(View.GONE);
                break;
            case R.id.back_tv:
                finish();
                break;
            case R.id.sex_lin:
                startActivity(new Intent().setClass(getApplicationContext(),ChangeInfoActivity.class).putExtra("type","SEX"));
                break;
            case R.id.username_rel:
                startActivity(new Intent().setClass(getApplicationContext(),ChangeInfoActivity.class).putExtra("type","USERNAME"));
                break;
            case R.id.age_rel:
                startActivity(new Intent().setClass(getApplicationContext(),ChangeInfoActivity.class).putExtra("type","AGE"));
                break;
            case R.id.add_rel:
                // CountryActivity is started with no extras; like the other editors, its outcome
                // shows up only through the preferences reread in onResume.
                startActivity(new Intent().setClass(getApplicationContext(),CountryActivity.class));
                break;
            case R.id.des_lin:
                startActivity(new Intent().setClass(getApplicationContext(),ChangeInfoActivity.class).putExtra("type","INTRO"));
                break;

            default:
                break;
        }
    }


    /**
     * Request codes 1, 2 and 3. Because they are distinct, onActivityResult can tell the camera,
     * crop and gallery results apart.
     */
    private static final int TAKE_PICTURE = 0x000001;
    private static final int CROP_PICTURE = 2;
    private static final int CHOOSE_PICTURE = 3;
    /**
     * These paths are resolved once, when the class loads. Camera photos go to images/screenshots
     * inside a vCar folder at the root of external storage.
     */
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, "vCar");
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
    /**
     * Name of the pending camera photo. selectCamera sets it, the TAKE_PICTURE result reads it,
     * and onRestoreInstanceState restores it.
     */
    private String fileName;
    /**
     * The cropped image file most recently passed to submitPic.
     */
    private File mBitFile;

    //选择图片
    private void selectPhoto() {
        // Gallery pick limited to images. The returned Uri is resolved to a file path in the
        // CHOOSE_PICTURE branch of onActivityResult.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");//相片类型
        startActivityForResult(intent, CHOOSE_PICTURE);
    }

    //拍摄图像
    private void selectCamera() {
        //拍照并剪切
        fileName = String.valueOf(new Date().getTime()) + ".jpg";

        // The name built above is the current time in milliseconds plus ".jpg", so each capture
        // gets a new file instead of overwriting the last one.
        File filePath = FILE_PIC_SCREENSHOT;
        // mkdirs creates the whole vCar/images/screenshots chain when it is missing; its boolean
        // result is not checked.
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = new File(filePath, fileName);
        // The file Uri goes in EXTRA_OUTPUT, so the camera app writes the full image to that file.
        // That is why the TAKE_PICTURE branch rebuilds the path from fileName instead of reading
        // the result Intent.
        Uri imageUri = Uri.fromFile(imageFile);// 获取文件的Uri
        intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    // 拍照时本界面可能被系统回收，照片文件名随状态保存
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring fileName lets the TAKE_PICTURE branch rebuild the photo path even after the
        // activity was destroyed while the camera was open; getString gives null when the key is
        // absent.
        fileName = savedInstanceState.getString("fileName");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sex 0, which is also the default when unset, shows 女 and any other value shows 男. Age
        // gets the 岁 suffix, so 25 shows "25岁" and an unset age shows "0岁".
        user_name.setText(SPUtil.getInstance().getString(C.SP.LOGIN_USERNAME, ""));
        if (SPUtil.getInstance().getInt(C.SP.SEX, 0)==0){
            user_xb.setText("女");
        }else {
            user_xb.setText("男");
        }
        user_des.setText(SPUtil.getInstance().getString(C.SP.INTRO, ""));
        if (SPUtil.getInstance().getString(C.SP.HEADIMAGE, "")!=null){
            // The stored HEADIMAGE string, which after an upload is the server's fileName, is
            // parsed straight into a Uri for the ImageView.
            user_img.setImageURI(Uri.parse(SPUtil.getInstance().getString(C.SP.HEADIMAGE, "")));
        }
        user_age.setText(SPUtil.getInstance().getInt(C.SP.AGE, 0)+"岁");
        user_add.setText(SPUtil.getInstance().getString(C.SP.USER_LOCATION, ""));
    }

    @Override
    protected void initView() {
        // Binds every view field that onClick, onResume and setListener use; a missing id in
        // wc_person_info would leave its field null.
        user_img = (ImageView) findViewById(R.id.user_img);
        canel = (TextView) findViewById(R.id.canel);
        paizhao_share = (TextView) findViewById(R.id.paizhao_share);
        pic_share = (TextView) findViewById(R.id.pic_share);
        user_xb = (TextView) findViewById(R.id.user_xb);
        user_des = (TextView) findViewById(R.id.user_des);
        user_add = (TextView) findViewById(R.id.user_add);
        user_age = (TextView) findViewById(R.id.user_age);
        back_tv = (TextView) findViewById(R.id.back_tv);
        user_name = (TextView) findViewById(R.id.user_name);
        username_rel = (RelativeLayout) findViewById(R.id.username_rel);
        des_lin = (RelativeLayout) findViewById(R.id.des_lin);
        img_rel = (RelativeLayout) findViewById(R.id.img_rel);
        age_rel = (RelativeLayout) findViewById(R.id.age_rel);
        sex_lin = (RelativeLayout) findViewById(R.id.sex_lin);
        add_rel = (RelativeLayout) findViewById(R.id.add_rel);
        img_lin = (LinearLayout) findViewById(R.id.img_lin);


    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        // Ten views share this listener, and each id has its own case in onClick.
        add_rel.setOnClickListener(this);
        back_tv.setOnClickListener(this);
        username_rel.setOnClickListener(this);
        sex_lin.setOnClickListener(this);
        des_lin.setOnClickListener(this);
        img_rel.setOnClickListener(this);
        canel.setOnClickListener(this);
        pic_share.setOnClickListener(this);
        paizhao_share.setOnClickListener(this);
        age_rel.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result skips every branch, so nothing is cropped or uploaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE: {
                    // Rebuilds the same file selectCamera asked the camera to write, using the
                    // saved or restored fileName.
                    File imageFile = new File(FILE_PIC_SCREENSHOT, fileName);
                    Intent intent = new Intent(this, CropperActivity.class);
                    intent.putExtra("path", imageFile.getAbsolutePath());
                    // The photo is always cropped before upload; CropperActivity answers with
                    // CROP_PICTURE.
                    startActivityForResult(intent, CROP_PICTURE);
                }
                break;
                case CROP_PICTURE: {
                    // CropperActivity returns the cropped file's absolute path under the same
                    // "path" key it was given.
                    String path = data.getStringExtra("path");
                    this.setImage(path);
                }
                break;
                case CHOOSE_PICTURE:
                    // A Uri with an authority (a content Uri) is looked up in the MediaStore DATA
                    // column to get a file path. A Uri without one is treated as a file Uri, and
                    // its getPath is used directly.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            //查询选择图片
                            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            //返回 没找到选择图片
                            if (null == cursor) {
                                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //光标移动至开头 获取图片路径
                            // Reads the DATA column, which holds the file path; the cursor is
                            // closed before CropperActivity is started. No row or no column is
                            // treated as not found.
                            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            String path = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
                            cursor.close();
                            if (null == path) {
                                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(this, CropperActivity.class);
                            intent.putExtra("path", path);
                            startActivityForResult(intent, CROP_PICTURE);
                        } else {
                            Intent intent = new Intent(this, CropperActivity.class);
                            intent.putExtra("path", uri.getPath());
                            startActivityForResult(intent, CROP_PICTURE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setImage(String path) {
        // Keeps the cropped file in mBitFile and starts the upload.
        mBitFile = new File(path);
        submitPic(mBitFile);
    }

    private void submitPic(File file) {
        // NI.Update_img builds the multipart request for the file. The loading indicator is shown
        // in onStart and dismissed in onFinish.
        NetRequest.getInstance().post(mContext,
                NI.Update_img(file)
                , new RequestHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(String response) {
                        JsonObject result = new Gson().fromJson(response, JsonObject.class);
                        // Error "0" stores the server's fileName as HEADIMAGE and shows it at
                        // once, so later onResume calls show the same avatar. Error "20" does
                        // nothing, and any other code shows an upload-failed toast.
                        if ("0".equals(result.get("error").getAsString())) {
                            SPUtil.getInstance().putString(C.SP.HEADIMAGE,result.get("fileName").getAsString());
                            user_img.setImageURI(Uri.parse(SPUtil.getInstance().getString(C.SP.HEADIMAGE, "")));
                        } else if ("20".equals(result.get("error").getAsString())) {

                        } else {
                            ToastAlone.show("头像上传失败");
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissLoading();
                    }
                });

    }


}
