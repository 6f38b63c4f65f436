package com.galtedex.chat.bean.event;

/**
 * Create New Galtedex
 * @描述:相关事件，和创建微词
 * 
 */
public class CreateNewGaltedexEvent {
	/**
	 * CREATE makes a new galtedex through the server; RELATED only shows a toast in
	 * ChatIndexActivity.
	 */
	public enum Type {
		CREATE, RELATED;
	}
	public Type type;

	public CreateNewGaltedexEvent(Type type) {
		this.type = type;
	}
}
