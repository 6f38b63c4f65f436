package com.easemob.chat;

import java.util.UUID;

/**
 * IM SDK 消息的替身，照本项目调用方写成。消息 id 由客户端生成，服务器照存。
 */
public class EMMessage {
    public enum Type { TXT, IMAGE }

    public enum ChatType { Chat, GroupChat }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public Direct direct;
    public Status status = Status.CREATE;
    public boolean isAcked;

    private final Type type;
    private String msgId = UUID.randomUUID().toString();
    private MessageBody body;
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private long msgTime = System.currentTimeMillis();
    /** 由 importMessage 放入（没有服务器的消息 id） */
    boolean imported;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    /** 发出的消息，发送人为当前登录的账号 */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().currentUser();
        return message;
    }

    /** 收到的消息，接收人为当前登录的账号 */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMChatManager.getInstance().currentUser();
        return message;
    }

    /** 服务器上的消息；发送人是自己的算发出 */
    static EMMessage fromServer(String id, String from, String to, ChatType chatType, MessageBody body, long time,
                                String me) {
        EMMessage message = new EMMessage(body instanceof ImageMessageBody ? Type.IMAGE : Type.TXT,
                                          from.equals(me) ? Direct.SEND : Direct.RECEIVE);
        message.msgId = id;
        message.from = from;
        message.to = to;
        message.chatType = chatType;
        message.body = body;
        message.msgTime = time;
        message.status = Status.SUCCESS;
        return message;
    }

    /** 所在会话：群聊为群 id，单聊为对方 */
    String conversationId() {
        return chatType == ChatType.GroupChat || direct == Direct.SEND ? to : from;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
