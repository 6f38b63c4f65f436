/*
 * First page of the intro pager: it inflates the shared guide layout and fills its title and body
 * with fixed text, leaving the start button as the layout defines it.
 */
package com.galtedex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtedex.R;

/**
 * 引导页第一页
 */
public class GuideFragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wc_guide_page, container, false);
        ((TextView) rootView.findViewById(R.id.guide_title)).setText("一个词，一群人");
        ((TextView) rootView.findViewById(R.id.guide_text)).setText("输入一个词，找到和你想着同一件事的人");
        return rootView;
    }
}
