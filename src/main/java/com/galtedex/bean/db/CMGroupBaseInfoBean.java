/*
 * Converts group info between the server's field names and a cached table row, with keywordId
 * mapping to groupId.
 */
package com.galtedex.bean.db;

import android.text.TextUtils;

/**
 * 群基本信息，字段名同服务器返回
 */
public class CMGroupBaseInfoBean {
    public String keywordId;
    public String keywordName;
    public String lastSaveTime;

    /**
     * 写入已有的行（为空时新建一行）；服务器不带缓存时间，已有的时间保留
     */
    public CMGroupBaseInfoTable beanDataToTable(CMGroupBaseInfoTable table) {
        // Null yields a new unsaved row. Saving is left to the caller.
        if (table == null) {
            table = new CMGroupBaseInfoTable();
        }
        table.groupId = keywordId;
        table.keywordName = keywordName;
        if (!TextUtils.isEmpty(lastSaveTime)) {
            table.lastSaveTime = lastSaveTime;
        }
        return table;
    }

    /**
     * Copies all three columns, including an empty lastSaveTime.
     */
    public void tableDateToBean(CMGroupBaseInfoTable table) {
        keywordId = table.groupId;
        keywordName = table.keywordName;
        lastSaveTime = table.lastSaveTime;
    }
}
