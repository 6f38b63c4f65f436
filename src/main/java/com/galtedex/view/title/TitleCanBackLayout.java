/*
 * A title bar that shows a title and an optional back area, configured from the TitleLayout XML
 * attributes and updated at runtime through setters. init inflates wc_title_can_back, then reads
 * titleName and isShowBack when attributes are present. The back action is set by
 * setBackFuncListener, which installs the click handler on rlBack.
 */
package com.galtedex.view.title;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.listener.TitleBackFuncListener;

/**
 * ************************************************
 * 文件描述：标题可以返回的layout
 * *********************************************
 */

public class TitleCanBackLayout extends RelativeLayout {

    private View rootView;

    private TitleBackFuncListener backFuncListener;

    private String titleName;

    //是否显示返回键
    private boolean isShowBack;
    private TextView tvTitleName;
    private ImageView imavBack;
    private TextView tvBackName;
    private RelativeLayout rlBack;

    /**
     * Inflated without a parent, so the addView params decide the size: full width, and as tall as
     * its content.
     */
    private void init(AttributeSet attrs) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wc_title_can_back, null);
        addView(rootView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        imavBack = (ImageView) rootView.findViewById(R.id.imavBack);
        tvBackName = (TextView) rootView.findViewById(R.id.tvBackName);
        tvTitleName = (TextView) rootView.findViewById(R.id.tvTitleName);
        rlBack = (RelativeLayout) rootView.findViewById(R.id.rlBack);

        // With the one-argument constructor attrs is null, so isShowBack keeps the field default
        // of false and the back area starts invisible; from XML the attribute defaults to true.
        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleLayout);

            titleName = typedArray.getString(R.styleable.TitleLayout_titleName);
            isShowBack = typedArray.getBoolean(R.styleable.TitleLayout_isShowBack, true);
            typedArray.recycle();
        }

        // Empty or missing text leaves whatever title text the inflated layout already has.
        if (!TextUtils.isEmpty(titleName)){
            tvTitleName.setText(titleName);
        }

        // INVISIBLE rather than GONE, so the back area still takes its space and the title does
        // not shift.
        rlBack.setVisibility(isShowBack ? VISIBLE : INVISIBLE);
    }

    /**
     * Unlike init, an empty string here is applied and clears the title.
     */
    public void setTitleName(String titleName){
        tvTitleName.setText(titleName);
    }

    public void setBackText(String backText){
        tvBackName.setText(backText);
    }
    public TitleCanBackLayout(Context context) {
        super(context);
        init(null);
    }

    public TitleCanBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TitleCanBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Every call replaces the click handler on rlBack. The listener is captured by the handler, so
     * passing null gives a back area whose taps do nothing.
     */
    public void setBackFuncListener(final TitleBackFuncListener backFuncListener) {

        rlBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != backFuncListener) {
                    backFuncListener.onBack();
                }
            }
        });
    }
}
