/*
 * Finishes a phone registration: the user enters the SMS code, a password and a nickname, and can
 * pick an avatar by camera or gallery before submitting. A chosen image goes through
 * CropperActivity and then setImage, which records it in mBitFile. On submit, registerUploadPic
 * uploads that file, or a bundled default, and stores the returned URL in SPUtil. Only then does
 * registerRegisterInfo send the register request, which reads that URL back. A successful register
 * saves the returned account fields, logs in through UserUtil, posts a home-page event and closes,
 * while a one-second Handler loop drives the resend-code countdown on yz_cx.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.FileUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.galtedex.C;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.bean.event.UpdateHomePagePosEvent;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.FrescoImageShowUtil;
import com.galtedex.utils.SPUtil;
import com.galtedex.utils.ToastAlone;
import com.galtedex.utils.UserUtil;
import com.galtedex.view.title.TitleCanBackLayout;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * Handles clicks for the resend button, the avatar area and the picker panel's camera, gallery and
 * cancel options; the register button gets its own listener.
 */
public class RegisterOKActivity extends GaltedexBaseActivity implements View.OnClickListener {
	private TitleCanBackLayout        title;
	private SimpleDraweeView          user_img;
	private RelativeLayout            head_img;
	private TextView                  btnRegisterDone, yz_cx, canel, pic_share, paizhao_share;
	private EditText                  etCheckNum, etPassword, etNickName;
	private LinearLayout              img_lin;
	/**
	 * Avatar file set only after cropping; while it is null, registerUploadPic falls back to the
	 * bundled default image.
	 */
	private File                      mBitFile;
	/**
	 * Phone number from the "pn" extra, sent with every resend-code request.
	 */
	private String                    pn;
	/**
	 * Name of the photo the camera is asked to write; onActivityResult rebuilds the path from it,
	 * so it is saved and restored with the instance state.
	 */
	private String                    fileName;
	/**
	 * Seconds left on the resend countdown; it starts at 59 and is set back to 59 on each resend.
	 */
	private int                       TimeNum      = 59;
	public static final File          FILE_SDCARD  = Environment.getExternalStorageDirectory();
	public static final File          FILE_LOCAL   = new File(FILE_SDCARD, "vCar");
	/**
	 * Camera output directory under external storage; selectCamera creates it when it is missing.
	 */
	public static final File          FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int CROP_PICTURE = 2;
	private static final int CHOOSE_PICTURE = 3;
	/**
	 * Receives message 0 once per second from TimeCheck's delayed runnable. At zero it restores
	 * the button's label, colors and clickability; otherwise it keeps the waiting look and
	 * schedules the next tick.
	 */
	Handler                           mHandler     = new Handler() {
		                                                   public void handleMessage(Message msg) {
			                                                   switch (msg.what) {
			                                                   case 0:
				                                                   if (TimeNum == 0) {
					                                                   yz_cx.setText("发送验证码");
					                                                   yz_cx.setClickable(true);
					                                                   yz_cx.setBackgroundResource(R.drawable.login_btn_bg);
					                                                   yz_cx.setTextColor(getResources()
							                                                   .getColor(R.color.white));
				                                                   } else {
					                                                   yz_cx.setBackgroundResource(R.drawable.wc_btn_bg);
					                                                   yz_cx.setTextColor(getResources()
							                                                   .getColor(R.color.color_69));
					                                                   TimeCheck();
				                                                   }
				                                                   break;
			                                                   default:
				                                                   break;
			                                                   }
		                                                   };
	                                                   };
	                                                   
	@Override
	protected int getContentViewResId() {
		return R.layout.wc_activity_register_ok;
	}
	
	@Override
	protected void initView() {
		btnRegisterDone = (TextView) findViewById(R.id.btnRegisterDone);
		yz_cx = (TextView) findViewById(R.id.yz_cx);
		etCheckNum = (EditText) findViewById(R.id.etCheckNum);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etNickName = (EditText) findViewById(R.id.etNickName);
		title = (TitleCanBackLayout) findViewById(R.id.title);
		head_img = (RelativeLayout) findViewById(R.id.head_img);
		user_img = (SimpleDraweeView) findViewById(R.id.user_img);
		canel = (TextView) findViewById(R.id.canel);
		paizhao_share = (TextView) findViewById(R.id.paizhao_share);
		pic_share = (TextView) findViewById(R.id.pic_share);
		img_lin = (LinearLayout) findViewById(R.id.img_lin);
	}
	
	@Override
	protected void initData() {
		// The countdown starts as soon as the screen opens, so the resend button stays disabled
		// for the first cycle.
		TimeCheck();
		pn = getIntent().getStringExtra("pn");
	}
	
