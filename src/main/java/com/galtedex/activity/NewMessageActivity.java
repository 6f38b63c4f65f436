/*
 * Shows three stored notification settings (new-message reminder, sound and vibration) as on/off
 * images and lets the user toggle them. Each flag is read from SPUtil with a default of true, so a
 * flag that was never written shows as on. initData paints the three images from storage. onClick
 * flips one flag, writes it back and may also rewrite the others, updating each changed image
 * together with its stored value.
 */
package com.galtedex.activity;

import android.view.View;
import android.widget.ImageView;

import com.galtedex.C;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.utils.SPUtil;
import com.galtedex.view.title.TitleCanBackLayout;

public class NewMessageActivity extends GaltedexBaseActivity implements View.OnClickListener{
    private TitleCanBackLayout title;
    private ImageView remind_img;
    private ImageView shake_img;
    private ImageView sound_img;

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_new_message;
    }

    @Override
    protected void initView() {
        title= (TitleCanBackLayout) findViewById(R.id.title);
        remind_img= (ImageView) findViewById(R.id.remind_img);
        shake_img= (ImageView) findViewById(R.id.shake_img);
        sound_img= (ImageView) findViewById(R.id.sound_img);
    }

    @Override
    protected void initData() {
        // The title's back action is tied to this activity, and its label reads "设置".
        title.setBackFuncListener(this);
        title.setBackText("设置");
        getSound_State();
        getRemind_State();
        getShake_State();

    }
    //获取震动的状态
    private void getShake_State() {
        // wc_message_btn means true and wc_message_btn_n means false; every branch of onClick uses
        // the same pairing.
        if (SPUtil.getInstance().getBoolean(C.SP.SHAKE,true)){
            shake_img.setBackgroundResource(R.drawable.wc_message_btn);
        }else{
            shake_img.setBackgroundResource(R.drawable.wc_message_btn_n);
        }

    }
    //获取新消息提醒状态
    private void getRemind_State() {
        //获取新消息提示的状态
        if (SPUtil.getInstance().getBoolean(C.SP.REMIND,true)){
            remind_img.setBackgroundResource(R.drawable.wc_message_btn);
        }else{
            remind_img.setBackgroundResource(R.drawable.wc_message_btn_n);
        }
    }

    //获取声音的状态
    private void getSound_State() {
        //获取声音的状态
        if (SPUtil.getInstance().getBoolean(C.SP.SOUND,true)){
            sound_img.setBackgroundResource(R.drawable.wc_message_btn);
        }else{
            sound_img.setBackgroundResource(R.drawable.wc_message_btn_n);
        }
    }

    @Override
    protected void setListener() {
        sound_img.setOnClickListener(this);
        shake_img.setOnClickListener(this);
        remind_img.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.remind_img:
                // Toggling the reminder sets sound and shake to the opposite of its new value:
                // turning it off turns both on, and turning it on turns both off.
                if (SPUtil.getInstance().getBoolean(C.SP.REMIND,true)){
                    remind_img.setBackgroundResource(R.drawable.wc_message_btn_n);
                    SPUtil.getInstance().putBoolean(C.SP.REMIND,false);
                    sound_img.setBackgroundResource(R.drawable.wc_message_btn);
                    SPUtil.getInstance().putBoolean(C.SP.SOUND,true);
                    shake_img.setBackgroundResource(R.drawable.wc_message_btn);
                    SPUtil.getInstance().putBoolean(C.SP.SHAKE,true);
                }else{
                    remind_img.setBackgroundResource(R.drawable.wc_message_btn);
                    SPUtil.getInstance().putBoolean(C.SP.REMIND,true);
                    sound_img.setBackgroundResource(R.drawable.wc_message_btn_n);
                    SPUtil.getInstance().putBoolean(C.SP.SOUND,false);
                    shake_img.setBackgroundResource(R.drawable.wc_message_btn_n);
                    SPUtil.getInstance().putBoolean(C.SP.SHAKE,false);
                }
                break;
            case R.id.shake_img:
                if (SPUtil.getInstance().getBoolean(C.SP.SHAKE,true)){
                    shake_img.setBackgroundResource(R.drawable.wc_message_btn_n);
                    SPUtil.getInstance().putBoolean(C.SP.SHAKE,false);
                    // When shake goes off and sound is already off, the reminder is switched on.
                    // For example, with sound false and shake true, a tap leaves shake false and
                    // remind true.
                    if (!SPUtil.getInstance().getBoolean(C.SP.SOUND,true)){
                        remind_img.setBackgroundResource(R.drawable.wc_message_btn);
                        SPUtil.getInstance().putBoolean(C.SP.REMIND,true);
                    }
                }else{
                    shake_img.setBackgroundResource(R.drawable.wc_message_btn);
                    SPUtil.getInstance().putBoolean(C.SP.SHAKE,true);
                    // When shake goes on while sound is on, the reminder is switched off; with
                    // sound off, the reminder is left as it was.
                    if (SPUtil.getInstance().getBoolean(C.SP.SOUND,true)){
                        remind_img.setBackgroundResource(R.drawable.wc_message_btn_n);
                        SPUtil.getInstance().putBoolean(C.SP.REMIND,false);
                    }
                }
                break;
            case R.id.sound_img:
                if (SPUtil.getInstance().getBoolean(C.SP.SOUND,true)){
                    sound_img.setBackgroundResource(R.drawable.wc_message_btn_n);
                    SPUtil.getInstance().putBoolean(C.SP.SOUND,false);
                    // Mirror of the shake case: when sound goes off while shake is already off,
                    // the reminder is switched on.
                    if (!SPUtil.getInstance().getBoolean(C.SP.SHAKE,true)){
                        remind_img.setBackgroundResource(R.drawable.wc_message_btn);
                        SPUtil.getInstance().putBoolean(C.SP.REMIND,true);
                    }
                }else{
                    sound_img.setBackgroundResource(R.drawable.wc_message_btn);
                    SPUtil.getInstance().putBoolean(C.SP.SOUND,true);
                    // When sound goes on while shake is on, the reminder is switched off;
                    // otherwise the reminder stays as it was.
                    if (SPUtil.getInstance().getBoolean(C.SP.SHAKE,true)){
                        remind_img.setBackgroundResource(R.drawable.wc_message_btn_n);
                        SPUtil.getInstance().putBoolean(C.SP.REMIND,false);
                    }
                }
                break;
        }

    }
}
