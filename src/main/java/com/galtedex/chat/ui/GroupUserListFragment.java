/*
 * Lists an Easemob group's members in a RecyclerView with pull-to-refresh. The member data is
 * owned by the host ChatIndexActivity and read through getGroupUsers(). A refresh asks that
 * activity to re-request its group data and redraws on either outcome. Tapping a member opens
 * their page with the member's userId and easemobName. initData needs the view set by initView,
 * and setListener needs the adapter created by initData, so the three must run in that order.
 */
package com.galtedex.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.galtedex.R;
import com.galtedex.GaltedexBaseFragment;
import com.galtedex.bean.UserBean;
import com.galtedex.chat.adapter.GroupUserRVAdapter;
import com.galtedex.listener.OnItemClickListener;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.utils.ActivityStartUtil;

public class GroupUserListFragment extends GaltedexBaseFragment {

    private RecyclerView rvGroupUser;
    private GroupUserRVAdapter adapter;
    private String hxGroupId;
    private EMGroup emGroup;
    private ChatIndexActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The field stays null under any other host, yet showData and the refresh handler read it,
        // so this fragment relies on a ChatIndexActivity host.
        if (activity instanceof ChatIndexActivity) {
            this.activity = (ChatIndexActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hxGroupId = getArguments().getString("hxGroupId");

        // onAttach runs before onCreate, so the host's group is used when available; otherwise the
        // group is looked up in EMGroupManager by id.
        if (activity != null) {
            emGroup = activity.emGroup;
        } else {
            emGroup = EMGroupManager.getInstance().getGroup(hxGroupId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wc_fr_group_user, container,
                                false);
    }

    @Override
    protected void initView() {
        rvGroupUser = (RecyclerView) findViewById(R.id.rvGroupUser);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initData() {
        rvGroupUser.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GroupUserRVAdapter();
        rvGroupUser.setAdapter(adapter);
        showData();
    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped and the list redrawn on both success and failure, so the
                // refresh indicator never stays on.
                activity.requestGroupListData(new SuccessFailedListener() {
                    @Override
                    public void success() {
                        swipeRefreshLayout.setRefreshing(false);
                        showData();
                    }

                    @Override
                    public void failed() {
                        swipeRefreshLayout.setRefreshing(false);
                        showData();
                    }
                });
            }
        });

        adapter.setItemClickListener(new OnItemClickListener<UserBean>() {
            @Override
            public void onItemClick(UserBean user, View view, int position) {
                ActivityStartUtil.startOtherActivity(mContext, user.userId, user.easemobName);
            }
        });
    }

    /**
     * Reads the current member list from the host each time, so it reflects whatever the activity
     * last loaded.
     */
    public void showData() {
        adapter.setData(activity.getGroupUsers());
    }

}
