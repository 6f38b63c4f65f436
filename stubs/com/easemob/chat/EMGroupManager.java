package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM SDK 群组管理的替身，照本项目调用方写成：本地存一份群，另可向服务器（/im/group）取最新的。
 */
public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final ConcurrentHashMap<String, EMGroup> groups = new ConcurrentHashMap<>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** 本地的群，没有时为 null */
    public EMGroup getGroup(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    public void createOrUpdateLocalGroup(EMGroup group) {
        groups.put(group.getGroupId(), group);
    }

    /** 同步请求，须在后台线程调用 */
    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        try {
            JsonObject result = EMChatManager.call("group", null, "groupId", groupId);
            if (result.get("error").getAsInt() != 0) {
                throw new EaseMobException("群不存在：" + groupId);
            }
            return new EMGroup(groupId, result.get("groupName").getAsString());
        } catch (IOException e) {
            throw new EaseMobException(String.valueOf(e));
        }
    }
}
