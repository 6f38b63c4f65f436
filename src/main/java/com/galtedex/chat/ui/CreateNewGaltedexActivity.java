/*
 * Screen that only inflates wc_ac_create_new_galtedex. Its view, data and listener hooks have
 * empty bodies, so nothing on the layout is wired.
 */
package com.galtedex.chat.ui;

import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;

/**
 * 创建新微词Activity
 * 
 * 
 */
public class CreateNewGaltedexActivity extends GaltedexBaseActivity {

  @Override
  protected int getContentViewResId() {
    return R.layout.wc_ac_create_new_galtedex;
  }

  @Override
  protected void initView() {
  }

  @Override
  protected void initData() {
  }

  @Override
  protected void setListener() {
  }

}
