/*
 * ActiveAndroid model for t_cm_user that holds a member's id, Easemob name, display name and
 * avatar as strings.
 */
package com.galtedex.bean.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 群成员信息缓存表
 */
@Table(name = "t_cm_user")
public class CMUserBaseInfoTable extends Model {
    @Column(name = "user_id")
    public String userId;
    /** 环信用户名 */
    @Column(name = "easemob_name")
    public String easemobName;
    @Column(name = "user_name")
    public String userName;
    /**
     * Avatar value, stored exactly as given.
     */
    @Column(name = "head_image")
    public String headImage;
}
