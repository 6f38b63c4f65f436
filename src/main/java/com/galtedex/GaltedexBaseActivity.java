/*
 * Base screen for the app's activities. onCreate runs a fixed sequence of hooks, and the class
 * owns one lazily built loading dialog that onDestroy closes. Title-bar back finishes the screen,
 * and title-bar func does nothing unless a subclass overrides it.
 */
package com.galtedex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galtedex.listener.TitleBackFuncListener;
import com.galtedex.utils.LoadingDialog;

/**
 * @Description 微次里的基础Activity，子类按 loadIntentData、布局、initView、initData、setListener 的顺序初始化
 */
public abstract class GaltedexBaseActivity extends FragmentActivity implements TitleBackFuncListener {

    protected Activity mContext;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs before setContentView, so subclasses read extras while no views exist yet.
        loadIntentData();
        setContentView(getContentViewResId());
        // Comes before initData and setListener, which both use the views found here.
        initView();
        initData();
        setListener();
    }

    /**
     * 读取Intent数据，需要时重写
     */
    protected void loadIntentData() {
    }

    /**
     * 布局id
     */
    protected abstract int getContentViewResId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    @SuppressWarnings("unchecked")
    public <T extends View> T fViewById(int resId) {
        return (T) findViewById(resId);
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        // Built on first use and then reused. The isShowing check stops repeated calls from
        // stacking, and isFinishing skips a closing activity.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载框
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 标题栏返回
     */
    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onFunc() {
    }

    @Override
    protected void onDestroy() {
        // Closes a still-open dialog before teardown.
        dismissLoading();
        super.onDestroy();
    }
}
