/*
 * Hosts the group chat screen: a ViewPager of fragments for one group id, a tab view kept in step
 * with it, and overlay panels for sharing. With no group id it shows a dialog; the resulting
 * CREATE event, received over EventBus, creates the group on the server and then builds the pager.
 * With an id, members come from the intent JSON or a request and are indexed by easemobName.
 * showData then loads the group on a worker thread and attaches the adapter on the UI thread.
 * Captured or picked photos go to PicShareActivity along with the group's id.
 */
package com.galtedex.chat.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.activity.PicShareActivity;
import com.galtedex.bean.UserBean;
import com.galtedex.chat.adapter.ChatIndexViewPagerAdapter;
import com.galtedex.chat.bean.event.CreateNewGaltedexEvent;
import com.galtedex.chat.view.CreateNewGaltedexDialog;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.ToastAlone;
import com.galtedex.utils.UserUtil;
import com.galtedex.view.GroupChatTabView;
import com.galtedex.view.title.TitleCanBackLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * @类名: ChatIndexActivity
 * @描述: 群聊首页面Activity
 * 
 */
public class ChatIndexActivity extends GaltedexBaseActivity implements View.OnClickListener {

  private ViewPager chatIndexViewPager;
  private TitleCanBackLayout title;
  private ChatIndexViewPagerAdapter adapter;
  private GroupChatFragment groupChatFragment;
  private GroupChatTabView groupChatTabView;
  private LinearLayout ql_add_lin, yh_add_lin, share_lin;
  private TextView clean_text, pb_message, exit_text, clean_info_text, cz_jl_text, cz_xq_text, canel_ql, canel_yh, canel,
      add_share, pic_share, text_share, paizhao_share;
  private CreateNewGaltedexDialog newGaltedexDialog;

  private View zzc_view;
  /** 比特图片 */
  private File mBitFile;
  /** 文件夹名称 */
  public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
  public static final File FILE_LOCAL = new File(FILE_SDCARD, "vCar");
  /**
   * Camera photos are written under FILE_SDCARD/vCar/images/screenshots. selectCamera creates this
   * directory when it is missing, and onActivityResult rebuilds the photo's file from it.
   */
  public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
  /**
   * Request codes passed to startActivityForResult and switched on in onActivityResult.
   */
  private static final int TAKE_PICTURE = 1;
  private static final int CROP_PICTURE = 2;
  private static final int CHOOSE_PICTURE = 3;

  /**
   * Name of the pending camera photo: the current time in milliseconds followed by .jpg. It is
   * kept across activity recreation through the saved-state methods.
   */
  private String fileName;
  private String hxGroupId;// 聊天群组id
  private String hxGroupName;
  /**
   * JSON whose users.values array holds the group members; initData parses it.
   */
  public String keywordGetResult;
  /**
   * groupUsers keeps the order of the JSON list, and groupUsers4HXIdKey indexes the same UserBean
   * objects by easemobName. Both are rebuilt together after each parse.
   */
  private ArrayList<UserBean> groupUsers;
  private HashMap<String, UserBean> groupUsers4HXIdKey;
  /**
   * Written on showData's worker thread and read on the UI thread. The share handlers call
   * emGroup.getGroupId(), so they need showData to have set it.
   */
  EMGroup emGroup;

  @Override
  protected int getContentViewResId() {
    return R.layout.wc_ac_chat_index;
  }

  /**
   * No group id means a new galtedex is made in initData; keywordGetResult, when present, already
   * carries the member list.
   */
  @Override
  protected void loadIntentData() {
    hxGroupId = getIntent().getStringExtra("hxGroupId");
    hxGroupName = getIntent().getStringExtra("hxGroupName");
    keywordGetResult = getIntent().getStringExtra("keywordGetResult");

  }

