/*
 * Sets up process-wide services when the app starts, in a fixed order within onCreate. First come
 * Fresco, logging and the preference helper. Then the version name and channel are read and the
 * toast helper is set up. Next the static instance is set and a location client gets a listener
 * that copies each fix into preferences. After that come the user and group info managers, Stetho
 * in debug builds only, the ActiveAndroid database and the chat user helper. onTerminate releases
 * the database.
 */
package com.galtedex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.galtedex.bean.db.CMGroupBaseInfoTable;
import com.galtedex.bean.db.CMUserBaseInfoTable;
import com.galtedex.bean.db.LoadHistoryChatTable;
import com.galtedex.bean.db.ShieldMessageTable;
import com.galtedex.chat.bean.db.DBPref;
import com.galtedex.chat.bean.db.DBUser;
import com.galtedex.utils.AppUtil;
import com.galtedex.utils.CMGroupInfoManager;
import com.galtedex.utils.CMUserInfoManager;
import com.galtedex.utils.HXUserUtil;
import com.galtedex.utils.LogUtil;
import com.galtedex.utils.SPUtil;
import com.galtedex.utils.ToastAlone;


/**
 * 微次的applicatoin
 */
public class GaltedexApplication extends Application{

    /**
     * onCreate creates this client and registers mMyLocationListener on it, but this class never
     * starts it.
     */
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;

    /**
     * This stays null until onCreate reaches its assignment, which comes after initConfig and the
     * version and channel lookups, so getInstance returns null before that point.
     */
    private static GaltedexApplication app;

    public static synchronized GaltedexApplication getInstance() {
        return app;
    }

    /** 友盟安卓渠道名 */
    public static String mUmengChannel;
    /** 当前版本号 */
    public static String mAppVersion;

    /**
     * This is fixed at false and is not linked to BuildConfig.DEBUG, which is the flag that gates
     * Stetho below.
     */
    public static final boolean isRelease = false;

    public static String currentUserNick = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // initConfig runs first so that SPUtil is bound to its file before anything calls
        // SPUtil.getInstance(), including the location listener registered below.
        initConfig();
        // This may be null if the package lookup fails; see getVersion.
        mAppVersion = getVersion();
        mUmengChannel = getUmengChannel();
        ToastAlone.init(this);
        app = this;
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        CMUserInfoManager.init(this);

        CMGroupInfoManager.init(this);

        // 调试工具只在调试版开启，正式版不暴露数据库和偏好设置
        if (BuildConfig.DEBUG) {
            Stetho.initialize(
                    Stetho.newInitializerBuilder(this)
                            .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                            .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                            .build());
        }

        // The database is set up only after CMUserInfoManager and CMGroupInfoManager have been
        // initialized, and before HXUserUtil.init.
        dbInit();
        HXUserUtil.init(this);
    }

    /**
     * 数据库配置
     */
    private void dbInit() {
        // ActiveAndroid registers only the six model classes added here, so a new table class must
        // also be added to this list.
        Configuration.Builder configurationBuilder = new Configuration.Builder(this);
        configurationBuilder.addModelClass(DBUser.class);
        configurationBuilder.addModelClass(DBPref.class);
        configurationBuilder.addModelClass(ShieldMessageTable.class);
        configurationBuilder.addModelClass(CMUserBaseInfoTable.class);
        configurationBuilder.addModelClass(CMGroupBaseInfoTable.class);
        configurationBuilder.addModelClass(LoadHistoryChatTable.class);
        ActiveAndroid.initialize(configurationBuilder.create());
    }

    /**
     * 获取版本Name
     *
     * @return 版本名，获取失败时为null
     */
    private String getVersion() {
        // On NameNotFoundException the stack trace is printed and null is returned in place of a
        // version name.
        String appVersionName = null;
        try {
            appVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    private void initConfig() {
        // All four flags are true, so both logging and preferences are set up.
        initConfig(true, true, true, true);
    }

    private void initConfig(boolean isConfigLog,
                            boolean isConfigError,
                            boolean isConfigImageloader,
                            boolean isConfigSharedPreferences) {
        // Fresco is initialized whatever the flags are. Logging (tag "galtedex") and preferences
        // (file C.SP.SP_NAME) are set up only when their flags are true.
        Fresco.initialize(this);
        if (isConfigLog) {
            LogUtil.init(true, "galtedex");
        }
        if (isConfigSharedPreferences) {
            SPUtil.init(this, C.SP.SP_NAME);
        }
    }

    /**
     * 友盟获取渠道，读取meta-data中的UMENG_CHANNEL
     */
    public String getUmengChannel() {
        return AppUtil.getMetaData(this, "UMENG_CHANNEL");
    }

    /**
     * Goes through the running processes and returns the name of the one whose pid equals pID, or
     * null if none matches. The label from getApplicationLabel is discarded. Its lookup only
     * matters because it throws for a process name that is not an installed package, and the catch
     * then moves on to the next process.
     */
    private String getAppName(int pID) {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = this.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
                // 取不到该进程的应用信息时继续查找下一个进程
            }
        }
        return null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases ActiveAndroid's database resources.
        ActiveAndroid.dispose();
    }


    /**
     * Each fix overwrites the three stored values. Because of the + "" concatenation, a latitude
     * of 39.9 is stored as "39.9", and a null address is stored as the text "null" rather than
     * being left out.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String lt = location.getLatitude() + "";
            String lon = location.getLongitude() + "";
            String addr = location.getAddrStr() + "";

            SPUtil.getInstance().putString(C.SP.latitude, lt);
            SPUtil.getInstance().putString(C.SP.lontitude, lon);
            SPUtil.getInstance().putString(C.SP.address, addr);
        }
    }


}