	/**
	 * Shows the remaining seconds, disables the button and schedules one tick, and the handler
	 * calls back here until TimeNum reaches 0. Starting from 59, the button becomes clickable
	 * again after 59 ticks of one second each.
	 */
	private void TimeCheck() {
		yz_cx.setText("验证码已发送：" + TimeNum + "秒");
		yz_cx.setClickable(false);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				TimeNum--;
				mHandler.sendEmptyMessage(0);
			}
		}, 1000);
	}
	
	@Override
	protected void setListener() {
		title.setBackFuncListener(this);
		btnRegisterDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});
		yz_cx.setOnClickListener(this);
		head_img.setOnClickListener(this);
		canel.setOnClickListener(this);
		pic_share.setOnClickListener(this);
		paizhao_share.setOnClickListener(this);
	}
	
	/**
	 * 注册
	 */
	private void register() {
		registerRegisterInfo(); 
	}
	private void registerRegisterInfo()
	{
		String checkNum = etCheckNum.getText().toString();
		String password = etPassword.getText().toString();
		String nickName = etNickName.getText().toString();
		
		// Checks run in the order code, password, nickname; the first empty field shows its toast
		// and nothing is sent.
		if (TextUtils.isEmpty(checkNum)) {
			ToastAlone.show("手机验证码不可为空！");
			return;
		} else if (TextUtils.isEmpty(password)) {
			ToastAlone.show("密码不可为空！");
			return;
		} else if (TextUtils.isEmpty(nickName)) {
			ToastAlone.show("昵称不可为空！");
			return;
		}
		
		// 先上传头像（未选择时用默认头像），再用返回的地址注册
		showLoading();
		// The avatar upload has to succeed first, because its success path stores the image URL
		// that the register request below reads from SPUtil.
		registerUploadPic(new SuccessFailedListener() {
			public void success() {
				NetRequest.getInstance().post(mContext, NI.User_Register(checkNum, nickName, password, SPUtil.getInstance().getString(C.SP.USER_REGISTER_PIC_URL, "")), new RequestHandler() {
					public void onStart() {
						showLoading();
					}
			
					public void onSuccess(String response) {
						JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
						// Error 0 means the account was created; any other value ends the flow
						// with a failure toast.
						switch (jsonObject.get("error").getAsInt()) {
						case 0:
							MobclickAgent.onEvent(mContext, "register_success");
							// Stores the chat credentials, user id, user name and token returned
							// by the server before logging in.
							SPUtil.getInstance().putString(C.SP.LOGIN_HX_USERNAME, jsonObject.get("easemobUserName").getAsString());
							SPUtil.getInstance().putString(C.SP.LOGIN_HX_PASSWORD, jsonObject.get("easemobPassword").getAsString());
							SPUtil.getInstance().putString(C.SP.LOGIN_USER_ID, jsonObject.get("userId").getAsString());
							SPUtil.getInstance().putString(C.SP.LOGIN_USERNAME, jsonObject.get("userName").getAsString());
							SPUtil.getInstance().putString(C.SP.USER_TOKEN, jsonObject.get("token").getAsString());
					
							SPUtil.getInstance().putString(C.SP.USER_ID, jsonObject.get("userId").getAsString()); // 修改当前正在使用的用户user_id
				
							// The typed password is stored as well, and the same value is handed
							// to UserUtil.login.
							SPUtil.getInstance().putString(C.SP.LOGIN_PASSWORD, password);
					
							UserUtil.login(mContext, password, new SuccessFailedListener() {
						
								public void success() {
									dismissLoading();
									ToastAlone.show("注册成功");
									//回到主线程通知首页刷新登录状态和“我的”微词
									runOnUiThread(new Runnable() {
										public void run() {
											EventBus.getDefault().post(new UpdateHomePagePosEvent(0));
										}
									});
									finish();
								}
						
								// When login fails, only the loading indicator is cleared; the
								// screen stays open and the stored account fields remain.
								public void failed() {
									dismissLoading();
								}
							});
							break;
						default:
							dismissLoading();
							ToastAlone.show("注册失败");
							break;
						}
					}
			
					public void onFinish() {
					}
				});
			}
			
			// An upload failure stops the flow before any register request is sent.
			public void failed() {
				dismissLoading();
				ToastAlone.show("头像上传失败");
			}
		});
	}
	
	/**
	 * Uploads the avatar and reports back through the listener. On error 0 it stores the returned
	 * imageUrl under USER_REGISTER_PIC_URL before calling success; any other code calls failed.
	 */
	private void registerUploadPic(final SuccessFailedListener successFailedListener) {
		File file;
		if (mBitFile != null) {
			file = mBitFile;
		} else {
			// Without a chosen avatar, the bundled raw image is copied into the cache directory,
			// and the exists check means later attempts reuse that copy.
			file = new File(getCacheDir(), "default_register_user_head.png");
			if (!file.exists()) {
				InputStream is = getResources().openRawResource(R.raw.defaut_file);
				FileUtils.writeFile(file, is);
			}
		}
		NetRequest.getInstance().post(mContext, NI.Wekey_Common_Picture_Upload(file), new RequestHandler() {
			public void onStart() {
			}
			
			public void onSuccess(String response) {
				JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
				int error = jsonObject.get("error").getAsInt();
				switch (error) {
				case 0:
					String imageUrl = jsonObject.get("imageUrl").getAsString();
					SPUtil.getInstance().putString(C.SP.USER_REGISTER_PIC_URL, imageUrl);
					successFailedListener.success();
					break;
				default:
					successFailedListener.failed();
					break;
				}
			}
			
			public void onFinish() {
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Camera and gallery both hide the picker panel first and need mounted external storage
		// before launching.
		case R.id.paizhao_share:
			img_lin.setVisibility(View.GONE);
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				/** 未检测到SD卡，.*/
				Toast.makeText(this, "未检测到SD卡", Toast.LENGTH_SHORT).show();
			} else {
				/** 打开相机获取头像.*/
				selectCamera();
			}
			break;
		case R.id.pic_share:
			img_lin.setVisibility(View.GONE);
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				/** 未检测到SD卡，.*/
				Toast.makeText(this, "未检测到SD卡", Toast.LENGTH_SHORT).show();
			}else{
				/** 打开图库获取头像.*/
				selectPhoto();
			}
			break;
		case R.id.canel:
			img_lin.setVisibility(View.GONE);
			break;
		// This branch can only be reached once the countdown has ended, because TimeCheck makes
		// the button unclickable while it runs.
		case R.id.yz_cx:
			TimeNum = 59;
			TimeCheck();
			sendYz();
			break;
		// Tapping the avatar area shows the picker panel with its camera, gallery and cancel
		// options.
		case R.id.head_img:
			img_lin.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Asks the server to text a code to pn with the type "PASSWORD" and maps the error field to a
	 * toast. Code 0 means sent, 2 shows the server's errorMsg, 8 means the phone is already
	 * registered, and anything else is a generic failure.
	 */
	private void sendYz() {
		NetRequest.getInstance().get(mContext, NI.Common_Mobile_Send(pn, "PASSWORD"), new RequestHandler() {
			public void onStart() {
			}
			
			public void onSuccess(String response) {
				// The phone number is remembered whenever the server answers, whatever the error
				// code.
				SPUtil.getInstance().putString(C.SP.LAST_USE_PHONE_NUM, pn);
				JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
				String error = jsonObject.get("error").getAsString();
				if ("0".equals(error)) {
					ToastAlone.show("验证码发送成功");
				} else if ("2".equals(error)) {
					ToastAlone.show("验证码发送失败\n" + jsonObject.get("errorMsg").getAsString());
				} else if ("8".equals(error)) {
					ToastAlone.show("手机已经注册");
				} else {
					ToastAlone.show("验证码发送失败");
				}
			}
			
			public void onFinish() {
				dismissLoading();
			}
		});
	}
	
	/**
	 * 将图片设置到ImageView上
	 * 
	 * @param path
	 */
	private void setImage(String path) {
		// Recording the file here is what makes registerUploadPic upload the cropped image instead
		// of the default.
		mBitFile = new File(path);
		BitmapFactory.decodeFile(path);
		FrescoImageShowUtil.simpleDraweeViewShow(user_img, path);
	}
	
	/**
	 * 打开图库
	 */
	private void selectPhoto() {
		Intent intent = new Intent();
		/** 开启Pictures画面Type设定为image. */
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		/** 取得相片后返回本画面. */
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	/**
	 * 打开相机
	 */
	private void selectCamera() {
		// 用当前时间给取得的图片命名
		fileName = String.valueOf(new Date().getTime()) + ".jpg";
		// 保存到指定路径
		File filePath = FILE_PIC_SCREENSHOT;
		// The output directory is created before the camera is launched with a file URI inside it.
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(filePath, fileName);
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// The path is rebuilt from FILE_PIC_SCREENSHOT and fileName rather than read from
				// data, because the camera wrote to the URI chosen in selectCamera.
				File file = new File(FILE_PIC_SCREENSHOT, fileName);
				Intent intent = new Intent(this, CropperActivity.class);
				intent.putExtra("path", file.getAbsolutePath());
				// Camera and gallery images both pass through CropperActivity, whose result
				// carries the cropped file's path in the "path" extra handled under CROP_PICTURE.
				startActivityForResult(intent, CROP_PICTURE);
				break;
			case CROP_PICTURE:
				String path = data.getStringExtra("path");
				setImage(path);
				break;
			case CHOOSE_PICTURE:
				if (data == null) {
					return;
				}
				Uri uri = data.getData();
				// A URI with an authority is resolved to a file path through the DATA column; a
				// URI without one has its path used directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(
							uri,
							new String[] { MediaStore.Images.Media.DATA },
							null,
							null,
							null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径；没有这一行或这一列也是没找到
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String pathPic = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
					cursor.close();
					if (null == pathPic) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent2 = new Intent(this, CropperActivity.class);
					intent2.putExtra("path", pathPic);
					startActivityForResult(intent2, CROP_PICTURE);
				} else {
					Intent intent2 = new Intent(this, CropperActivity.class);
					intent2.putExtra("path", uri.getPath());
					startActivityForResult(intent2, CROP_PICTURE);
				}
				break;

			default:
				break;
			}
		}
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
		fileName = savedInstanceState.getString("fileName");
	}

	@Override
	protected void onDestroy() {
		// 离开界面时停止倒计时
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
