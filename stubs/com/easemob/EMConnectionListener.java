package com.easemob;

/**
 * IM SDK 连接监听的替身：与服务器的会话失效时告知原因（见 EMError），在后台线程回调。
 */
public interface EMConnectionListener {
    /**
     * Easemob's listener also has onConnected, which this stub leaves out and never calls.
     */
    void onDisconnected(int error);
}
