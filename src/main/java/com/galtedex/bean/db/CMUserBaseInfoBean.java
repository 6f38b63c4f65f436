/*
 * Moves member info between the server's field names and a cached row, copying all four fields
 * one-to-one in both directions.
 */
package com.galtedex.bean.db;

/**
 * 群成员基本信息，字段名同服务器返回
 */
public class CMUserBaseInfoBean {
    public String userId;
    public String easemobName;
    public String userName;
    public String headImage;

    /**
     * 写入已有的行（为空时新建一行）
     */
    public CMUserBaseInfoTable beanDataToTable(CMUserBaseInfoTable table) {
        // Null yields a new unsaved row. Unlike the group version, every field is overwritten,
        // nulls included.
        if (table == null) {
            table = new CMUserBaseInfoTable();
        }
        table.userId = userId;
        table.easemobName = easemobName;
        table.userName = userName;
        table.headImage = headImage;
        return table;
    }

    public void tableDateToBean(CMUserBaseInfoTable table) {
        userId = table.userId;
        easemobName = table.easemobName;
        userName = table.userName;
        headImage = table.headImage;
    }
}
