/*
 * Supplies the three pages of a group chat's home screen to a view pager: position 0 is the member
 * list, 1 the chat and any other position the share list. Each page is a fresh fragment whose
 * arguments carry the group id under the key "hxGroupId".
 */
package com.galtedex.chat.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galtedex.chat.ui.GroupChatFragment;
import com.galtedex.chat.ui.GroupShareListFragment;
import com.galtedex.chat.ui.GroupUserListFragment;

/**
 * 群聊首页的三页：成员、聊天、分享
 */
public class ChatIndexViewPagerAdapter extends FragmentPagerAdapter {

    private String hxGroupId;

    public ChatIndexViewPagerAdapter(FragmentManager fm, String hxGroupId) {
        super(fm);
        this.hxGroupId = hxGroupId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new GroupUserListFragment();
                break;
            case 1:
                fragment = new GroupChatFragment();
                break;
            default:
                // getCount returns 3, so in practice only position 2 reaches this branch.
                fragment = new GroupShareListFragment();
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putString("hxGroupId", hxGroupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
