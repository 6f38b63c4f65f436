package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * IM SDK 会话的替身：一个单聊对象或一个群的消息（按时间排列）与未读数，照本项目调用方写成。
 */
public class EMConversation {
    private final String id;
    private final ArrayList<EMMessage> messages = new ArrayList<>();
    int unread;

    EMConversation(String id) {
        this.id = id;
    }

    /** 单聊为对方的 IM 账号，群聊为群 id */
    public String getId() {
        return id;
    }

    public synchronized boolean isGroup() {
        return !messages.isEmpty() && messages.get(0).getChatType() == EMMessage.ChatType.GroupChat;
    }

    public synchronized int getUnreadCount() {
        return unread;
    }

    /** 消息的副本，界面可放心持有 */
    public synchronized List<EMMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** 全部标为已读，并告诉服务器 */
    public void markAllRead() {
        synchronized (this) {
            unread = 0;
        }
        EMChatManager.getInstance().markRead(id);
    }

    /**
     * 按时间插入；同一条消息只留一份：同 id，或其中一条是导入的历史且发送人、时间、内容都相同
     * @return 是否新加
     */
    synchronized boolean add(EMMessage message) {
        for (EMMessage m : messages) {
            if (m.getMsgId().equals(message.getMsgId())
                    || ((m.imported || message.imported) && m.getMsgTime() == message.getMsgTime()
                    && Objects.equals(m.getFrom(), message.getFrom())
                    && Objects.equals(m.getBody().content(), message.getBody().content()))) {
                return false;
            }
        }
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
        return true;
    }
}
