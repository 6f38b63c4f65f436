/*
 * Points a Fresco SimpleDraweeView at an image given either as a string path or URL, or as a
 * drawable resource id. For any input it cannot map to a URI, it clears the view with
 * setImageURI(null).
 */
package com.galtedex.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * fresco加载图片
 */
public class FrescoImageShowUtil {

    public static void simpleDraweeViewShow(SimpleDraweeView simpleDraweeView,String pathOrUrl){
        // Null, the empty string and the string "0" all mean no image.
        if(TextUtils.isEmpty(pathOrUrl) || "0".equals(pathOrUrl)){
            simpleDraweeView.setImageURI(null);
            return;
        }

        if(pathOrUrl.startsWith("http") || pathOrUrl.startsWith("https")){
            try {
                Uri uri = Uri.parse(pathOrUrl);
                simpleDraweeView.setImageURI(uri);
            } catch (Exception e){
                e.printStackTrace();
                simpleDraweeView.setImageURI(null);
            }
        } else if (pathOrUrl.startsWith("/")){
            try {
                pathOrUrl = "file://" + pathOrUrl;
                Uri uri = Uri.parse(pathOrUrl);
                simpleDraweeView.setImageURI(uri);
            } catch (Exception e){
                e.printStackTrace();
                simpleDraweeView.setImageURI(null);
            }
        } else {
            simpleDraweeView.setImageURI(null);
        }
    }

    public static void simpleDraweeViewShow(SimpleDraweeView simpleDraweeView,int drawableRid){
        if(drawableRid < 1){
            simpleDraweeView.setImageURI(null);
            return;
        } else {
            try {
                Uri uri = Uri.parse("res://drawable/"+String.valueOf(drawableRid));
                simpleDraweeView.setImageURI(uri);
            } catch (Exception e){
                e.printStackTrace();
                simpleDraweeView.setImageURI(null);
            }
        }
    }
}
