/*
 * Base dialog that builds itself from a layout id inside its constructor.
 */
package com.galtedex;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * @Description 基础Dialog，按布局id创建后依次调用initView、initData、setListener
 */
public abstract class GaltedexBaseDialog extends Dialog {

    public GaltedexBaseDialog(Context context, int layoutResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        // These hooks run from the superclass constructor, before subclass field initializers, so
        // they cannot rely on those fields.
        initView();
        initData();
        setListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();
}
