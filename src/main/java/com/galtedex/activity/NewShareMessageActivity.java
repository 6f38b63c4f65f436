/*
 * Lists share-discussion messages fetched with NI.Owner_Share_Discuss_List(true, "") in a vertical
 * RecyclerView. initData binds the adapter and makes the first request, and swipe-to-refresh
 * reruns the same request. Each request shows the loading view when it starts; onFinish hides it
 * and stops the refresh spinner.
 */
package com.galtedex.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.adapter.NewShareMessageAdapter;
import com.galtedex.bean.NewShareMessageBean;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.view.title.TitleCanBackLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NewShareMessageActivity extends GaltedexBaseActivity {
    private TitleCanBackLayout title;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvNewShareMessage;

    private NewShareMessageAdapter adapter;

    /**
     * Last list handed to the adapter. A response without error 0 or without "values" leaves it
     * unchanged, so a failed refresh keeps the old rows.
     */
    ArrayList<NewShareMessageBean> mShowData;

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_ac_new_share_message;
    }

    @Override
    protected void initView() {
        title = fViewById(R.id.title);
        swipeRefreshLayout = fViewById(R.id.swipeRefreshLayout);
        rvNewShareMessage = fViewById(R.id.rvNewShareMessage);

    }

    @Override
    protected void initData() {
        adapter = new NewShareMessageAdapter();
        rvNewShareMessage.setLayoutManager(new LinearLayoutManager(mContext));
        rvNewShareMessage.setAdapter(adapter);
        requestData();
    }

    private void requestData() {
        NetRequest.getInstance().get(mContext, NI.Owner_Share_Discuss_List(true, ""), new RequestHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                int error = jsonObject.get("error").getAsInt();
                // Both conditions are needed before "values" is read as an array.
                if (error == 0 && jsonObject.has("values")) {
                    Type listType = new TypeToken<ArrayList<NewShareMessageBean>>() {
                    }.getType();

                    mShowData = new Gson().fromJson(jsonObject.get("values").getAsJsonArray(), listType);
                }
                // Happens only when no request has succeeded yet; the adapter then gets an empty
                // list rather than null.
                if (mShowData == null) {
                    mShowData = new ArrayList<>();
                }
                adapter.setData(mShowData);
            }

            @Override
            public void onFinish() {
                // Runs for both the first load and a swipe refresh, so both indicators are cleared
                // either way.
                dismissLoading();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
    }
}
