/*
 * Backs a group chat screen by importing the group's server-side chat history into the Easemob
 * local store once per group and login state. The group id comes from the "hxGroupId" argument and
 * is returned as the chat username. loadHistoryMessage first checks a LoadHistoryChatTable row for
 * this group. If that row shows history was already loaded, it reports failed() at once; otherwise
 * it fetches the history, imports the text entries, marks the row for the current login state and
 * reports success(). A non-zero error code or a non-array "chatHistoryList" also ends in failed().
 */
package com.galtedex.chat.ui;

import android.os.Bundle;

import com.activeandroid.query.Select;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.bean.ChatHistoryBean;
import com.galtedex.bean.db.LoadHistoryChatTable;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.HXUserUtil;
import com.galtedex.utils.TimeUtil;
import com.galtedex.utils.UserUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GroupChatFragment extends ChatFragment{

    private String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.groupId = getArguments().getString("hxGroupId");
    }

    @Override
    protected int getChatType() {
        // The base class receives 2 here, where SingleChatFragment returns 1.
        return 2;
    }

    @Override
    protected String getChatUsername() {
        return groupId;
    }

    @Override
    protected void loadHistoryMessage(final SuccessFailedListener listener) {
        final String groupId = getChatUsername();
        // The same failed() callback covers both "already loaded" and a real error, so callers
        // cannot tell the two apart.
        if (!isNeedLoad(groupId)) {
            // 历史消息已加载过，无需再次加载
            if (listener != null) {
                listener.failed();
            }
            return;
        }

        NetRequest.getInstance().get(getActivity(), NI.Common_Chat(getChatUsername()), new RequestHandler() {
            @Override
            public void onSuccess(String result) {
                JsonObject object = new Gson().fromJson(result, JsonObject.class);
                // Only error code 0 enters the switch body; any other code falls through to the
                // failed() call below.
                int error = object.get("error").getAsInt();
                ArrayList<ChatHistoryBean> datas;
                switch (error) {
                    case 0: // Success
                        // A value that is present but not an array breaks out of the switch to
                        // failed(), and the table row is left untouched.
                        if (object.get("chatHistoryList").isJsonArray()) {
                            JsonArray jsonArray = object.get("chatHistoryList").getAsJsonArray();
                            Type type = new TypeToken<ArrayList<ChatHistoryBean>>() {
                            }.getType();
                            datas = new Gson().fromJson(jsonArray, type);
                            // 将文本类型的历史消息导入环信本地数据库
                            for (ChatHistoryBean chatHistoryBean : datas) {
                                // Entries whose type is not "txt" are skipped, yet the row below
                                // is still marked loaded, so they are never fetched again.
                                if ("txt".equals(chatHistoryBean.type)) {
                                    EMMessage message;
                                    // Direction comes from the sender: an entry sent by the
                                    // current Easemob id becomes a send message, and any other
                                    // entry becomes a receive message.
                                    if (HXUserUtil.getHXId().equals(chatHistoryBean.fromUser)) {

                                        message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                                    }else {

                                        message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                                    }


                                    TextMessageBody txtBody = new TextMessageBody(chatHistoryBean.context);
                                    message.addBody(txtBody);
                                    message.setTo(chatHistoryBean.toUser);
                                    message.setFrom(chatHistoryBean.fromUser);
                                    message.setChatType(EMMessage.ChatType.GroupChat);
                                    // The server's sendTime is converted to a long through
                                    // TimeUtil so that imported messages sort by their original
                                    // time.
                                    message.setMsgTime(TimeUtil.formatTime2Long(chatHistoryBean.sendTime));
                                    EMChatManager.getInstance().importMessage(message, false);
                                }
                            }
                            // 每个群一条记录，登录与未登录各记一个字段
                            LoadHistoryChatTable loadRecord = new Select().from
                                    (LoadHistoryChatTable.class).where("group_id = ?", groupId).executeSingle();
                            // On the first load there is no row yet, so one is created keyed by
                            // the group id.
                            if (loadRecord == null) {
                                loadRecord = new LoadHistoryChatTable();
                                loadRecord.groupId = groupId;
                            }
                            // Only the field for the current login state is set to "1", so a later
                            // load in the other state still fetches the history.
                            if (UserUtil.isLogin()) {
                                loadRecord.loginUserIsLoad = "1";
                            } else {
                                loadRecord.unLoginUserIsLoad = "1";
                            }
                            loadRecord.save();

                            if (listener != null) {
                                listener.success();
                            }
                            // This return skips the failed() call that follows the switch.
                            return;
                        }
                        break;
                }
                if (listener != null) {
                    listener.failed();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Returns true when the group has no row. When a row exists, it returns true only if the field
     * for the current login state holds exactly "0"; any other value, including one never set,
     * counts as already loaded.
     */
    private boolean isNeedLoad(String groupId) {
        /*
         * 检索数据库，查询是否有此群id，
         * 没有则为未加载，加载
         * 有的话，取出对应字段，判断对应字段是否为"0"
         */
        LoadHistoryChatTable data = new Select().from
                (LoadHistoryChatTable.class).where("group_id = ?", groupId).executeSingle();
        if (data != null) {
            //判断对应登录字段
            if (UserUtil.isLogin()) {
                return "0".equals(data.loginUserIsLoad);
            } else {
                return "0".equals(data.unLoginUserIsLoad);
            }
        } else {
            return true;
        }
    }
}
