/*
 * One keyword group the user joined, with its name and a long creation time.
 */
package com.galtedex.bean;

import java.io.Serializable;

/**
 * 用户参与的词群（轨迹）
 */
public class KeyWordBean implements Serializable {
    public String keywordName;
    public long createTime;
}
