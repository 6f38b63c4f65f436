/*
 * Shared chat screen for one-to-one and group chat: subclasses supply the chat type (1 single, 2
 * group), the target id and a history loader. This class shows the conversation, sends text and
 * gallery images, resends failed messages and offers a sun button in single chat. initData
 * attaches the adapter and asks the subclass to load history; whichever way that ends,
 * showConversation sets the shown flag on the UI thread, and from then on refresh copies the SDK
 * conversation into the messages list. The message listener and EventBus are registered only
 * between onResume and onPause, and resend requests travel from row buttons to onEvent through
 * EventBus.
 */
package com.galtedex.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.galtedex.GaltedexBaseAdapter;
import com.galtedex.GaltedexBaseFragment;
import com.galtedex.R;
import com.galtedex.bean.UserBean;
import com.galtedex.chat.bean.event.MessageRetrySendEvent;
import com.galtedex.chat.task.LoadImageTask;
import com.galtedex.chat.utils.ImageCache;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.utils.ToastAlone;

import java.io.File;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 聊天内容基类，单聊与群聊共用：消息列表、发文字、从相册发图片、失败重发、送太阳
 * 先让子类加载历史消息，无论结果如何都展示会话
 */
public abstract class ChatFragment extends GaltedexBaseFragment implements View.OnClickListener,
        EMChatManager.MessageListener {

    /**
     * Request code that ties the gallery pick started in onClick to its result in
     * onActivityResult.
     */
    private static final int CHOOSE_PICTURE = 1;

    private ListView lvChat;
    private EditText etChatInput;
    private TextView tvChatSend, tvChatPicture, tvChatSun;
    private ChatAdapter adapter;
    /**
     * The adapter was given this same list instance, so refresh clears and refills it in place;
     * its indexes match the rows and the index carried by a resend event.
     */
    private final ArrayList<EMMessage> messages = new ArrayList<>();
    /** 历史消息处理完后才展示会话 */
    private boolean shown;

    /** @return 1 单聊，2 群聊 */
    protected abstract int getChatType();

    /** @return 单聊为对方环信id，群聊为群id */
    protected abstract String getChatUsername();

    /**
     * Until the listener is called, shown stays false and refresh does nothing, so the list stays
     * empty; both success and failed lead to showConversation.
     */
    protected abstract void loadHistoryMessage(SuccessFailedListener listener);

    /** 送太阳，单聊重写 */
    protected void sendSun() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wc_fr_chat, container, false);
    }

    @Override
    protected void initView() {
        lvChat = findViewById(R.id.lvChat);
        etChatInput = findViewById(R.id.etChatInput);
        tvChatSend = findViewById(R.id.tvChatSend);
        tvChatPicture = findViewById(R.id.tvChatPicture);
        tvChatSun = findViewById(R.id.tvChatSun);
        // 只有单聊能送太阳
        tvChatSun.setVisibility(getChatType() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        adapter = new ChatAdapter(mContext, messages);
        lvChat.setAdapter(adapter);
        // Success and failure are handled alike: the stored conversation is shown either way.
        loadHistoryMessage(new SuccessFailedListener() {
            @Override
            public void success() {
                showConversation();
            }

            @Override
            public void failed() {
                showConversation();
            }
        });
    }

    @Override
    protected void setListener() {
        tvChatSend.setOnClickListener(this);
        tvChatPicture.setOnClickListener(this);
        tvChatSun.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvChatSend:
                String text = etChatInput.getText().toString().trim();
                // Input that is blank after trimming sends nothing and leaves the field as it is.
                if (TextUtils.isEmpty(text)) return;
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.addBody(new TextMessageBody(text));
                send(message);
                // Cleared only after send has queued the message.
                etChatInput.setText("");
                break;
            case R.id.tvChatPicture:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The picked image comes back in onActivityResult under CHOOSE_PICTURE.
                startActivityForResult(intent, CHOOSE_PICTURE);
                break;
            case R.id.tvChatSun:
                sendSun();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, cancelled picks and results without a uri.
        if (requestCode != CHOOSE_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // For a uri without an authority, such as a file uri, the uri's own path is taken as the
        // file path.
        String path = uri.getPath();
        // 有authority的是content uri，从媒体库读文件路径
        if (!TextUtils.isEmpty(uri.getAuthority())) {
            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Reset so that a query with no row or no cursor ends in the "not found" toast rather
            // than using the content uri's path.
            path = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) path = cursor.getString(0);
                cursor.close();
            }
        }
        // A path that could not be resolved or no longer exists on disk stops here with a toast.
        if (path == null || !new File(path).exists()) {
            ToastAlone.show("图片没找到");
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.addBody(new ImageMessageBody(new File(path)));
        send(message);
    }

    /**
     * Sets the recipient and chat type from the subclass: type 2 gives GroupChat, any other value
     * gives Chat. Only the error callback acts; success and progress are ignored.
     */
    private void send(EMMessage message) {
        message.setTo(getChatUsername());
        message.setChatType(getChatType() == 2 ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
                Activity activity = getActivity();
                // The callback can arrive after the fragment has left its activity; then no toast
                // is shown.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastAlone.show("发送失败，点重发再试");
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Refreshes right away so the new message appears without waiting for the server.
        refresh();
    }

    /**
     * EventBus 重发失败的消息
     */
    public void onEvent(MessageRetrySendEvent event) {
        // The index comes from a row bound earlier; if the list has shrunk since, the event is
        // ignored.
        if (event.pos < 0 || event.pos >= messages.size()) return;
        EMMessage message = messages.get(event.pos);
        // Only messages still marked failed are resent, so another tap on a message that is no
        // longer failed does nothing.
        if (message.status == EMMessage.Status.FAIL) {
            send(message);
        }
    }

    private void showConversation() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before refresh because refresh returns early while shown is false.
                shown = true;
                refresh();
                EMChatManager.getInstance().syncNow();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check keeps the same subscriber from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EMChatManager.getInstance().addMessageListener(this);
        // Before the first showConversation nothing is refreshed here; after it, each resume
        // reloads the list and asks the SDK to sync.
        if (shown) {
            refresh();
            EMChatManager.getInstance().syncNow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Paired with onResume so no message callbacks or resend events reach a paused fragment.
        EMChatManager.getInstance().removeMessageListener(this);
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
                refresh();
            }
        });
    }

    /**
     * 取会话的最新消息显示，有未读则标为已读
     */
    private void refresh() {
        // Does nothing until showConversation has run, or once the view is gone.
        if (!shown || getView() == null) return;
        EMConversation conversation = EMChatManager.getInstance().getConversation(getChatUsername());
        int old = messages.size();
        messages.clear();
        messages.addAll(conversation.getMessages());
        adapter.notifyDataSetChanged();
        // Scrolls to the end only when the list grew: going from 10 to 11 messages selects index
        // 10, while a refresh with no new messages leaves the scroll position alone.
        if (messages.size() > old) {
            lvChat.setSelection(messages.size() - 1);
        }
        // Any refresh that finds unread messages marks them all read. In a ChatIndexActivity the
        // new-message tip is also switched on, but not on the first fill (old is 0), so loading
        // history alone does not trigger it.
        if (conversation.getUnreadCount() > 0) {
            conversation.markAllRead();
            // 群聊不在聊天页时显示红点
            if (old > 0 && getActivity() instanceof ChatIndexActivity) {
                ((ChatIndexActivity) getActivity()).switchingNewMessageTip(true);
            }
        }
    }

    /**
     * 群聊里发送人显示群成员昵称，不认识的显示环信id
     */
    private String nameOf(String hxId) {
        // Only a ChatIndexActivity has the member map keyed by id; elsewhere, or for an unknown or
        // nameless member, the id itself is returned.
        if (getActivity() instanceof ChatIndexActivity) {
            UserBean user = ((ChatIndexActivity) getActivity()).getGroupUsers4HXIdKey().get(hxId);
            if (user != null && !TextUtils.isEmpty(user.userName)) return user.userName;
        }
        return hxId;
    }

    private class ChatAdapter extends GaltedexBaseAdapter<EMMessage> {
        ChatAdapter(Context context, ArrayList<EMMessage> datas) {
            super(context, datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 图片行由异步任务填充，不复用行以免错位
            LinearLayout row = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.wc_chat_row, parent, false);
            TextView tvChatFrom = (TextView) row.findViewById(R.id.tvChatFrom);
            TextView tvChatText = (TextView) row.findViewById(R.id.tvChatText);
            TextView tvChatResend = (TextView) row.findViewById(R.id.tvChatResend);
            ImageView ivChatPicture = (ImageView) row.findViewById(R.id.ivChatPicture);
            EMMessage message = messages.get(position);
            // Direction decides the side: sent messages sit on the right and received ones on the
            // left.
            boolean send = message.direct == EMMessage.Direct.SEND;

            row.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
            // Only received group messages show a sender name; in single chat and for your own
            // messages the name is hidden.
            if (!send && message.getChatType() == EMMessage.ChatType.GroupChat) {
                tvChatFrom.setText(nameOf(message.getFrom()));
            } else {
                tvChatFrom.setVisibility(View.GONE);
            }
            if (message.getType() == EMMessage.Type.TXT) {
                ivChatPicture.setVisibility(View.GONE);
                tvChatText.setText(((TextMessageBody) message.getBody()).getMessage());
                tvChatText.setBackgroundResource(send ? R.color.home_body_tv : R.color.white);
            } else {
                tvChatText.setVisibility(View.GONE);
                ImageMessageBody body = (ImageMessageBody) message.getBody();
                // A thumbnail already in the memory cache is shown at once; the task is still
                // started for every image row.
                Bitmap cached = ImageCache.getInstance().get(body.getThumbnailPath());
                if (cached != null) ivChatPicture.setImageBitmap(cached);
                // The task receives the thumbnail, local and remote paths, the chat type, the
                // target view, this fragment and the message.
                new LoadImageTask().execute(body.getThumbnailPath(), body.getLocalPath(), body.getRemotePath(),
                        message.getChatType(), ivChatPicture, ChatFragment.this, message);
            }
            // Only your own failed messages get a working resend button; every other row hides it.
            if (send && message.status == EMMessage.Status.FAIL) {
                tvChatResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts the row position rather than the message; onEvent looks it up
                        // again in messages, and does so only while this fragment is resumed and
                        // registered.
                        EventBus.getDefault().post(new MessageRetrySendEvent(position));
                    }
                });
            } else {
                tvChatResend.setVisibility(View.GONE);
            }
            return row;
        }
    }
}
