/*
 * A three-button tab strip for a group screen (users, chat, share) that shows one tab as selected
 * and reports taps as index 0, 1 or 2 to a registered OnTabSelectListener. A tap does not change
 * the highlight by itself: the owner receives onTabSelect and must call setSelectPos to move it,
 * so the look and the owner's state only change together. A separate chat badge image is toggled
 * with messageTipShow and messageTipHide.
 */
package com.galtedex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtedex.R;

public class GroupChatTabView extends FrameLayout {

    private View rootView;
    private Button btnGroupUsers;
    private Button btnGroupChat;
    private Button btnGroupShare;

    private ImageView imavChatTips;
    private ImageView imavShareTips;

    /**
     * Only one listener is held; a later call to setTabSelectListener replaces it, and while it is
     * null taps are silently dropped.
     */
    private OnTabSelectListener mTabSelectListener;

    public void setTabSelectListener(OnTabSelectListener tabSelectListener) {
        mTabSelectListener = tabSelectListener;
    }

    public GroupChatTabView(Context context) {
        super(context);
        init();
    }

    public GroupChatTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupChatTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Shared by all three constructors, so the view looks the same whether built in code or from
     * XML.
     */
    private void init() {
        // Inflated with a null parent, so the layout root's own layout params are not applied; the
        // addView call below supplies MATCH_PARENT for both sizes instead.
        rootView = View.inflate(getContext(), R.layout.group_chat_tab_view, null);
        btnGroupUsers = (Button) rootView.findViewById(R.id.btnGroupUsers);
        btnGroupChat = (Button) rootView.findViewById(R.id.btnGroupChat);
        btnGroupShare = (Button) rootView.findViewById(R.id.btnGroupShare);

        imavChatTips = (ImageView) rootView.findViewById(R.id.imavChatTips);
        imavShareTips = (ImageView) rootView.findViewById(R.id.imavShareTips);

        // Starting state is the same as setSelectPos(0): the users tab uses its "_s" background
        // with white text and the other two are black.
        btnGroupUsers.setBackgroundResource(R.drawable.pic_tab_left_s);
        btnGroupChat.setBackgroundResource(R.drawable.pic_tab_center);
        btnGroupShare.setBackgroundResource(R.drawable.pic_tab_right);

        btnGroupUsers.setTextColor(Color.parseColor("#FFFFFF"));
        btnGroupChat.setTextColor(Color.parseColor("#000000"));
        btnGroupShare.setTextColor(Color.parseColor("#000000"));
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Each button only forwards its fixed index; none of the three handlers touches the
        // backgrounds or text colours.
        btnGroupUsers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mTabSelectListener) {
                    mTabSelectListener.onTabSelect(0);
                }
            }
        });

        btnGroupChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mTabSelectListener) {
                    mTabSelectListener.onTabSelect(1);
                }

            }
        });

        btnGroupShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mTabSelectListener) {
                    mTabSelectListener.onTabSelect(2);
                }
            }
        });
    }

    /**
     * Each case sets all three buttons, so the previous selection never needs to be known. For
     * example, setSelectPos(2) gives the share button pic_tab_right_s and white text and resets
     * users and chat to plain backgrounds and black text. A value outside 0 to 2 matches no case
     * and leaves the strip unchanged.
     */
    public void setSelectPos(int pos) {
        switch (pos) {
            case 0:
                btnGroupUsers.setBackgroundResource(R.drawable.pic_tab_left_s);
                btnGroupChat.setBackgroundResource(R.drawable.pic_tab_center);
                btnGroupShare.setBackgroundResource(R.drawable.pic_tab_right);

                btnGroupUsers.setTextColor(Color.parseColor("#FFFFFF"));
                btnGroupChat.setTextColor(Color.parseColor("#000000"));
                btnGroupShare.setTextColor(Color.parseColor("#000000"));
                break;

            case 1:
                btnGroupUsers.setBackgroundResource(R.drawable.pic_tab_left);
                btnGroupChat.setBackgroundResource(R.drawable.pic_tab_center_s);
                btnGroupShare.setBackgroundResource(R.drawable.pic_tab_right);

                btnGroupUsers.setTextColor(Color.parseColor("#000000"));
                btnGroupChat.setTextColor(Color.parseColor("#FFFFFF"));
                btnGroupShare.setTextColor(Color.parseColor("#000000"));
                break;

            case 2:
                btnGroupUsers.setBackgroundResource(R.drawable.pic_tab_left);
                btnGroupChat.setBackgroundResource(R.drawable.pic_tab_center);
                btnGroupShare.setBackgroundResource(R.drawable.pic_tab_right_s);

                btnGroupUsers.setTextColor(Color.parseColor("#000000"));
                btnGroupChat.setTextColor(Color.parseColor("#000000"));
                btnGroupShare.setTextColor(Color.parseColor("#FFFFFF"));
                break;

        }
    }

    /**
     * Uses VISIBLE and GONE rather than INVISIBLE, so a hidden badge takes no layout space.
     */
    public void messageTipShow(){
        imavChatTips.setVisibility(VISIBLE);
    }

    public void messageTipHide(){
        imavChatTips.setVisibility(GONE);
    }

    /**
     * pos follows the same numbering as setSelectPos: 0 users, 1 chat, 2 share.
     */
    public interface OnTabSelectListener {
        void onTabSelect(int pos);
    }
}
