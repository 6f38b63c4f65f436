/*
 * ActiveAndroid row per group recording whether chat history has been imported for logged-in and
 * logged-out use.
 */
package com.galtedex.bean.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 群聊历史消息的导入记录，登录与未登录分别记录
 */
@Table(name = "t_load_history_chat")
public class LoadHistoryChatTable extends Model {
    /**
     * Both flags start at "0" in new objects. Loaded rows take their stored values.
     */
    @Column(name = "group_id")
    public String groupId;
    /** 登录用户是否已导入，"1"为已导入，"0"为未导入 */
    @Column(name = "login_user_is_load")
    public String loginUserIsLoad = "0";
    /** 未登录用户是否已导入，"1"为已导入，"0"为未导入 */
    @Column(name = "un_login_user_is_load")
    public String unLoginUserIsLoad = "0";
}
