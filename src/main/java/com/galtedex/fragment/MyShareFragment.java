/*
 * Loads the current user's share list from the server. It stores the parsed result and its values
 * in the fields inherited from BaseShareListFragment, pushes them into the adapter and reports the
 * outcome to the given listener.
 */
package com.galtedex.fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.bean.MyShareBean;
import com.galtedex.bean.WcBaseBean;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;

import java.lang.reflect.Type;

public class MyShareFragment extends BaseShareListFragment {


    @Override
    protected void getMyShare(final SuccessFailedListener successFailedListener) {

        NetRequest.getInstance().get(mContext, NI.myShare(), new RequestHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                // Error "0" fills the list and calls success, "20" calls failed, and any other
                // code calls neither.
                if ("0".equals(jsonObject.get("error").getAsString())) {
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                    // WcBaseBean of MyShareBean; the body is parsed a second time to do this.
                    Type type = new TypeToken<WcBaseBean<MyShareBean>>() {}.getType();
                    result = gson.fromJson(response, type);
                    mData = result.getValues();
                    mAdapter.setDatas(mData);
                    if (successFailedListener != null) {
                        successFailedListener.success();
                    }

                } else if ("20".equals(jsonObject.get("error").getAsString())) {
                    if (successFailedListener != null) {
                        successFailedListener.failed();
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
