/*
 * Plain holder for a chat user's messaging username, nickname and avatar; the fields are read and
 * written only through getters and setters with no checks, so any of them may be null.
 */
package com.galtedex.chat.bean;

/**
 * 聊天用户（环信用户名、昵称、头像）
 */
public class User {
    private String username;
    private String nick;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
