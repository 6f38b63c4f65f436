/*
 * Caches basic group info in a local ActiveAndroid table. A network call fetches details for a
 * list of group ids, each group is upserted by group_id inside one transaction, and a
 * GroupInfoSavedEvent is then posted on EventBus. Saving a group also makes CMUserInfoManager
 * fetch that group's members, and that fetch stamps the group's lastSaveTime. isNeedSaveGroupUser
 * reads this stamp to decide whether the member cache is older than ten minutes. init must be
 * called with the Application before saveGroupInfo, because the request uses the stored context.
 */
package com.galtedex.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.bean.db.CMGroupBaseInfoBean;
import com.galtedex.bean.db.CMGroupBaseInfoTable;
import com.galtedex.bean.event.GroupInfoSavedEvent;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 群 组信息管理
 */
public class CMGroupInfoManager {
    /**
     * Holds the Application context set by init. It stays null until then, and saveGroupInfo
     * passes it straight to the request.
     */
    private static Context mCtx;
    public static void init(Application ctx){
        mCtx = ctx;
    }

    /**
     * 保存群信息
     * @param isForce 是否强制执行
     * @param groupIdArray 群id列表
     */
    public static void saveGroupInfo(final boolean isForce, final ArrayList<String> groupIdArray){
        // Only group ids are given to the request builder. The response arrives asynchronously in
        // onSuccess.
        NetRequest.getInstance().get(mCtx, NI.User_BasicInfo(null,groupIdArray), new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String responseBody) {
                JsonObject jsonObject = new Gson().fromJson(responseBody,JsonObject.class);
                // Only error 0 is handled; any other code falls through the switch and the
                // response is dropped without notice. If the "error" member is missing, get
                // returns null and getAsInt throws.
                int error = jsonObject.get("error").getAsInt();
                switch (error){
                    case 0:
                        // Rows are saved and the event posted only when a "groups" array is
                        // present. An error-0 response without one saves nothing and posts
                        // nothing.
                        if(jsonObject.has("groups")
                                && jsonObject.get("groups").isJsonArray()){
                            Type type = new TypeToken<ArrayList<CMGroupBaseInfoBean>>(){}.getType();
                            ArrayList<CMGroupBaseInfoBean> groups = new Gson().fromJson(jsonObject.get("groups"),type);
                            saveGroupList(groups);
                            EventBus.getDefault().post(new GroupInfoSavedEvent());
                        }
                        break;
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 保存群信息
     * @param isForce 是否强制执行
     * @param groupId 群id
     */
    public static void saveGroupInfo(final boolean isForce, final String groupId){
        // Wraps the single id in a one-element list so that both overloads share the same request
        // path.
        ArrayList<String> groupIds = new ArrayList<>(1);
        groupIds.add(groupId);
        saveGroupInfo(isForce,groupIds);
    }

    public static void saveGroupList(ArrayList<CMGroupBaseInfoBean> groups){
        // All upserts run in one transaction. If any saveGroup throws, setTransactionSuccessful is
        // skipped, endTransaction rolls back the rows, and the exception is only printed. Member
        // requests that earlier saveGroup calls already started are not cancelled.
        ActiveAndroid.beginTransaction();
        try {
            for(CMGroupBaseInfoBean bean : groups){
                saveGroup(bean);
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static void saveGroup(CMGroupBaseInfoBean bean){
        // Looks up the existing row by group_id, or gets null when none matches, and passes it to
        // beanDataToTable. The table object returned from that call is the one save() writes.
        CMGroupBaseInfoTable storedTable = new Select().from(CMGroupBaseInfoTable.class).where("group_id = ?",bean.keywordId).executeSingle();
        CMGroupBaseInfoTable table = bean.beanDataToTable(storedTable);
        table.save();
        // Every group save starts an asynchronous member fetch for that group, whatever
        // isNeedSaveGroupUser would report.
        CMUserInfoManager.saveGroupUser(false,bean.keywordId);
    }

    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    private static long CACHE_SPACE_TIME = 10 * 60 * 1000; //群用户缓存时间 10 * 60 秒
    /**
     * 群内成员是否获取添加到缓存
     * @param groupId 群id
     */
    public static boolean isNeedSaveGroupUser(String groupId){
        CMGroupBaseInfoBean bean = getGroupInfo(groupId);
        // With no cached group or no stamp yet, members were never stored, so a fetch is reported
        // as needed.
        if(bean == null || TextUtils.isEmpty(bean.lastSaveTime)){
            return true;
        }
        // lastSaveTime holds epoch milliseconds as text, as written by
        // updateGroupLastSaveUserTime; a non-numeric value throws NumberFormatException. Example:
        // with stamp 1000000 and now 1500000, 1600000 < 1500000 is false; at now 1700000 the
        // method returns true.
        long lastSaveTime = Long.parseLong(bean.lastSaveTime);
        return lastSaveTime + CACHE_SPACE_TIME < System.currentTimeMillis();
    }

    /**
     * 更新群的最新成员缓存时间
     * @param groupId 群id
     */
    public static void updateGroupLastSaveUserTime(String groupId){
        CMGroupBaseInfoTable table = new Select().from(CMGroupBaseInfoTable.class).where("group_id = ?",groupId).executeSingle();
        // Without a group row no stamp is written, so isNeedSaveGroupUser keeps returning true for
        // that id.
        if(table == null){
            return;
        }
        table.lastSaveTime = String.valueOf(System.currentTimeMillis());
        table.save();
    }

    public static CMGroupBaseInfoBean getGroupInfo(String groupId){
        // Returns a fresh bean copied from the row, or null when the group id is not cached.
        CMGroupBaseInfoTable table = new Select().from(CMGroupBaseInfoTable.class).where("group_id = ?",groupId).executeSingle();
        if(table == null){
            return null;
        } else {
            CMGroupBaseInfoBean groupInfo = new CMGroupBaseInfoBean();
            groupInfo.tableDateToBean(table);
            return groupInfo;
        }
    }
}
