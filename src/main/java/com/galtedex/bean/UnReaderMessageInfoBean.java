/*
 * Plain fields for a chat partner: Easemob name, avatar, user id and display name.
 */
package com.galtedex.bean;

/**
 * 会话对方的基本信息
 */
public class UnReaderMessageInfoBean {
    public String easemobName;
    public String headImage;
    public String userId;
    public String userName;
}
