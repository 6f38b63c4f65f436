package com.galtedex.bean.event;

/**
 * 群信息已存入本地缓存
 */
public class GroupInfoSavedEvent {
}
