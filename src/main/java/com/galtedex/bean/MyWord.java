/*
 * A keyword group of the user's, with id, name, open status and creation time, all read-only.
 */
package com.galtedex.bean;

/**
 * 我的词群：openStatus 0 公开，1 不公开
 */
public class MyWord {
    private String keywordId;
    private String keywordName;
    private int openStatus;
    private long createTime;

    public String getKeywordId() {
        return keywordId;
    }

    public String getKeywordName() {
        return keywordName;
    }

    /**
     * Returned unchanged, with no check that the value is 0 or 1.
     */
    public int getOpenStatus() {
        return openStatus;
    }

    public long getCreateTime() {
        return createTime;
    }
}
