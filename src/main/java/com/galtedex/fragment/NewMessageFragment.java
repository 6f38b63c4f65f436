/*
 * Message tab of the home screen. It shows a row with the unread comment count that opens the
 * comment messages, and a list of every chat conversation the messaging SDK holds, each with its
 * name, last message and unread count. Each resume registers the SDK message listener and
 * EventBus, then calls requestData. requestData fetches the comment count from the server, redraws
 * the conversation list from local storage and asks the SDK to sync. Later changes come back
 * through onMessagesChanged and the group-info event, and both rebuild the list through
 * showConversations.
 */
package com.galtedex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galtedex.GaltedexBaseAdapter;
import com.galtedex.GaltedexBaseFragment;
import com.galtedex.R;
import com.galtedex.activity.NewShareMessageActivity;
import com.galtedex.bean.event.GroupInfoSavedEvent;
import com.galtedex.chat.GalteDexHXSDKHelper;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.ActivityStartUtil;
import com.galtedex.utils.CMGroupInfoManager;
import com.galtedex.utils.KeywordManage;

import java.util.ArrayList;
import java.util.HashSet;

import de.greenrobot.event.EventBus;

/**
 * 首页消息页：新评论入口与聊天会话列表（群聊、单聊，带未读数）
 */
public class NewMessageFragment extends GaltedexBaseFragment implements EMChatManager.MessageListener {

    private View llNewComment;
    private TextView tvNewCommentCount;
    private ListView lvConversation;
    private ConversationAdapter adapter;
    private final ArrayList<EMConversation> conversations = new ArrayList<>();
    /**
     * Group ids that nameOf has already requested info for, so each unknown group triggers at most
     * one request per fragment instance.
     */
    private final HashSet<String> askedGroupIds = new HashSet<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wc_fr_new_message, container, false);
    }

    @Override
    protected void initView() {
        llNewComment = findViewById(R.id.llNewComment);
        tvNewCommentCount = findViewById(R.id.tvNewCommentCount);
        lvConversation = findViewById(R.id.lvConversation);
        // Shown in place of the list while there are no conversations.
        lvConversation.setEmptyView(findViewById(R.id.tvNoConversation));
    }

    @Override
    protected void initData() {
        adapter = new ConversationAdapter(mContext, conversations);
        lvConversation.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        llNewComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, NewShareMessageActivity.class));
            }
        });
        lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversations.get(position);
                if (conversation.isGroup()) {
                    // Group rows go through the keyword join flow with the group id and its
                    // displayed name; other rows open single chat with the peer id.
                    KeywordManage.joinKeyword(getActivity(), conversation.getId(), nameOf(conversation), null);
                } else {
                    ActivityStartUtil.startSingleChatActivity(getActivity(), null, conversation.getId());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().addMessageListener(this);
        // Registered here and unregistered in onPause, so list refreshes happen only while the
        // page is in front.
        EventBus.getDefault().register(this);
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().removeMessageListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 取未读评论数与聊天会话；页面还没建好时等 onResume 再取
     */
    public void requestData() {
        // requestData is public. If it is called before the view exists it returns, and the call
        // from onResume fetches later.
        if (getView() == null) return;
        NetRequest.getInstance().get(mContext, NI.Owner_Share_Discuss_User_Unread_Count(), new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                JsonObject object = new Gson().fromJson(result, JsonObject.class);
                // The view is checked again because the response may arrive after the view is
                // destroyed; a non-zero "error" or a missing "count" leaves the badge as it was.
                if (object.get("error").getAsInt() == 0 && object.has("count") && getView() != null) {
                    int count = object.get("count").getAsInt();
                    tvNewCommentCount.setText(String.valueOf(count));
                    // A count of 0 hides the badge; a count of 3 shows "3".
                    tvNewCommentCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFinish() {

            }
        });
        // The list is drawn from local storage without waiting for the count request, and then the
        // SDK is asked to sync.
        showConversations();
        EMChatManager.getInstance().syncNow();
    }

    /**
     * 后台线程回调，回到主线程刷新
     */
    @Override
    public void onMessagesChanged() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConversations();
            }
        });
    }

    private void showConversations() {
        // Skips calls that arrive after the view is gone, such as a late message callback.
        if (getView() == null) return;
        conversations.clear();
        // The whole list is rebuilt each time, so its order and contents follow
        // getAllConversations.
        conversations.addAll(EMChatManager.getInstance().getAllConversations());
        adapter.notifyDataSetChanged();
    }

    /**
     * 群信息存好后刷新列表
     */
    public void onEvent(GroupInfoSavedEvent event) {
        showConversations();
    }

    /**
     * 群名、用户名取本地缓存，没有时显示id；缓存里没有的群去取一次
     */
    private String nameOf(EMConversation conversation) {
        String id = conversation.getId();
        String name = GalteDexHXSDKHelper.nameOf(id, conversation.isGroup());
        // HashSet.add returns false for an id already asked about, so the group lookup starts at
        // most once per id even though getView calls this on every redraw.
        if (name == null && conversation.isGroup() && askedGroupIds.add(id)) {
            CMGroupInfoManager.saveGroupInfo(false, id);
        }
        // Falls back to the raw id until a name is cached; onEvent redraws the list when a
        // GroupInfoSavedEvent arrives.
        return name == null ? id : name;
    }

    private class ConversationAdapter extends GaltedexBaseAdapter<EMConversation> {
        ConversationAdapter(Context context, ArrayList<EMConversation> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view in the row is set on each call and no values carry
            // over from another conversation.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.wc_new_message_row, parent, false);
            }
            EMConversation conversation = conversations.get(position);
            // The last message gives the preview: its text for a text message, and the picture
            // placeholder for any other type.
            EMMessage last = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.tvConversationName)).setText(nameOf(conversation));
            ((TextView) convertView.findViewById(R.id.tvConversationLast)).setText(
                    last.getType() == EMMessage.Type.TXT ? ((TextMessageBody) last.getBody()).getMessage() : "[图片]");
            TextView tvUnread = (TextView) convertView.findViewById(R.id.tvConversationUnread);
            int unread = conversation.getUnreadCount();
            tvUnread.setText(String.valueOf(unread));
            tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
