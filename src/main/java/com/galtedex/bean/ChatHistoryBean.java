/*
 * One group-chat history message, with every field, sendTime included, kept as a string.
 */
package com.galtedex.bean;

/**
 * 群聊历史消息，sendTime 格式 yyyy-MM-dd HH:mm:ss.SS
 */
public class ChatHistoryBean {
    public String type;
    public String fromUser;
    public String toUser;
    public String context;
    public String sendTime;
}
