/*
 * Shows the three guide pages as swipeable fragments in a ViewPager, starting on the first page.
 * onCreate inflates the layout and runs initView before initData, since initData sets the adapter
 * on the pager that initView looks up. It extends FragmentActivity directly and does all its setup
 * in onCreate.
 */
package com.galtedex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.galtedex.R;
import com.galtedex.adapter.MyFragmentAdapter;
import com.galtedex.fragment.GuideFragment1;
import com.galtedex.fragment.GuideFragment2;
import com.galtedex.fragment.GuideFragment3;

import java.util.ArrayList;

public class GuideActivity extends FragmentActivity {

    private ViewPager guide_viewpager;
    private GuideFragment1 mGuideFragment1;
    private GuideFragment2 mGuideFragment2;
    private GuideFragment3 mGuideFragment3;
    private ArrayList<Fragment> fragmentsList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wc_guide);
        initView();
        initData();
    }

    private void initData() {
        fragmentsList=new ArrayList<Fragment>();
        mGuideFragment1=new GuideFragment1();
        mGuideFragment2=new GuideFragment2();
        mGuideFragment3=new GuideFragment3();
        fragmentsList.add(mGuideFragment1);
        fragmentsList.add(mGuideFragment2);
        fragmentsList.add(mGuideFragment3);
        // The list order fixes the page order, so index 0 is GuideFragment1 and swiping moves
        // through 2 and 3.
        guide_viewpager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragmentsList));
        guide_viewpager.setCurrentItem(0);

    }

    private void initView() {
        guide_viewpager= (ViewPager) findViewById(R.id.guide_viewpager);

    }

}
