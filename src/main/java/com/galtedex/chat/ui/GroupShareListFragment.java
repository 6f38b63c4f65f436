/*
 * Fetches the shares posted in one Easemob group and shows them through the inherited list and
 * adapter. The group id comes from the "hxGroupId" argument. On error "0", the "values" array
 * inside the "shares" object is parsed into MyShareBean items, which replace mData and the
 * adapter's data, and success() is reported. Any other code reports failed().
 */
package com.galtedex.chat.ui;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.bean.MyShareBean;
import com.galtedex.fragment.BaseShareListFragment;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GroupShareListFragment extends BaseShareListFragment{

    private String hxGroupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hxGroupId = getArguments().getString("hxGroupId");
    }

    @Override
    protected void getMyShare(final SuccessFailedListener successFailedListener) {
        NetRequest.getInstance().get(mContext, NI.keyword_Share_List(hxGroupId), new RequestHandler() {
            @Override
            public void onSuccess(String result) {
                JsonObject object = new Gson().fromJson(result, JsonObject.class);
                // The code is read as a string, so a JSON number 0 and a string "0" both match the
                // "0" case.
                String error = object.get("error").getAsString();
                switch (error) {
                    case "0":
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<MyShareBean>>() {}.getType();
                        // The list is replaced, not appended, so each call shows only the latest
                        // server result.
                        mData = gson.fromJson(object.getAsJsonObject("shares").get("values"), type);
                        mAdapter.setDatas(mData);
                        if (successFailedListener != null) {
                            successFailedListener.success();
                        }
                        break;
                    // Any non-zero code reports failure.
                    case "20":  // fail
                    default:
                        if (successFailedListener != null) {
                            successFailedListener.failed();
                        }
                        break;
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
