/*
 * Carries one int, pos, locating the message to resend.
 */
package com.galtedex.chat.bean.event;

/**
 * 消息重发事件
 * 
 */
public class MessageRetrySendEvent {
	public int pos;

	public MessageRetrySendEvent(int pos) {
		this.pos = pos;
	}
}
