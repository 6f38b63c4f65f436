/*
 * One share with its author, keyword, text, picture URL and creation time. Only xsFlag and comment
 * have setters, so those two are the fields that can change after the bean is filled.
 */
package com.galtedex.bean;

/**
 * 分享，comment 存评论列表接口的原始返回
 */
public class MyShareBean {
    private int shardId;
    private String userId;
    private String userName;
    private String headImage;
    private String keywordId;
    private String keywordName;
    private String content;
    private String picMiddleUrl;
    private long createTime;
    private boolean xsFlag;
    private String comment;

    public int getShardId() {
        return shardId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getKeywordId() {
        return keywordId;
    }

    public String getKeywordName() {
        return keywordName;
    }

    public String getContent() {
        return content;
    }

    public String getPicMiddleUrl() {
        return picMiddleUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isXsFlag() {
        return xsFlag;
    }

    /**
     * One of only two mutable fields. All others are fixed once the bean is filled.
     */
    public void setXsFlag(boolean xsFlag) {
        this.xsFlag = xsFlag;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Kept as a plain string, and nothing in this class parses it.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
}
