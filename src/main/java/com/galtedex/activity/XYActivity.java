/*
 * Static user-agreement screen. The layout supplies all content, so initData is empty and only the
 * title's back action is wired.
 */
package com.galtedex.activity;

import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.view.title.TitleCanBackLayout;

/**
 * 用户协议
 */
public class XYActivity extends GaltedexBaseActivity {

    private TitleCanBackLayout title;

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_activity_xy;
    }

    @Override
    protected void initView() {
        title = (TitleCanBackLayout) findViewById(R.id.title);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        // Back from the title reaches onBack and finishes.
        title.setBackFuncListener(this);
    }
}
