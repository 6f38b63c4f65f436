/*
 * Decodes a chat image thumbnail off the UI thread, then shows it, caches it and makes it open a
 * full-size viewer. doInBackground unpacks seven positional arguments into fields. onPostExecute
 * and its click listener read those same fields later, so the task instance carries the state from
 * the worker thread to the UI thread. When no bitmap comes back and the message has failed, the
 * message is fetched again on a new thread if the network is connected.
 */
package com.galtedex.chat.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.ImageUtils;
import com.galtedex.chat.ui.ShowBigImageActivity;
import com.galtedex.chat.utils.ImageCache;
import com.galtedex.utils.PublicUtil;

import java.io.File;

/**
 * 加载聊天图片缩略图
 * 
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
  String localFullSizePath = null;
  String thumbnailPath = null;
  String remotePath = null;
  EMMessage.ChatType chatType;
  EMMessage message = null;
  Fragment fragment;
  private ImageView iv = null;

  @Override
  protected Bitmap doInBackground(Object... args) {
    // Arguments must come in this order: thumbnail path, local full-size path, remote path, chat
    // type, ImageView, Fragment, message. A value of the wrong type throws ClassCastException.
    thumbnailPath = (String) args[0];
    localFullSizePath = (String) args[1];
    remotePath = (String) args[2];
    chatType = (EMMessage.ChatType) args[3];
    iv = (ImageView) args[4];
    fragment = (Fragment) args[5];
    message = (EMMessage) args[6];
    File file = new File(thumbnailPath);
    if (file.exists()) {
      return ImageUtils.decodeScaleImage(thumbnailPath, 160, 160);
    } else {
      // With no thumbnail file, only a sent message falls back to decoding its local full-size
      // file. A received message yields null here.
      if (message.direct == EMMessage.Direct.SEND) {
        return ImageUtils.decodeScaleImage(localFullSizePath, 160, 160);
      } else {
        return null;
      }
    }
  }

  protected void onPostExecute(Bitmap image) {
    if (image != null) {
      iv.setImageBitmap(image);
      // The bitmap is cached under the thumbnail path, which is also the tag set on the view.
      ImageCache.getInstance().put(thumbnailPath, image);
      iv.setClickable(true);
      iv.setTag(thumbnailPath);
      iv.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (thumbnailPath != null) {
            Intent intent = new Intent(fragment.getActivity(), ShowBigImageActivity.class);
            File file = new File(localFullSizePath);
            if (file.exists()) {
              Uri uri = Uri.fromFile(file);
              intent.putExtra("uri", uri);
            } else {
              // The local full size pic does not exist yet, pass the remote path instead
              intent.putExtra("remotepath", remotePath);
            }
            if (message.getChatType() != EMMessage.ChatType.Chat) {
            }
            // The message is marked acked locally before the read ack goes out. If the ack call
            // fails it is only logged, and later clicks skip the ack because the flag is already
            // set.
            if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked) {
              message.isAcked = true;
              try {
                EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            fragment.startActivity(intent);
          }

        }
      });

    } else {
      // Without a bitmap, only a failed message triggers the refetch, and only while the network
      // is connected. Otherwise the view is left as it was.
      if (message.status == EMMessage.Status.FAIL)
        if (PublicUtil.isNetWorkConnected(fragment.getActivity())) {
          new Thread(new Runnable() {

            @Override
            public void run() {
              EMChatManager.getInstance().asyncFetchMessage(message);
            }
          }).start();

        }
    }
  }

  protected void onPreExecute() {
    super.onPreExecute();
  }
}
