/*
 * Shows another user's profile and offers report, chat, "sun" gift and keyword-track actions.
 * loadIntentData takes the "hx_id" and "userId" extras. initData calls getInfo, which fetches the
 * profile by userId, parses it into result and fills the views through setView; setView also keeps
 * the server's userId and userName for the report screen. Chat and sun first require login,
 * sending a logged-out user to RegisterActivity, and refuse when hx_id equals the viewer's own id.
 * Chat opens the in-layout panel dialog_rel, whose confirm button starts the single chat and whose
 * cancel button hides it.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.bean.UserInfoBean;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.ActivityStartUtil;
import com.galtedex.utils.FrescoImageShowUtil;
import com.galtedex.utils.HXUserUtil;
import com.galtedex.utils.TimeUtil;
import com.galtedex.utils.ToastAlone;
import com.galtedex.utils.UserUtil;

import java.lang.reflect.Type;

/**
 * 查看其他的个人信息
 */
public class OtherActivity extends GaltedexBaseActivity implements View.OnClickListener {
    private TextView back_tv;
    private TextView submit_tv;//举报
    private SimpleDraweeView imavHead; //用户头像
    private TextView user_name; //用户名称
    private TextView old; //年龄
    private ImageView sex_img;
    private TextView user_des;//关于他
    private TextView publicKeywordCount;//共同微词
    private TextView share_des;//分享内容
    private TextView title_tv;//标题栏名称
    /**
     * Chat id of the viewed user, from the "hx_id" extra. It is compared with the viewer's own id
     * to block chatting with or gifting oneself, and is used as the chat target.
     */
    private String hxUserId;
    /**
     * Taken from the "userId" extra; used both to fetch the profile and as the sun recipient.
     */
    private String checkedUserId; //选中的用户的id
    /**
     * userId and userName come from the profile response in setView and stay null until it
     * arrives; submit forwards them to the report screen.
     */
    private String userId;
    private String userName;
    private TextView duihua_text; //对话
    private TextView taiyang_text; //太阳
    private TextView ci1;
    private TextView ci2;
    private TextView ci_tv;
    private TextView ci3;
    private TextView time_tv;
    private TextView diqu;
    private TextView addres;
    private UserInfoBean result;  //获取用户信息
    /**
     * Confirmation panel inside the layout; the chat button shows it, and either of its buttons
     * hides it.
     */
    private RelativeLayout dialog_rel;
    private TextView queding, quxiao;  //对话框的确定和取消
    private RelativeLayout guiji_rel;

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_other;
    }

    @Override
    protected void loadIntentData() {
        Intent intent = getIntent();
        // Either extra may be missing, which leaves its field null.
        hxUserId=intent.getStringExtra("hx_id");
        checkedUserId = intent.getStringExtra("userId");
    }

    @Override
    protected void initView() {
        imavHead = (SimpleDraweeView) findViewById(R.id.imavHead);
        publicKeywordCount = (TextView) findViewById(R.id.publicKeywordCount);
        share_des = (TextView) findViewById(R.id.share_des);
        submit_tv = (TextView) findViewById(R.id.submit_tv);
        back_tv = (TextView) findViewById(R.id.back_tv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        duihua_text = (TextView) findViewById(R.id.duihua_text);
        sex_img = (ImageView) findViewById(R.id.sex_img);
        ci_tv = (TextView) findViewById(R.id.ci_tv);
        taiyang_text = (TextView) findViewById(R.id.taiyang_text);
        diqu = (TextView) findViewById(R.id.diqu);
        ci1 = (TextView) findViewById(R.id.ci1);
        ci2 = (TextView) findViewById(R.id.ci2);
        time_tv = (TextView) findViewById(R.id.time_tv);
        ci3 = (TextView) findViewById(R.id.ci3);
        user_name = (TextView) findViewById(R.id.user_name);
        old = (TextView) findViewById(R.id.old);
        user_des = (TextView) findViewById(R.id.user_des);
        addres = (TextView) findViewById(R.id.addres);
        queding = (TextView) findViewById(R.id.queding);
        quxiao = (TextView) findViewById(R.id.quxiao);
        dialog_rel= (RelativeLayout) findViewById(R.id.dialog_rel);
        guiji_rel= (RelativeLayout) findViewById(R.id.guiji_rel);

    }

    @Override
    protected void initData() {
        getInfo();
    }

    @Override
    protected void setListener() {
        guiji_rel.setOnClickListener(this);
        queding.setOnClickListener(this);
        quxiao.setOnClickListener(this);
        duihua_text.setOnClickListener(this);
        taiyang_text.setOnClickListener(this);
        submit_tv.setOnClickListener(this);
        back_tv.setOnClickListener(this);
    }

    /**
     * Shows up to three keywords and the newest share; a user with fewer keeps the rest blank.
     */
    private void setView(final UserInfoBean result) {
        // Stored for submit, which forwards them to ReportActivity.
        userName = result.userName;
        userId=result.userId;
        user_name.setText(result.userName);
        // Numbers are joined to text before setText, because TextView.setText(int) would treat a
        // bare int as a string resource id; the age below uses the same + "" conversion.
        publicKeywordCount.setText(result.publicKeywordCount + "个共同微词");
        old.setText(result.age + "");
        FrescoImageShowUtil.simpleDraweeViewShow(imavHead, result.headImage);
        // 0 selects the wc_mine_w image; any other value selects wc_mine_m.
        if (result.sex == 0) {
            sex_img.setBackgroundResource(R.drawable.wc_mine_w);
        } else {
            sex_img.setBackgroundResource(R.drawable.wc_mine_m);
        }
        user_des.setText(result.intro);
        title_tv.setText(result.userName);
        //获取第一个微词
        if (result.keywords.size() > 0) {
            ci1.setText(result.keywords.get(0).keywordName);
        }
        //获取第二个微词
        if (result.keywords.size() > 1) {
            ci2.setText(result.keywords.get(1).keywordName);
        }
        //获取第三个微词
        if (result.keywords.size() > 2) {
            ci3.setText(result.keywords.get(2).keywordName);
        }
        // Only the first share is shown; when there is none, the share views keep their layout
        // defaults.
        if (result.shard.size() > 0) {
            //设置分享的内容
            share_des.setText(result.shard.get(0).getContent());
            //设置分享的微词
            ci_tv.setText("#" +result.shard.get(0).getKeywordName() +"#");
            //设置分享的时间
            time_tv.setText(TimeUtil.time2Show(TimeUtil.long2DataTime(result.shard.get(0).getCreateTime())));
        }
        //设置地区
        diqu.setText(result.registerLocation);
        //设置所在地区
        addres.setText(result.registerLocation);

    }

    //获取个人信息
    private void getInfo() {
        // Fetches the profile of checkedUserId. Only error "0" fills the screen; any other code,
        // including "20", leaves it unchanged.
        NetRequest.getInstance().get(mContext, NI.getUserInfo(checkedUserId), new RequestHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                if ("0".equals(jsonObject.get("error").getAsString())) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserInfoBean>() {
                    }.getType();
                    // result stays null until this succeeds; the guiji_rel tap does nothing
                    // before that.
                    result = gson.fromJson(response, type);
                    setView(result);
                } else if ("20".equals(jsonObject.get("error").getAsString())) {

                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    //太阳网络请求
    public void sendYg(String userid, String num) {
        // Gives the sun to userid as a POST to NI.share_zan with target kind "USER". Error "0"
        // shows success, "16" says one was already given today, and other codes, including "20",
        // show nothing.
        NetRequest.getInstance().post(mContext, NI.share_zan(userid, num, "USER", ""), new RequestHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                if ("0".equals(jsonObject.get("error").getAsString())) {
                    ToastAlone.show("赠送成功");
                } else if ("20".equals(jsonObject.get("error").getAsString())) {

                } else if ("16".equals(jsonObject.get("error").getAsString())) {
                    ToastAlone.show("今天已赠送");
                }
            }

            @Override
            public void onFinish() {

            }
        });

    }

    //跳转到举报界面
    private void submit() {
        // Sends the name and id taken from the profile response, which are null if getInfo has not
        // succeeded yet.
        startActivity(new Intent().setClass(getApplicationContext(), ReportActivity.class).putExtra("userName",userName).putExtra("userId",userId));

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_tv:
                finish();
                break;
            case R.id.submit_tv:
                submit();
                break;
            case R.id.guiji_rel:
                // The whole keyword list is passed with type "1", so MyGalteDexActivity shows it as
                // another user's track and hides its clean button.
                if (result == null) break;
                startActivity(new Intent().setClass(getApplicationContext(), MyGalteDexActivity.class).putExtra("guiji", result.keywords).putExtra("type", "1"));
                break;
            case R.id.duihua_text:
                // return leaves onClick at once, so the self-check never runs for a logged-out
                // user.
                if (!UserUtil.isLogin()){
                    startActivity(new Intent(mContext, RegisterActivity.class));
                    return;
                }
                //判断是否是自己的id
                 if (hxUserId.equals(HXUserUtil.getHXId())){
                    ToastAlone.show("很抱歉！不可以和自己聊天！");
                }else{
                    // The chat starts only after the user confirms through queding.
                    dialog_rel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.taiyang_text:
                if (!UserUtil.isLogin()){
                    startActivity(new Intent(mContext, RegisterActivity.class));
                    return;
                }
                if (hxUserId.equals(HXUserUtil.getHXId())){
                    ToastAlone.show("很抱歉！不可以给自己送太阳！");
                }else{
                    // Sends to checkedUserId, the id from the intent, not the userId stored from
                    // the response; "-1" is passed through as given.
                    sendYg(checkedUserId, "-1");
                }
                break;
            case R.id.queding:
                // Opens the chat with the viewed user's chat id; the second argument is passed as
                // null.
                ActivityStartUtil.startSingleChatActivity(mContext, null, hxUserId);
                dialog_rel.setVisibility(View.GONE);
                break;
            case R.id.quxiao:
                dialog_rel.setVisibility(View.GONE);
                break;
        }
    }
}
