package com.easemob.chat;

import java.io.File;

/**
 * IM SDK 图片消息体的替身：本地原图、服务器地址、本地缩略图（收到的图片下载到这里）。
 */
public class ImageMessageBody extends MessageBody {
    private String localPath = "";
    private String remotePath;
    private String thumbnailPath;

    /** 发送本地图片 */
    public ImageMessageBody(File file) {
        localPath = file.getAbsolutePath();
        thumbnailPath = localPath;
    }

    /** 收到的图片：只有地址，缩略图待下载 */
    ImageMessageBody(String remotePath, String thumbnailPath) {
        this.remotePath = remotePath;
        this.thumbnailPath = thumbnailPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    String content() {
        return remotePath;
    }
}
