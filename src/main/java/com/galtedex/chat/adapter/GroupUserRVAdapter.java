/*
 * Shows group members in a RecyclerView, one row per UserBean with the avatar loaded through the
 * Fresco helper and the user name beside it. setData swaps the whole list and redraws every row. A
 * tap on a row goes to the optional listener with the user, the tapped view and the row's
 * position.
 */
package com.galtedex.chat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galtedex.R;
import com.galtedex.bean.UserBean;
import com.galtedex.listener.OnItemClickListener;
import com.galtedex.utils.FrescoImageShowUtil;

import java.util.ArrayList;

/**
 * 群成员列表
 */
public class GroupUserRVAdapter extends RecyclerView.Adapter<GroupUserRVAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount is 0 before any setData call.
     */
    private ArrayList<UserBean> datas = new ArrayList<>();
    private OnItemClickListener<UserBean> itemClickListener;

    public void setData(ArrayList<UserBean> datas) {
        // A null list is replaced with an empty one, which keeps datas non-null for getItemCount
        // and onBindViewHolder.
        this.datas = datas == null ? new ArrayList<UserBean>() : datas;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener<UserBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wc_group_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final UserBean user = datas.get(position);
        FrescoImageShowUtil.simpleDraweeViewShow(holder.imavHead, user.headImage);
        holder.tvUserName.setText(user.userName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    // The position is the one captured when the row was bound. The listener is
                    // read only at tap time, so it may be set before or after binding.
                    itemClickListener.onItemClick(user, v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imavHead;
        TextView tvUserName;

        ViewHolder(View itemView) {
            super(itemView);
            imavHead = (SimpleDraweeView) itemView.findViewById(R.id.imavHead);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        }
    }
}
