/*
 * Serves as the abstract base for fragments. It keeps the screen size as static constants, and
 * onCreate gives each instance a context, an HTTP client and the preference helper. Once the host
 * activity is created it calls the subclass hooks initView, initData and setListener in that
 * order. Loading-dialog calls go to the host when the host is a GaltedexBaseActivity, and
 * otherwise to a dialog the fragment owns, which is decided in onAttach before onCreate.
 */
package com.galtedex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.galtedex.utils.LoadingDialog;
import com.galtedex.utils.SPUtil;

/**
 * @Description 微次里基础80%以上的基础Fragment, 下面的集成类根据情况继续可重写, 以减少重复代码的书写
 */
public abstract class GaltedexBaseFragment extends Fragment {

    /**
     * GaltedexApplication must have initialized SPUtil before this class loads, and stored sizes
     * written after class loading are not seen.
     */
    protected static final int W_PX = SPUtil.getInstance().getInt(C.SP.SCREEN_WIDTH, 0);
    protected static final int H_PX = SPUtil.getInstance().getInt(C.SP.SCREEN_HEIGHT, 0);

    protected Context mContext;
    protected AsyncHttpClient asyncHttpClient; // 网络对象
    protected SPUtil spUtil; // sp管理

    private GaltedexBaseActivity activity;
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        // Only a GaltedexBaseActivity host can share its loading dialog; for any other host this
        // field stays null.
        if (activity instanceof GaltedexBaseActivity) {
            this.activity = (GaltedexBaseActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the host activity and is null until onCreate runs.
        mContext = getActivity();
        asyncHttpClient = new AsyncHttpClient();
        spUtil = SPUtil.getInstance();

        // This relies on onAttach having already run, so activity is null only when the host is
        // not a GaltedexBaseActivity.
        if (activity == null) { // 使用自己的加载框
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    /**
     * 初始化，调用相关的内部方法
     *
     * @param savedInstanceState 模板状态的Bundle对象
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 调用用户自定义方法
        initView();
        initData();
        setListener();
    }

    /**
     * 视图的初始化方法 尽量都写在此
     */
    protected abstract void initView();

    /**
     * 数据初始化
     */
    protected abstract void initData();

    /**
     * 事件监听器
     */
    protected abstract void setListener();

    /*##############################提供方法#####################################*/

    /**
     * 提供findViewById方法
     *
     * @param resId 资源id
     * @param <T>   自定义视图继承View
     * @return 返回泛型对象
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int resId) {
        // getView() is null before onCreateView returns or after onDestroyView, and this call then
        // throws. A T that does not match the view's real type fails with ClassCastException where
        // the result is assigned.
        return (T) getView().findViewById(resId);
    }

    /**
     * 显示加载框
     */
    protected void showLoading() {
        // The host activity handles its own dialog. The fragment's own dialog is shown only when
        // it is not already showing, which prevents stacked shows; dismissLoading mirrors this.
        if (activity != null) {
            activity.showLoading();
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * 隐藏加载框
     */
    protected void dismissLoading() {
        if (activity != null) {
            activity.dismissLoading();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

}
