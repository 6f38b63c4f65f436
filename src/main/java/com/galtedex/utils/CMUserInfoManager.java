/*
 * Keeps a local cache of group members. saveGroupUser fetches a group's member list, upserts each
 * user by user_id in one transaction, rebuilds an in-memory map of all stored users, and then
 * stamps the group's lastSaveTime through CMGroupInfoManager. The map is static shared state keyed
 * by each user's easemobName. It is rebuilt in place from the database on the first read or when a
 * reload is asked for. init must run before saveGroupUser, because the request uses the stored
 * context.
 */
package com.galtedex.utils;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.bean.db.CMUserBaseInfoBean;
import com.galtedex.bean.db.CMUserBaseInfoTable;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人信息缓存控制
 */
public class CMUserInfoManager {
    private static Context mCtx;
    public static void init(Application ctx){
        mCtx = ctx;
    }

    /**
     * CMGroupInfoManager.saveGroup calls this for every group it saves. The response is handled
     * asynchronously.
     */
    public static void saveGroupUser(final boolean isForceRepeat,final String groupId){
        NetRequest.getInstance().get(mCtx, NI.Keyword_User_List(groupId), new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String responseBody) {
                Type type = new TypeToken<ArrayList<CMUserBaseInfoBean>>(){}.getType();
                JsonObject jsonObject = new Gson().fromJson(responseBody,JsonObject.class);
                // Members are read from the "values" array. If that member is absent,
                // getAsJsonArray gives null, Gson returns null for it, and the check below returns
                // early.
                ArrayList<CMUserBaseInfoBean> users = new Gson().fromJson(jsonObject.getAsJsonArray("values"),type);
                // An empty or missing list returns before the stamp is updated, so the group keeps
                // counting as stale in isNeedSaveGroupUser.
                if(users == null || users.size() == 0){
                    return;
                }
                saveUserList(users);
                // saveUserList catches its own exceptions, so this stamp is written whether or not
                // the rows were committed.
                CMGroupInfoManager.updateGroupLastSaveUserTime(groupId);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * After the transaction this rebuilds the in-memory map, so later getAllUserList(false) calls
     * include the new members.
     */
    private static void saveUserList(ArrayList<CMUserBaseInfoBean> users){
        if(users == null || users.size() == 0 ){
            return;
        }
        // All rows share one transaction: an exception in any saveUser rolls them all back and is
        // only printed.
        ActiveAndroid.beginTransaction();
        try {
            for(CMUserBaseInfoBean bean : users){
                saveUser(bean);
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        //添加完新人后修改缓存
        getAllUserList(true);
    }

    private static void saveUser(CMUserBaseInfoBean bean){
        // Upserts by user_id. The matching row, or null, goes to beanDataToTable, and the table it
        // returns is saved.
        CMUserBaseInfoTable storedTable = new Select().from(CMUserBaseInfoTable.class).where("user_id = ?",bean.userId).executeSingle();
        CMUserBaseInfoTable table = bean.beanDataToTable(storedTable);
        table.save();
    }

    /**
     * Shared map from easemobName to user. It is null until the first read; after that the same
     * instance is cleared and refilled, so any reference a caller already holds changes on reload.
     */
    private static HashMap<String,CMUserBaseInfoBean> allUserList;

    /**
     * 数据库内读取所有群员
     * @return key为环信用户名
     */
    private static HashMap<String,CMUserBaseInfoBean> getAllUserList(){
        // Users with the same easemobName collapse into one entry, and the last row read wins. A
        // null easemobName becomes the HashMap's null key.
        List<CMUserBaseInfoTable> users = new Select().from(CMUserBaseInfoTable.class).execute();
        if(allUserList == null){
            allUserList = new HashMap<>();
        } else {
            allUserList.clear();
        }
        if(users == null){
            return allUserList;
        }

        for(CMUserBaseInfoTable row : users){
            CMUserBaseInfoBean bean = new CMUserBaseInfoBean();
            bean.tableDateToBean(row);
            allUserList.put(bean.easemobName,bean);
        }
        return allUserList;
    }

    /**
     * 内存缓存中所有群员
     * @param reload 是否从数据库重新读取
     */
    public static HashMap<String,CMUserBaseInfoBean> getAllUserList(boolean reload){
        //强制从数据库获取数据
        if(reload){
            return getAllUserList();
        }

        // Without a reload, the database is read only on the first call; later calls return the
        // cached map.
        if(allUserList == null){
            return getAllUserList();
        } else {
            return allUserList;
        }
    }


}
