/*
 * Broadcast receiver whose onReceive has an empty body, so every broadcast delivered to it is
 * ignored.
 */
package com.galtedex.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 呼叫广播
 * 
 */
public class CallReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