  @Override
  protected void initView() {
    // 显示
    ql_add_lin = (LinearLayout) findViewById(R.id.ql_add_lin);
    yh_add_lin = (LinearLayout) findViewById(R.id.yh_add_lin);
    zzc_view = (View) findViewById(R.id.zzc_view);
    clean_text = (TextView) findViewById(R.id.clean_text);
    pb_message = (TextView) findViewById(R.id.pb_message);
    exit_text = (TextView) findViewById(R.id.exit_text);
    canel_ql = (TextView) findViewById(R.id.canel_ql);
    canel_yh = (TextView) findViewById(R.id.canel_yh);
    clean_info_text = (TextView) findViewById(R.id.clean_info_text);
    cz_jl_text = (TextView) findViewById(R.id.cz_jl_text);
    cz_xq_text = (TextView) findViewById(R.id.cz_xq_text);
    add_share = (TextView) findViewById(R.id.add_share);
    // At this point visibility depends on login only; onPageSelected later also restricts it to
    // page 2.
    add_share.setVisibility(UserUtil.isLogin() ? View.VISIBLE : View.GONE);
    canel = (TextView) findViewById(R.id.canel);
    pic_share = (TextView) findViewById(R.id.pic_share);
    paizhao_share = (TextView) findViewById(R.id.paizhao_share);
    text_share = (TextView) findViewById(R.id.text_share);
    share_lin = (LinearLayout) findViewById(R.id.share_lin);

    title = (TitleCanBackLayout) findViewById(R.id.title);
    chatIndexViewPager = (ViewPager) findViewById(R.id.chatIndexViewPager);
    groupChatTabView = (GroupChatTabView) findViewById(R.id.groupChatTabView);

  }

