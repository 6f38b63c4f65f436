/*
 * ActiveAndroid model with three string columns in t_cm_group. Save and query come from the
 * inherited Model.
 */
package com.galtedex.bean.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 群信息缓存表
 */
@Table(name = "t_cm_group")
public class CMGroupBaseInfoTable extends Model {
    /** 群id（词群id） */
    @Column(name = "group_id")
    public String groupId;
    /**
     * The group's display name.
     */
    @Column(name = "keyword_name")
    public String keywordName;
    /** 最近一次缓存群成员的时间（毫秒） */
    @Column(name = "last_save_time")
    public String lastSaveTime;
}
