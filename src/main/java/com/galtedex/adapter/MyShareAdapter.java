/*
 * Binds a list of shares and wires each row's like, comment, expand, collapse and picture actions.
 * Each row shows the author, text, an optional picture, the keyword name and a collapsible comment
 * panel. Whether a row's panel is open is kept in the bean's XsFlag. The comments are kept on the
 * bean as the raw JSON response string, and getView parses that string each time it binds an open
 * row. Clicking the comment icon flips XsFlag and fetches comments through commentList. Its
 * success callback stores the response and calls notifyDataSetChanged, so the panel is rebuilt
 * from the new data.
 */
package com.galtedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.R;
import com.galtedex.GaltedexBaseAdapter;
import com.galtedex.bean.CommentBean;
import com.galtedex.bean.MyShareBean;
import com.galtedex.bean.WcBaseBean;
import com.galtedex.chat.ui.ShowBigImageActivity;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.FrescoImageShowUtil;
import com.galtedex.utils.ToastAlone;
import com.galtedex.utils.UserUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @Description 我的分享
 */
public class MyShareAdapter extends GaltedexBaseAdapter<MyShareBean> {

    /**
     * Optional callback that is told when a logged-in user taps a row's comment icon. It stays
     * null until setAddCommentListener is called, and clicks skip it while it is null.
     */
    AddCommentListener mAddCommentListener;

