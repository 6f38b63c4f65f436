package com.galtedex.bean.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 屏蔽消息的会话
 */
@Table(name = "t_shield_message")
public class ShieldMessageTable extends Model {
    /** 环信id（单聊用户名或群id） */
    @Column(name = "hx_id")
    public String hxId;
}
