package com.easemob.chat;

/**
 * IM SDK 消息体的替身（文字或图片），照本项目调用方写成。
 */
public abstract class MessageBody {
    /** 发给服务器的内容：文字或图片地址 */
    abstract String content();
}
