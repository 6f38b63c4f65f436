package com.easemob.chat;

import java.util.List;

/**
 * IM SDK 群组的替身：群 id 即关键词 id，群名即关键词名，成员为 IM 账号。
 */
public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final List<String> members;

    EMGroup(String groupId, String groupName, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.members = members;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getMembers() {
        return members;
    }
}
