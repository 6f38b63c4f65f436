/*
 * A keyword group's id and name. WorldAdapter shows the name in # marks.
 */
package com.galtedex.bean;

/**
 * 词群
 */
public class WorldBean {
    private String keywordId;
    private String keywordName;

    public String getKeywordId() {
        return keywordId;
    }

    public String getKeywordName() {
        return keywordName;
    }
}
