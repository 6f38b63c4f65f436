package com.easemob.chat;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * IM SDK（com.easemob）聊天管理的替身，照本项目调用方写成。服务器一侧是 stubs/stubserver/ImService，
 * 地址取系统属性 galtedex.server。网络都在一条后台线程上做：登录、发送、已读、取消息，
 * 以及登录期间每秒一次的轮询（登出或被挤下时停止）。会话只存在内存里，登录时从服务器取回全部。
 */
public class EMChatManager {

    /** 会话里有新消息、消息状态或未读数变了；在后台线程回调 */
    public interface MessageListener {
        void onMessagesChanged();

        /** 登录后别人发来的一条新消息（登录时取回的不算）；在后台线程、onMessagesChanged 之后回调 */
        default void onNewMessage(EMMessage message) {
        }
    }

    private static final EMChatManager instance = new EMChatManager();

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-worker");
        t.setDaemon(true);
        return t;
    });
    private final HashMap<String, EMConversation> conversations = new HashMap<>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    private volatile String user;
    private volatile String session;
    private int fetched; // 已从服务器取到的消息条数
    private ScheduledFuture<?> poll;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    String currentUser() {
        return user;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    /** 登录前结束旧会话；成功时已取回该账号在服务器上的全部消息 */
    public void login(final String name, final String password, final EMCallBack callBack) {
        worker.execute(() -> {
            end();
            try {
                JsonObject result = call("login", null, "name", name, "password", password);
                int error = result.get("error").getAsInt();
                if (error != 0) {
                    callBack.onError(error, "IM 登录失败");
                    return;
                }
                user = name;
                session = result.get("session").getAsString();
                sync(false);
                poll = worker.scheduleWithFixedDelay(this::syncQuietly, 1, 1, TimeUnit.SECONDS);
                callBack.onSuccess();
            } catch (Exception e) {
                callBack.onError(-1, String.valueOf(e));
            }
        });
    }

    public void logout(final EMCallBack callBack) {
        worker.execute(() -> {
            end();
            callBack.onSuccess();
        });
    }

    /** 马上向服务器取一次新消息 */
    public void syncNow() {
        worker.execute(this::syncQuietly);
    }

    public EMConversation getConversation(String id) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new EMConversation(id);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    /** 有消息的会话，最近的在前 */
    public List<EMConversation> getAllConversations() {
        // This stub returns a list that leaves out conversations without messages and puts the
        // newest first. The Easemob SDK returns an unsorted Hashtable keyed by conversation id,
        // and that table includes empty conversations.
        ArrayList<EMConversation> list = new ArrayList<>();
        synchronized (conversations) {
            for (EMConversation c : conversations.values()) {
                if (c.getLastMessage() != null) {
                    list.add(c);
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime()));
        return list;
    }

    /** 放进本地会话，不经服务器（如群的历史消息），不计未读 */
    public void importMessage(EMMessage message, boolean unread) {
        message.status = EMMessage.Status.SUCCESS;
        message.imported = true;
        getConversation(message.conversationId()).add(message);
    }

    /** 先放进会话（INPROGRESS），后台上传图片、交给服务器；失败时为 FAIL，可再次发送 */
    public void sendMessage(final EMMessage message, final EMCallBack callBack) {
        message.status = EMMessage.Status.INPROGRESS;
        getConversation(message.conversationId()).add(message);
        changed();
        worker.execute(() -> {
            try {
                MessageBody body = message.getBody();
                if (body instanceof ImageMessageBody && body.content() == null) {
                    byte[] bytes = Files.readAllBytes(new File(((ImageMessageBody) body).getLocalPath()).toPath());
                    JsonObject up = ask("upload", bytes);
                    if (up.get("error").getAsInt() != 0) {
                        throw new IOException("图片上传失败");
                    }
                    ((ImageMessageBody) body).setRemotePath(up.get("url").getAsString());
                }
                JsonObject result = ask("send", null, "msgId", message.getMsgId(), "to", message.getTo(),
                                        "chatType", message.getChatType().name(),
                                        "type", body instanceof ImageMessageBody ? "img" : "txt",
                                        "content", body.content());
                if (result.get("error").getAsInt() != 0) {
                    throw new IOException("发送失败 " + result.get("error"));
                }
                message.setMsgTime(result.get("time").getAsLong());
                message.status = EMMessage.Status.SUCCESS;
            } catch (Exception e) {
                message.status = EMMessage.Status.FAIL;
            }
            changed();
            if (message.status == EMMessage.Status.SUCCESS) {
                callBack.onSuccess();
            } else {
                callBack.onError(-1, "发送失败");
            }
        });
    }

    /** 一条收到的消息已读 */
    public void ackMessageRead(String from, final String msgId) {
        // The from argument is ignored here, and only the message id and session reach the server.
        // The Easemob SDK addresses the read receipt to that user.
        worker.execute(() -> {
            try {
                ask("read", null, "msgId", msgId);
            } catch (IOException ignored) {
            }
        });
    }

    void markRead(final String conversationId) {
        worker.execute(() -> {
            try {
                ask("read", null, "conv", conversationId);
            } catch (IOException ignored) {
            }
        });
    }

    /** 重新下载收到的图片 */
    public void asyncFetchMessage(final EMMessage message) {
        worker.execute(() -> {
            if (message.getBody() instanceof ImageMessageBody) {
                download(message);
                changed();
            }
        });
    }

    private void end() {
        String old = session;
        session = null;
        user = null;
        if (poll != null) {
            poll.cancel(false);
        }
        if (old != null) {
            try {
                call("logout", null, "session", old);
            } catch (IOException ignored) {
            }
        }
        synchronized (conversations) {
            // Every login and logout drops all conversations in this stub, so history comes back
            // only from the server. The Easemob SDK keeps chat history in a local database across
            // logins.
            conversations.clear();
        }
        fetched = 0;
    }

    private void syncQuietly() {
        try {
            if (session != null) {
                sync(true);
            }
        } catch (Exception ignored) {
            // 服务器暂时不通，下次再取
        }
    }

    /** 取上次之后的新消息与各会话未读数；live 时把别人发来的告诉监听 */
    private void sync(boolean live) throws IOException {
        JsonObject result = ask("sync", null, "after", String.valueOf(fetched));
        if (result.get("error").getAsInt() != 0) {
            return;
        }
        boolean changed = false;
        ArrayList<EMMessage> received = new ArrayList<>();
        for (JsonElement e : result.getAsJsonArray("messages")) {
            fetched++;
            JsonObject o = e.getAsJsonObject();
            String id = o.get("id").getAsString();
            MessageBody body = "img".equals(o.get("type").getAsString())
                    ? new ImageMessageBody(o.get("content").getAsString(),
                                           new File(appContext.getCacheDir(), "chat_" + id + ".jpg").getPath())
                    : new TextMessageBody(o.get("content").getAsString());
            EMMessage message = EMMessage.fromServer(id, o.get("from").getAsString(), o.get("to").getAsString(),
                                                     EMMessage.ChatType.valueOf(o.get("chatType").getAsString()),
                                                     body, o.get("time").getAsLong(), user);
            if (getConversation(message.conversationId()).add(message)) {
                changed = true;
                if (body instanceof ImageMessageBody) {
                    download(message);
                }
                if (live && message.direct == EMMessage.Direct.RECEIVE) {
                    received.add(message);
                }
            }
        }
        JsonObject unread = result.getAsJsonObject("unread");
        synchronized (conversations) {
            for (EMConversation c : conversations.values()) {
                int n = unread.has(c.getId()) ? unread.get(c.getId()).getAsInt() : 0;
                synchronized (c) {
                    if (c.unread != n) {
                        c.unread = n;
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            changed();
        }
        for (EMMessage message : received) {
            for (MessageListener l : messageListeners) {
                l.onNewMessage(message);
            }
        }
    }

    private void download(EMMessage message) {
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        try (InputStream in = new URL(body.getRemotePath()).openStream()) {
            Files.copy(in, new File(body.getThumbnailPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            message.status = EMMessage.Status.SUCCESS;
        } catch (IOException e) {
            message.status = EMMessage.Status.FAIL;
        }
    }

    private void changed() {
        for (MessageListener l : messageListeners) {
            l.onMessagesChanged();
        }
    }

    /** 带上本会话的请求；会话被另一客户端挤下时停止轮询并告知连接监听 */
    private JsonObject ask(String path, byte[] raw, String... params) throws IOException {
        String s = session;
        if (s == null) {
            throw new IOException("IM 未登录");
        }
        String[] all = Arrays.copyOf(params, params.length + 2);
        all[params.length] = "session";
        all[params.length + 1] = s;
        JsonObject result = call(path, raw, all);
        int error = result.get("error").getAsInt();
        if ((error == EMError.ACCOUNT_CONFLICT || error == EMError.NO_SESSION) && s.equals(session)) {
            session = null;
            if (poll != null) {
                poll.cancel(false);
            }
            for (EMConnectionListener l : connectionListeners) {
                l.onDisconnected(error);
            }
        }
        return result;
    }

    /** POST /im/{path}：参数为表单；有 raw 时参数放在地址里，请求体为 raw */
    static JsonObject call(String path, byte[] raw, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        String url = System.getProperty("galtedex.server", "http://203.0.113.10:8080") + "/im/" + path;
        HttpURLConnection c = (HttpURLConnection) new URL(raw == null ? url : url + "?" + form).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", raw == null ? "application/x-www-form-urlencoded" : "application/octet-stream");
        try (OutputStream out = c.getOutputStream()) {
            out.write(raw == null ? form.toString().getBytes("UTF-8") : raw);
        }
        try (Reader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(in, JsonObject.class);
        } finally {
            c.disconnect();
        }
    }
}
