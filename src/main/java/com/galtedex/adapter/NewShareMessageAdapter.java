/*
 * RecyclerView adapter for new comments on the user's shares. setData replaces the whole list and
 * redraws. Each row shows the avatar via Fresco, the name, the comment, the shared text, the
 * #keyword# and a display time derived from createTime.
 */
package com.galtedex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galtedex.R;
import com.galtedex.bean.NewShareMessageBean;
import com.galtedex.utils.FrescoImageShowUtil;
import com.galtedex.utils.TimeUtil;

import java.util.ArrayList;

/**
 * 我的分享收到的新评论
 */
public class NewShareMessageAdapter extends RecyclerView.Adapter<NewShareMessageAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount works before any data arrives.
     */
    private ArrayList<NewShareMessageBean> datas = new ArrayList<>();

    public void setData(ArrayList<NewShareMessageBean> datas) {
        // Null becomes an empty list, which keeps datas non-null for counting and binding.
        this.datas = datas == null ? new ArrayList<NewShareMessageBean>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the row keeps its layout params and the RecyclerView attaches
        // it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wc_new_share_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NewShareMessageBean bean = datas.get(position);
        FrescoImageShowUtil.simpleDraweeViewShow(holder.imavHead, bean.headImage);
        holder.tvUserName.setText(bean.userName);
        holder.tvContent.setText(bean.content);
        holder.tvShareContent.setText(bean.shareContent);
        // Example: keyword travel shows as #travel#, and a null name shows as #null#.
        holder.tvKeyword.setText("#" + bean.keywordName + "#");
        // createTime goes through TimeUtil twice, first to a date-time value and then to display
        // text.
        holder.tvTime.setText(TimeUtil.time2Show(TimeUtil.long2DataTime(bean.createTime)));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the six row views once per inflated row, so binding needs no findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imavHead;
        TextView tvUserName, tvTime, tvContent, tvShareContent, tvKeyword;

        ViewHolder(View itemView) {
            super(itemView);
            imavHead = (SimpleDraweeView) itemView.findViewById(R.id.imavHead);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvShareContent = (TextView) itemView.findViewById(R.id.tvShareContent);
            tvKeyword = (TextView) itemView.findViewById(R.id.tvKeyword);
        }
    }
}
