package com.galtedex.chat.view.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Class containing some SDK specific calls  
 *
 */
@TargetApi(16)
public class SDK16 {
    
    /**
     * Call only on API level 16 or later; the view runs the runnable on the next animation frame.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
    
}
