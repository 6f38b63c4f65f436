/*
 * Keeps the muted chat ids in ShieldMessageTable, keyed by hx_id. addShield and removeShield both
 * check isShield first, so adding an id that is already muted writes no second row, and removing
 * an unmuted id issues no delete.
 */
package com.galtedex.utils;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.galtedex.bean.db.ShieldMessageTable;

/**
 * 消息屏蔽工具类
 */
public class NewMessageShieldUtil {


    public static void addShield(String id){
        if(isShield(id)) return;
        ShieldMessageTable shieldMessageTable = new ShieldMessageTable();
        shieldMessageTable.hxId = id;
        shieldMessageTable.save();
    }

    public static boolean isShield(String id){
        ShieldMessageTable shieldMessageTable = new Select().from(ShieldMessageTable.class).where("hx_id = ?",id).executeSingle();
        // A row whose hxId is empty does not count as muted.
        return shieldMessageTable != null && !TextUtils.isEmpty(shieldMessageTable.hxId);
    }

    public static void removeShield(String id){
        if(!isShield(id)) return;
        // Deletes every row with this hx_id, not just one.
        new Delete().from(ShieldMessageTable.class).where("hx_id = ?",id).execute();
    }

}
