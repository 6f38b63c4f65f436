package com.android.internal.util;

/**
 * Host stand-in for a hidden framework interface that android-all 15 (SDK 35) no longer has but
 * Fresco 0.9.0 still uses (ImagePipelineFactory.getImagePipeline). Compiled with the app from
 * stubs/, so Robolectric's sandbox class loader finds it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
