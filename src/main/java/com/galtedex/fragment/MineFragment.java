/*
 * Builds the profile tab: it fills its views from values stored through SPUtil and shows a sun
 * count fetched from the server. onCreateView must run first, because initView looks up every view
 * through rootView, and initData and setListener then use those references. Each onResume repeats
 * the sun request and re-reads the stored values. Taps on the five rows all reach onClick, which
 * opens a different activity for each row id.
 */
package com.galtedex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galtedex.C;
import com.galtedex.R;
import com.galtedex.GaltedexBaseFragment;
import com.galtedex.activity.BackFeedActivity;
import com.galtedex.activity.MyShareActivity;
import com.galtedex.activity.MyGalteDexActivity;
import com.galtedex.activity.PersonInfoActivity;
import com.galtedex.activity.SettingActivity;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.SPUtil;

public class MineFragment extends GaltedexBaseFragment implements View.OnClickListener {

    //rootview
    private View rootView;

    /**
     * Holds the sun count text; only getSun writes it, and only after a response whose error is
     * "0".
     */
    private TextView sun_tv;

    private TextView user_name;

    private TextView user_intro;

    private TextView user_location;

    private ImageView user_img;

    private ImageView sex_img;

    private TextView user_age;

    private RelativeLayout info_rel;

    private RelativeLayout fx_rel;

    private RelativeLayout my_wc_rel;

    private RelativeLayout setting_rel;

    private RelativeLayout backfeed_rel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is given and nothing is attached here; the view is kept in rootView because
        // initView looks up every child through it.
        rootView = inflater.inflate(R.layout.wc_home_mine, null, false);
        return rootView;
    }

    @Override
    protected void initView() {

        // Every lookup goes through rootView, so calling this before onCreateView has returned a
        // view fails with a NullPointerException.
        sun_tv = (TextView) rootView.findViewById(R.id.sun_tv);

        user_name = (TextView) rootView.findViewById(R.id.user_name);

        user_intro = (TextView) rootView.findViewById(R.id.user_intro);

        user_location = (TextView) rootView.findViewById(R.id.user_location);

        user_img = (ImageView) rootView.findViewById(R.id.user_img);

        sex_img = (ImageView) rootView.findViewById(R.id.sex_img);

        user_age = (TextView) rootView.findViewById(R.id.user_age);

        fx_rel = (RelativeLayout) rootView.findViewById(R.id.fx_rel);

        info_rel = (RelativeLayout) rootView.findViewById(R.id.info_rel);

        my_wc_rel = (RelativeLayout) rootView.findViewById(R.id.my_wc_rel);

        setting_rel = (RelativeLayout) rootView.findViewById(R.id.setting_rel);

        backfeed_rel = (RelativeLayout) rootView.findViewById(R.id.backfeed_rel);

    }

    @Override
    protected void initData() {

        // A missing stored value falls back to the empty string, which leaves the field blank
        // rather than failing.
        user_name.setText(SPUtil.getInstance().getString(C.SP.LOGIN_USERNAME, ""));

        user_intro.setText(SPUtil.getInstance().getString(C.SP.INTRO, ""));

        user_location.setText(SPUtil.getInstance().getString(C.SP.USER_LOCATION, ""));

        // Concatenating with "" turns the int into text; passing the int straight to setText would
        // be read as a string resource id. An unset age shows "0".
        user_age.setText("" + SPUtil.getInstance().getInt(C.SP.AGE, 0));

        if (SPUtil.getInstance().getString(C.SP.HEADIMAGE, "") != null) {
            user_img.setImageURI(Uri.parse(SPUtil.getInstance().getString(C.SP.HEADIMAGE, "")));
        }

        // A stored 0, which is also the default when nothing is stored, picks wc_mine_w; any other
        // number picks wc_mine_m.
        if (SPUtil.getInstance().getInt(C.SP.SEX, 0) == 0) {
            sex_img.setBackgroundResource(R.drawable.wc_mine_w);
        } else {
            sex_img.setBackgroundResource(R.drawable.wc_mine_m);
        }

        user_location.setText(SPUtil.getInstance().getString(C.SP.USER_LOCATION, ""));
    }

    @Override
    protected void setListener() {
        info_rel.setOnClickListener(this);

        my_wc_rel.setOnClickListener(this);

        setting_rel.setOnClickListener(this);

        fx_rel.setOnClickListener(this);

        backfeed_rel.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        //获取当前阳光
        getSun();

        // Re-reading stored values on every resume lets changes saved while another screen was
        // open show up when this tab returns.
        initData();
    }

    public void getSun() {
        // Owner_sun adds the stored user id to the request; the result comes back only through the
        // handler below.
        NetRequest.getInstance().get(mContext, NI.Owner_sun(), new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                // Any other error code leaves the previous count on screen; a body without an
                // "error" member makes get return null, and getAsString then throws.
                if ("0".equals(jsonObject.get("error").getAsString())) {
                    // For a response with sunCount 12, the text becomes "12颗".
                    sun_tv.setText(jsonObject.get("sunCount").getAsString() + "颗");
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info_rel:
                startActivity(new Intent().setClass(mContext, PersonInfoActivity.class));
                break;
            case R.id.fx_rel:
                startActivity(new Intent().setClass(mContext, MyShareActivity.class));
                break;
            case R.id.my_wc_rel:
                // The extra is the String "2", not an int, so the receiving screen has to read it
                // as a string.
                startActivity(new Intent().setClass(mContext, MyGalteDexActivity.class).putExtra("type", "2"));
                break;
            case R.id.backfeed_rel:
                startActivity(new Intent().setClass(mContext, BackFeedActivity.class));
                break;
            case R.id.setting_rel:
                startActivity(new Intent().setClass(mContext, SettingActivity.class));
                break;
            default:
                break;
        }
    }
}
