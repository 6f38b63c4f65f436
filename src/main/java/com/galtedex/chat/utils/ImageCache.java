/*
 * Process-wide memory cache for chat image bitmaps. It is created lazily under a lock and drops
 * the least recently used entries once its byte budget is exceeded.
 */
package com.galtedex.chat.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 聊天图片缩略图的内存缓存，key 为缩略图路径
 */
public class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        // 取可用内存的八分之一，按字节计
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are counted in bytes to match the budget: with a 64 MB heap limit the
                // cache holds 8 MB.
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap put(String key, Bitmap value) {
        return cache.put(key, value);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }
}
