/*
 * Read-only holder for a comment's text and author name, with getters only.
 */
package com.galtedex.bean;

/**
 * 分享的评论
 */
public class CommentBean {
    private String content;
    private String userName;

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }
}
