/*
 * Hosts MyShareFragment inside flContent, under a title bar whose back text is "设置" and whose back
 * action is tied to this activity. initData builds and commits the fragment transaction; the
 * activity sets no listeners of its own.
 */
package com.galtedex.activity;

import android.support.v4.app.FragmentTransaction;

import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.fragment.MyShareFragment;
import com.galtedex.view.title.TitleCanBackLayout;

/**
 * 我的分享的界面
 */
public class MyShareActivity extends GaltedexBaseActivity{
    private TitleCanBackLayout title;
    private FragmentTransaction fragmentTransaction;
    @Override
    protected int getContentViewResId() {
        return R.layout.wc_my_share;
    }

    @Override
    protected void initView() {
        title= (TitleCanBackLayout) findViewById(R.id.title);
    }

    @Override
    protected void initData() {
        title.setBackFuncListener(this);
        title.setBackText("设置");
        fragmentTransaction=getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment flContent already holds, so the container never ends
        // up with two.
        fragmentTransaction.replace(R.id.flContent,new MyShareFragment());
        fragmentTransaction.commit();
    }

    @Override
    protected void setListener() {

    }
}
