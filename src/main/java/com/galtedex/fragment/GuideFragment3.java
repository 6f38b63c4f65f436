/*
 * Last page of the intro pager: the shared guide layout with its own title and text, plus a start
 * button that opens the home screen.
 */
package com.galtedex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.activity.HomeActivity;

/**
 * 引导页第三页（最后一页），“立即体验”进入首页
 */
public class GuideFragment3 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wc_guide_page, container, false);
        ((TextView) rootView.findViewById(R.id.guide_title)).setText("每日阳光");
        ((TextView) rootView.findViewById(R.id.guide_text)).setText("每天领取阳光，送给你喜欢的分享");
        View btnStart = rootView.findViewById(R.id.btnStart);
        // All three guide pages use this layout; only this page makes the button visible.
        btnStart.setVisibility(View.VISIBLE);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                // Finishing the guide activity takes it off the back stack, so pressing Back on
                // the home screen does not return to the intro.
                getActivity().finish();
            }
        });
        return rootView;
    }
}
