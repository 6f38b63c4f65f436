/*
 * Another user's profile, plus nested lists of the keyword groups they joined and the shares they
 * made.
 */
package com.galtedex.bean;

import java.util.ArrayList;

/**
 * 其他用户的详细信息
 */
public class UserInfoBean {
    public String userId;
    public String userName;
    public int publicKeywordCount;
    public int age;
    public String headImage;
    public int sex;
    public String intro;
    public String registerLocation;
    public ArrayList<KeyWordBean> keywords;
    public ArrayList<MyShareBean> shard;
}
