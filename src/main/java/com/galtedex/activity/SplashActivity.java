/*
 * Shows a splash screen for two seconds while it starts location updates and saves device and app
 * details to shared preferences. It then opens the guide on first launch, or the home screen on
 * later launches. onCreate takes the LocationClient held by the application, configures it through
 * InitLocation before starting it, and onStop stops it. Two Handler runnables posted on the main
 * thread do the rest: information collection runs after 200 ms and navigation runs after
 * sleepTime.
 */
package com.galtedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galtedex.C;
import com.galtedex.R;
import com.galtedex.GaltedexApplication;
import com.galtedex.utils.AppUtil;
import com.galtedex.utils.SPUtil;

public class SplashActivity extends Activity implements View.OnClickListener {

    /**
     * Delay in milliseconds before the splash screen navigates away.
     */
    private static final int sleepTime = 2000; //设置停留时长
    /**
     * 定位
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    //声明LocationClient类
    private LocationClient mLocationClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wc_activity_splash);
        super.onCreate(savedInstanceState);
        // 定位初始化
        mLocationClient = ((GaltedexApplication) getApplication()).mLocationClient;
        // The options are applied before start(), so the first request already uses them.
        InitLocation();
        mLocationClient.start();
        //数据信息收集
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                informationCollection();
            }
        }, 200);

        //判断是否有显示引导页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 启动页已被返回键关掉时不再跳转
                if (isFinishing()) return;
                // The isGuide flag defaults to true, so a fresh install goes to GuideActivity.
                // Writing false afterwards sends every later launch to HomeActivity.
                if (SPUtil.getInstance().getBoolean("isGuide", true)) {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                    SPUtil.getInstance().putBoolean("isGuide", false);
                } else {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, sleepTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates once the splash screen is no longer visible, including after it
        // finishes and hands over to the next screen.
        mLocationClient.stop();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Writes the OS type, channel and app version on every launch. Screen metrics and device
     * identifiers are read only when nothing is stored yet, with 0 and an empty string serving as
     * the not-stored markers.
     */
    private void informationCollection() {
        // 用户平台为 android
        SPUtil.getInstance().putString(C.SP.OS_TYPE, "android");
        // 渠道
        String channel = AppUtil.getMetaData(this, "UMENG_CHANNEL");
        SPUtil.getInstance().putString(C.SP.CHANNEL, channel);
        // 获取屏幕宽高像素和密度
        if (SPUtil.getInstance().getInt(C.SP.SCREEN_WIDTH, 0) == 0) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display dis = wm.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            // getMetrics fills outMetrics with the default display's width and height in pixels
            // and its density.
            dis.getMetrics(outMetrics);
            SPUtil.getInstance().putInt(C.SP.SCREEN_WIDTH, outMetrics.widthPixels);
            SPUtil.getInstance().putInt(C.SP.SCREEN_HEIGHT, outMetrics.heightPixels);
            SPUtil.getInstance().putFloat(C.SP.SCREEN_DENSITY, outMetrics.density);
        }

        // 获取 IMEI | 获取 OS_VERSION
        if (TextUtils.isEmpty(SPUtil.getInstance().getString(C.SP.DEVICE_ID, ""))) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null, OS_VERSION = null;
            // Without the phone-state permission getDeviceId throws SecurityException. The catch
            // then leaves both values null, so the ANDROID_ID fallback below supplies the device
            // id and OS_VERSION is stored as null.
            try {
                device_id = tm.getDeviceId();
                OS_VERSION = tm.getDeviceSoftwareVersion();
            } catch (SecurityException e) {
                e.printStackTrace(); // 没有读取手机状态的权限
            }
            // 新系统不再给出 IMEI，改用 ANDROID_ID
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            SPUtil.getInstance().putString(C.SP.DEVICE_ID, device_id);
            SPUtil.getInstance().putString(C.SP.OS_VERSION, OS_VERSION);
        }
        //APP_VERSION
        SPUtil.getInstance().putString(C.SP.APP_VERSION, AppUtil.getAppVersionName(this));


    }

    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//设置定位模式
        option.setCoorType("gcj02");//返回的定位结果坐标类型为gcj02
        option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);

    }


}