    public MyShareAdapter(Context context, ArrayList<MyShareBean> datas) {
        super(context, datas);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view is inflated and its ViewHolder stored as the tag only when
        // convertView is null, otherwise the holder comes from the tag. Every listener below is
        // set again on each bind, so a reused row's clicks act on the current position.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.wc_myshare_item, null);
            holder.des_tv = (TextView) convertView.findViewById(R.id.des_tv);
            holder.zk_btn = (TextView) convertView.findViewById(R.id.zk_btn);
            holder.wc_tv = (TextView) convertView.findViewById(R.id.wc_tv);
            holder.comment_img = (ImageView) convertView.findViewById(R.id.comment_img);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.share_img = (SimpleDraweeView) convertView.findViewById(R.id.share_img);
            holder.zk_rel = (RelativeLayout) convertView.findViewById(R.id.zk_rel);
            holder.comment_lin = (LinearLayout) convertView.findViewById(R.id.comment_lin);
            holder.share_zan = (ImageView) convertView.findViewById(R.id.share_zan);
            holder.user_img = (SimpleDraweeView) convertView.findViewById(R.id.user_img);
            holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
            holder.zk_img = (ImageView) convertView.findViewById(R.id.zk_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FrescoImageShowUtil.simpleDraweeViewShow(holder.user_img, datas.get(position).getHeadImage());
        holder.des_tv.setText(datas.get(position).getContent());
        holder.user_name.setText(datas.get(position).getUserName());
        // An empty or null middle picture URL hides the picture view; otherwise Fresco loads that
        // URL into it.
        if (TextUtils.isEmpty(datas.get(position).getPicMiddleUrl())) {
            holder.share_img.setVisibility(View.GONE);
        } else {
            holder.share_img.setVisibility(View.VISIBLE);
            FrescoImageShowUtil.simpleDraweeViewShow(holder.share_img, datas.get(position).getPicMiddleUrl());
        }

        //评论
        final String keywordId = datas.get(position).getKeywordId();
        final int shareId = datas.get(position).getShardId();
        //点赞
        holder.share_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserUtil.isLogin()) {
                    ToastAlone.show("很抱歉，请先登录！");
                } else {
                    // The like request sends the share author's user id, "-1" as the count
                    // argument and the share id turned into a string.
                    share_zan(datas.get(position).getUserId(), "-1", datas.get(position).getShardId() + "");
                }
            }
        });
        // Copied into a final local so the anonymous click listeners below can reach the holder.
        final ViewHolder holder1 = holder;
        holder.comment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserUtil.isLogin()) {
                    ToastAlone.show("很抱歉，请先登录！");
                } else {
                    if (null != mAddCommentListener) {
                        mAddCommentListener.addComment(keywordId, shareId, position);
                    }
                    // Toggles the panel from what is on screen: if zk_rel is visible the flag
                    // becomes false and the panel closes on the next bind, otherwise it becomes
                    // true. Comments are fetched in both cases. notifyDataSetChanged rebinds at
                    // once using the old comment string, which stays in use until the response
                    // arrives.
                    datas.get(position).setXsFlag(holder1.zk_rel.getVisibility() != View.VISIBLE);
                    getComment(keywordId, shareId + "", position);
                    notifyDataSetChanged();
                }
            }


        });
        // Texts longer than 100 characters show the expand control; for example, 101 characters
        // shows it and exactly 100 hides it. Expanding only raises maxLines to 999 on this view,
        // and the expanded state is not stored on the bean.
        if (datas.get(position).getContent().length() > 100) {
            holder.zk_btn.setVisibility(View.VISIBLE);
        } else {
            holder.zk_btn.setVisibility(View.GONE);
        }
        holder.zk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //展开
                holder1.des_tv.setMaxLines(999);
            }
        });
        holder.wc_tv.setText(datas.get(position).getKeywordName());
        // An open row with no stored comment string yet shows its panel without rebuilding the
        // comment rows or the count text.
        if (datas.get(position).isXsFlag()) {
            holder.zk_rel.setVisibility(View.VISIBLE);
            holder.comment_lin.setVisibility(View.VISIBLE);
            if (datas.get(position).getComment() != null) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                // WcBaseBean<CommentBean> with CommentBean values rather than plain maps.
                Type type = new TypeToken<WcBaseBean<CommentBean>>() {
                }.getType();
                WcBaseBean<CommentBean> commentData = gson.fromJson(datas.get(position).getComment(), type);
                holder.tvCommentNum.setText(commentData.getTotal() + "条评论");
                // Old comment views are cleared before adding, so a recycled row does not show
                // comments from earlier binds.
                holder.comment_lin.removeAllViews();
                // The count text uses getTotal(), while the loop adds one row for each entry in
                // getValues(). The two can therefore differ when the response holds only some of
                // the comments.
                if (commentData.getTotal() > 0) {
                    for (int i = 0; i < commentData.getValues().size(); i++) {
                        View v = View.inflate(mContext, R.layout.wc_comment_item, null);
                        TextView content = (TextView) v.findViewById(R.id.content);
                        TextView user_name = (TextView) v.findViewById(R.id.user_name);
                        content.setText(commentData.getValues().get(i).getContent());
                        user_name.setText(commentData.getValues().get(i).getUserName() + ":");
                        holder.comment_lin.addView(v);
                    }
                }
            }
        } else {
            holder.zk_rel.setVisibility(View.GONE);
            holder.comment_lin.setVisibility(View.GONE);
            holder.comment_lin.removeAllViews();
        }
        holder.zk_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收起
                datas.get(position).setXsFlag(holder1.zk_rel.getVisibility() != View.VISIBLE);
                holder1.zk_rel.setVisibility(View.GONE);
                holder1.comment_lin.setVisibility(View.GONE);
                holder1.comment_lin.removeAllViews();
            }
        });
        //查看大图
        holder.share_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ShowBigImageActivity with the same middle-size URL under the remotepath
                // extra.
                mContext.startActivity(new Intent().setClass(mContext, ShowBigImageActivity.class).putExtra("remotepath", datas.get(position).getPicMiddleUrl()));
            }
        });
        return convertView;
    }


    private class ViewHolder {
        TextView des_tv;
        TextView wc_tv;
        ImageView comment_img;
        TextView user_name;
        ImageView share_zan;
        ImageView zk_img;
        SimpleDraweeView share_img;
        RelativeLayout zk_rel;
        LinearLayout comment_lin;
        SimpleDraweeView user_img;
        TextView tvCommentNum;
        TextView zk_btn;
        ListView comment_listview;

    }

    /**
     * 获取评论信息
     *
     * @param keywordId
     * @param shareId
     * @param pos
     */
    public void getComment(String keywordId, String shareId, int pos) {

        // Only forwards to commentList. The result arrives later through that method's callback,
        // not as a return value.
        commentList(keywordId, shareId, pos);
    }

    /**
     * 点赞
     *
     * @param userid
     * @param num
     * @param shareId
     */
    public void share_zan(String userid, String num, String shareId) {
        // The response is parsed as a JsonObject and checked by the string value of error. The
        // values "0", "15" and "13" each show their own toast, while "20" and any other code show
        // nothing.
        NetRequest.getInstance().post(mContext, NI.share_zan(userid, num, "SHARE", shareId), new RequestHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                if ("0".equals(jsonObject.get("error").getAsString())) {
                    ToastAlone.show("赠送太阳成功");
                } else if ("20".equals(jsonObject.get("error").getAsString())) {
                } else if ("15".equals(jsonObject.get("error").getAsString())) {
                    ToastAlone.show("已点赞");
                } else if ("13".equals(jsonObject.get("error").getAsString())) {
                    ToastAlone.show("阳光数量不够");
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 获取评论列表
     *
     * @param keywordId
     * @param shareId
     */
    private void commentList(String keywordId, String shareId, final int pos) {

        // Only an error value of "0" stores the whole response on the bean at pos; any other reply
        // leaves the previous comments in place. pos is the position captured when the icon was
        // clicked.
        NetRequest.getInstance().get(mContext, NI.commentList(keywordId, shareId, 0, 10), new RequestHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                if ("0".equals(jsonObject.get("error").getAsString())) {
                    datas.get(pos).setComment(response);
                    notifyDataSetChanged();

                } else if ("20".equals(jsonObject.get("error").getAsString())) {
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * position receives the adapter position of the share whose comment icon was
     * clicked.
     */
    public interface AddCommentListener {
        void addComment(String keywordId, int shareId, int position);
    }

    public void setAddCommentListener(AddCommentListener addCommentListener) {
        this.mAddCommentListener = addCommentListener;
    }
}
