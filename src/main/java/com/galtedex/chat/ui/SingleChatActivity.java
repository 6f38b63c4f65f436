/*
 * Opens a one-to-one chat from either a UserBean extra or a bare Easemob id extra. initData
 * chooses the partner's Easemob id, builds a SingleChatFragment with it, and sets a provisional
 * title. It then requests basic info for the partner and for the current user. From the reply it
 * fills the public head-image and opposingUserId fields and the title. The fragment is only
 * attached in the request's onFinish callback, and SingleChatFragment reads opposingUserId from
 * this activity.
 */
package com.galtedex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.bean.UnReaderMessageInfoBean;
import com.galtedex.bean.UserBean;
import com.galtedex.chat.GalteDexHXSDKHelper;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.view.title.TitleCanBackLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SingleChatActivity extends GaltedexBaseActivity {

    private String hxUserId;
    private SingleChatFragment singleChatFragment;
    private TitleCanBackLayout title;
    public UserBean user;

    FragmentTransaction fragmentTransaction;

    public String mySelfHeadImage;
    public String opposingHeadImage;
    public String opposingUserId;

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_ac_single_chat;
    }

    @Override
    protected void loadIntentData() {
        user = getIntent().getParcelableExtra("user");
        hxUserId = getIntent().getStringExtra("hxUserId");
    }

    @Override
    protected void initView() {
        title = (TitleCanBackLayout) findViewById(R.id.title);
    }

    @Override
    protected void initData() {
        String hx_user_id;
        // When no Easemob id extra was given, the "user" extra must be present, because its
        // easemobName and userId are read here.
        if (TextUtils.isEmpty(hxUserId)) {
            hx_user_id = user.easemobName;
            opposingUserId = user.userId;
        } else {
            hx_user_id = hxUserId;
        }
        singleChatFragment = new SingleChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hxUserId", hx_user_id);
        singleChatFragment.setArguments(bundle);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // With only an Easemob id, "---" stands in as the title until the info reply supplies a
        // name.
        if (TextUtils.isEmpty(hxUserId)) {
            this.title.setTitleName(user.userName);
        } else {
            this.title.setTitleName("---");
        }

        // The list holds two ids, the partner first and the current user second.
        ArrayList<String> hxIds = new ArrayList<>(2);
        hxIds.add(hx_user_id);
        hxIds.add(GalteDexHXSDKHelper.getInstance().getHXId());
        NetRequest.getInstance().get(mContext, NI.User_BasicInfo(hxIds, null), new RequestHandler() {
            @Override
            public void onSuccess(String result) {
                JsonObject object = new Gson().fromJson(result, JsonObject.class);
                // The list starts empty, so the loop below does nothing when "users" is missing or
                // is not an array.
                ArrayList<UnReaderMessageInfoBean> userList = new ArrayList<>(2);
                int error = object.get("error").getAsInt();
                switch (error) {
                    case 0: // Success
                        if (object.has("users")) {
                            if (object.get("users").isJsonArray()) {
                                Type type = new
                                        TypeToken<ArrayList<UnReaderMessageInfoBean>>() {
                                        }.getType();
                                JsonArray users = object.get("users").getAsJsonArray();
                                userList = new Gson().fromJson(users, type);
                            }
                        }
                        for (UnReaderMessageInfoBean u : userList) {
                            // The entry matching the current user's Easemob id supplies only
                            // mySelfHeadImage. Every other entry overwrites the opposing fields
                            // and the title, so if there were several, the last one wins.
                            if (GalteDexHXSDKHelper.getInstance().getHXId().equals(u.easemobName)) {
                                mySelfHeadImage = u.headImage;
                                continue;
                            }
                            opposingHeadImage = u.headImage;
                            opposingUserId = u.userId;
                            title.setTitleName(u.userName);
                        }
                        break;
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                fragmentTransaction.replace(R.id.flContent, singleChatFragment);
                // commitAllowingStateLoss lets the commit go through even if the activity has
                // already saved its state, which a late network callback can hit.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void setListener() {
        title.setBackFuncListener(this);
    }
}
