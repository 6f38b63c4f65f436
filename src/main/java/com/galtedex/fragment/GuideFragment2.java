/*
 * Second page of the intro pager, built like the first: the shared guide layout with this page's
 * fixed title and body text, and the start button left untouched.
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
 * 引导页第二页
 */
public class GuideFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wc_guide_page, container, false);
        ((TextView) rootView.findViewById(R.id.guide_title)).setText("加入微词");
        ((TextView) rootView.findViewById(R.id.guide_text)).setText("在微词里聊天、分享图片，认识身边的人");
        return rootView;
    }
}
