package com.easemob.chat;

/**
 * IM SDK 群组的替身：群 id 即关键词 id，群名即关键词名。
 */
public class EMGroup {
    private final String groupId;
    private final String groupName;

    EMGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
