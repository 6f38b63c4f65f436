/*
 * Data for one NewShareMessageAdapter row, which reads every field directly.
 */
package com.galtedex.bean;

/**
 * 我的分享收到的新评论
 */
public class NewShareMessageBean {
    public String userName;
    public String headImage;
    public String content;
    public String shareContent;
    public String keywordName;
    public long createTime;
}