  @Override
  protected void initData() {
    // The adapter is built here but attached only in showData, after the group lookup. On the
    // create path, the CREATE handler builds a new adapter with the new id.
    adapter = new ChatIndexViewPagerAdapter(getSupportFragmentManager(), hxGroupId);

    if (TextUtils.isEmpty(hxGroupId)) {
      // 新建微词对话框
      newGaltedexDialog = new CreateNewGaltedexDialog(mContext);
      newGaltedexDialog.show();
    } else { // 已有群聊
    	
    	groupUsers = new ArrayList<UserBean>();
    	if(!TextUtils.isEmpty(keywordGetResult)) {
    		// This outer parse sits outside the try. Only a JsonSyntaxException from the list
    		// conversion is caught, and it leaves an empty list.
    		JsonObject jsonObject = new Gson().fromJson(keywordGetResult, JsonObject.class);
    		Type type = new TypeToken<ArrayList<UserBean>>(){}.getType();
    		try {
    			groupUsers = new Gson().fromJson(jsonObject.getAsJsonObject("users").getAsJsonArray("values"), type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				groupUsers = new ArrayList<UserBean>();
			}
			
			// Clears the map before refilling it, so members from an earlier parse do not linger.
			clearGroupUsers4HXIdKey();
			
			// fromJson can return null, for example for a JSON null value, so the loop is guarded.
			if (groupUsers != null) {
	    		for (UserBean u : groupUsers) {
	    			addGroupUsers4HXIdKey(u);
	    		}
	    	}
    	} else {
    		// Without member JSON, the list arrives asynchronously from the server, so showData
    		// may run before groupUsers is filled.
    		requestGroupListData();
    	}
    	
    	showData();
    	
    }
  }

  @Override
  protected void setListener() {
    title.setBackFuncListener(this);
    add_share.setOnClickListener(this);
    canel_yh.setOnClickListener(this);
    clean_info_text.setOnClickListener(this);
    cz_jl_text.setOnClickListener(this);
    cz_xq_text.setOnClickListener(this);
    clean_text.setOnClickListener(this);
    pb_message.setOnClickListener(this);
    exit_text.setOnClickListener(this);
    canel_ql.setOnClickListener(this);
    canel.setOnClickListener(this);
    pic_share.setOnClickListener(this);
    paizhao_share.setOnClickListener(this);
    text_share.setOnClickListener(this);

    chatIndexViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int pos) {
        // Keeps the tab view in step with swipes. The share button shows only on page 2, and only
        // for a logged-in user.
        groupChatTabView.setSelectPos(pos);
        add_share.setVisibility(UserUtil.isLogin() && 2 == pos ? View.VISIBLE : View.GONE);

        // 切入主页时消除红点
        switchingNewMessageTip();
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    groupChatTabView.setTabSelectListener(new GroupChatTabView.OnTabSelectListener() {

      @Override
      public void onTabSelect(int pos) {
        // Moves the pager without animation. When the page actually changes, onPageSelected also
        // fires and repeats the tip check.
        chatIndexViewPager.setCurrentItem(pos, false);

        // 切入主页时消除红点
        switchingNewMessageTip();
      }
    });

  }

  /**
   * Shows loading, then on a worker thread reads the group from the local cache and then from the
   * server, storing each non-null result locally. On the UI thread it attaches the adapter, sets
   * the title and opens page 1.
   */
  private void showData() {
    showLoading();

    new Thread() {
      @Override
      public void run() {
        /*
         * 获取群组信息
         */
        emGroup = EMGroupManager.getInstance().getGroup(hxGroupId);
        // 刷新管理社群本地数据
        if (emGroup != null) {
          EMGroupManager.getInstance().createOrUpdateLocalGroup(emGroup);
        }
        // 刷新服务器的群内成员
        try {
          // If this server call throws, the failure is only logged and emGroup keeps the cached
          // value from the first lookup.
          emGroup = EMGroupManager.getInstance().getGroupFromServer(hxGroupId);
          // 刷新管理社群本地数据
          if (emGroup != null) {
            EMGroupManager.getInstance().createOrUpdateLocalGroup(emGroup);
          }
        } catch (EaseMobException e) {
          e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissLoading();
            chatIndexViewPager.setAdapter(adapter);

            if (emGroup != null) {
              // For example, a group named Cars gives the title #Cars#.
              title.setTitleName("#" + emGroup.getGroupName() + "#");
            }

            chatIndexViewPager.setCurrentItem(1);
          }
        });

      }
    }.start();

  }

  /**
   * @param v 点击事件
   */
  @Override
  public void onClick(View v) {
    // add_share shows share_lin over the zzc_view mask. Each share choice and canel hide both
    // before doing anything else.
    switch (v.getId()) {
      case R.id.add_share:
        zzc_view.setVisibility(View.VISIBLE);
        share_lin.setVisibility(View.VISIBLE);
        break;
      case R.id.text_share:
        share_lin.setVisibility(View.GONE);
        zzc_view.setVisibility(View.GONE);
        // Type 1 is sent for the text share; photo shares reach PicShareActivity through setImage
        // with type 2.
        startActivity(new Intent().setClass(getApplicationContext(), PicShareActivity.class)
            .putExtra("keywordId", emGroup.getGroupId()).putExtra("type", "1"));
        break;
      case R.id.paizhao_share:
        share_lin.setVisibility(View.GONE);
        zzc_view.setVisibility(View.GONE);
        // Both photo routes need mounted external storage; otherwise they show a toast and start
        // no intent.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          Toast.makeText(this, "未检测到SD卡", Toast.LENGTH_SHORT).show();
          return;
        }
        selectCamera();
        break;
      case R.id.pic_share:
        share_lin.setVisibility(View.GONE);
        zzc_view.setVisibility(View.GONE);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          Toast.makeText(this, "未检测到SD卡", Toast.LENGTH_SHORT).show();
          return;
        }
        selectPhoto();
        break;
      case R.id.canel:
        share_lin.setVisibility(View.GONE);
        zzc_view.setVisibility(View.GONE);
        break;
      // These cases only show a toast with the action's label.
      case R.id.clean_text:
        ToastAlone.show("清除聊天记录");
        break;
      case R.id.pb_message:
        ToastAlone.show("屏蔽消息");
        break;
      case R.id.exit_text:
        ToastAlone.show("退出微词");
        break;
      case R.id.canel_ql:
        ql_add_lin.setVisibility(View.GONE);
        zzc_view.setVisibility(View.GONE);
        break;
      case R.id.cz_xq_text:
        ToastAlone.show("按兴趣查找微词");
        break;
      case R.id.cz_jl_text:
        ToastAlone.show("按距离查找微词");
        break;
      case R.id.clean_info_text:
        ToastAlone.show("清除用户信息并退出");
        break;
      case R.id.canel_yh:
        yh_add_lin.setVisibility(View.GONE);
        zzc_view.setVisibility(View.GONE);
        break;
    }
  }

  public HashMap<String, UserBean> getGroupUsers4HXIdKey() {
		// Before any member has been added, this returns a new empty map that is not stored, so
		// changes made to it never reach this activity.
		if (groupUsers4HXIdKey == null) {
			return new HashMap<String, UserBean>();
		}
		
		return groupUsers4HXIdKey;
	}

	public void addGroupUsers4HXIdKey(UserBean userBean) {
		if (groupUsers4HXIdKey == null) {
			groupUsers4HXIdKey = new HashMap<String, UserBean>();
		}
		
		// The key is easemobName, so when two members share a name only the last one added is
		// kept.
		groupUsers4HXIdKey.put(userBean.easemobName, userBean);
	}
	
	public void clearGroupUsers4HXIdKey() {
		if (groupUsers4HXIdKey != null) {
			groupUsers4HXIdKey.clear();
		}
	}

	public ArrayList<UserBean> getGroupUsers() {
		// Stays null until a member list has been set by initData or requestGroupListData.
		return groupUsers;
	}
  
	public void requestGroupListData() {
	  // Same request with no callback.
	  requestGroupListData(null);
  }
	
  /**
   * Fetches the members of hxGroupId. On success it replaces groupUsers, rebuilds the easemobName
   * index and calls the listener's success. Only success is reported to the listener.
   */
  public void requestGroupListData(final SuccessFailedListener successFailedListener) {
  	NetRequest.getInstance().get(mContext, NI.Keyword_User_List(hxGroupId), new RequestHandler() {
  		
  		@Override
  		public void onStart() {
  			showLoading();
  		}

  		@Override
  		public void onSuccess(String response) {
  			Type type = new TypeToken<ArrayList<UserBean>>(){}.getType();
  			JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
  			// Here the array sits at the top level under values, unlike the intent JSON, where it
  			// is nested under users.
  			groupUsers = new Gson().fromJson(jsonObject.getAsJsonArray("values"), type);

  			clearGroupUsers4HXIdKey();
  			if (groupUsers != null) {
  				for (UserBean u : groupUsers) {
  					addGroupUsers4HXIdKey(u);
  				}
  			}

  			if (successFailedListener != null) successFailedListener.success();
  		}

  		@Override
  		public void onFinish() {
  			dismissLoading();
  		}
  	});
  }

  /**
   * @Title: selectCamera
   * @Description: 调用相机
   */
  private void selectCamera() {
    // The current time in milliseconds plus .jpg gives each capture its own file name.
    fileName = String.valueOf(new Date().getTime()) + ".jpg";
    File filePath = FILE_PIC_SCREENSHOT;
    // Creates the screenshot directory on first use so that the camera app can write into it.
    if (!filePath.exists()) {
      filePath.mkdirs();
    }
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    File f = new File(filePath, fileName);
    Uri u = Uri.fromFile(f);
    intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
    // With EXTRA_OUTPUT the camera writes the image to this file, which is why the TAKE_PICTURE
    // result reads the file by fileName rather than the returned intent.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
    startActivityForResult(intent, TAKE_PICTURE);
  }

  /**
   * @Title: selectPhoto
   * @Description: 打开相册
   */
  private void selectPhoto() {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_PICK);
    intent.setType("image/*");
    // The chosen image comes back under CHOOSE_PICTURE.
    startActivityForResult(intent, CHOOSE_PICTURE);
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
    // getString gives null when the key is absent, which leaves fileName null.
    fileName = savedInstanceState.getString("fileName");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results that are not RESULT_OK, such as a cancelled camera or picker, are ignored.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case TAKE_PICTURE:// 拍照
          // Rebuilt from FILE_PIC_SCREENSHOT and the saved fileName.
          File f = new File(FILE_PIC_SCREENSHOT, fileName);
          setImage(f.getAbsolutePath());
          break;
        case CROP_PICTURE:// 最后基于剪切后的回调
          // Expects the cropped file's path in a "path" extra.
          String path = data.getStringExtra("path");
          setImage(path);
          break;
        case CHOOSE_PICTURE:// 从相册过来
          if (data != null) {
            Uri uri = data.getData();
            // A content URI has an authority, so its file path is looked up through the media
            // store's DATA column. A file URI has none, so its path is used directly.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
              Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
                  null, null);
              if (null == cursor) {
                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                return;
              }
              // Uses the first row only, as one picked image gives one row; no row or no column is
              // treated as not found.
              int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
              String picturePath = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
              cursor.close();
              if (null == picturePath) {
                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                return;
              }
              setImage(picturePath);
            } else {
              setImage(uri.getPath());
            }
          }
          break;
        default:
          break;
      }

    }
  }

  /**
   * @Title: setImage
   * @Description: 设置分享图片
   * @param path 图片路径
   */
  private void setImage(String path) {
    // mBitFile is only assigned here. PicShareActivity receives the path string with type 2 and
    // the group's id, so emGroup must already be set.
    mBitFile = new File(path);
    // 跳转到图片分享页面
    startActivity(new Intent().setClass(getApplicationContext(), PicShareActivity.class)
        .putExtra("keywordId", emGroup.getGroupId()).putExtra("type", "2").putExtra("path", path));

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Registered in onStart and unregistered in onStop, so events are only handled between those
    // two calls. The isRegistered checks keep EventBus from registering the same subscriber twice,
    // which it rejects.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * EventBus 接受除到消息
   */
  public void onEvent(CreateNewGaltedexEvent event) {
    // EventBus delivers CreateNewGaltedexEvent here because of the onEvent method name and its
    // parameter type.
    switch (event.type) {
    case RELATED: 
      ToastAlone.show("去相关微词");
      break;
    case CREATE: 
      // The create request carries hxGroupName from the intent.
      NetRequest.getInstance().post(mContext, NI.Keyword_Create(hxGroupName), new RequestHandler() {

        @Override
        public void onStart() {
          showLoading();
        }
        
        @Override
        public void onSuccess(String response) {
          JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
          int error = jsonObject.get("error").getAsInt();
          // Only error 0 replaces the id and name from the response; the follow-up get request
          // runs either way, using whatever hxGroupId holds.
          if (error == 0) {
            hxGroupId = jsonObject.get("keywordId").getAsString();
            hxGroupName = jsonObject.get("keywordName").getAsString();
          }
          
          NetRequest.getInstance().get(mContext, NI.Keyword_Get(hxGroupId), new RequestHandler() {
            @Override
            public void onStart() {}
            
            @Override
            public void onSuccess(String response) {
              // Requests the member list, rebuilds the adapter for the current id and loads the
              // group. The member request and showData's worker run at the same time.
              requestGroupListData();
              adapter = new ChatIndexViewPagerAdapter(getSupportFragmentManager(), hxGroupId);
              showData();
            }
            
            @Override
            public void onFinish() {}
          });
          

        }

        @Override
        public void onFinish() {
          dismissLoading();
        }
      });
      break;
    }
  }

  /**
   * 隐藏新消息红点
   */
  private void hideNewMessageTip() {
    groupChatTabView.messageTipHide();
  }

  /**
   * 展示新消息红点
   */
  private void showNewMessageTip() {
    groupChatTabView.messageTipShow();
  }

  /**
   * 切换新消息提示
   */
  public void switchingNewMessageTip() {
    // The no-argument form can only hide the dot; it never shows one.
    switchingNewMessageTip(false);
  }

  /**
   * 切换新消息提示
   */
  public void switchingNewMessageTip(boolean isNewMessage) {
    // Page 1 always clears the red dot. On other pages the dot is shown only for a new message and
    // otherwise left as it is, so switchingNewMessageTip() while on page 0 changes nothing.
    if (1 == chatIndexViewPager.getCurrentItem()) {
      hideNewMessageTip();
    } else if (isNewMessage) {
      showNewMessageTip();
    }
  }

}
