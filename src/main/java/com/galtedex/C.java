/*
 * Holds string constants in nested holder classes: names used by the chat code, analytics event
 * names, and the name of the preference file along with the keys stored in it. Nothing here has
 * behaviour. The values are read elsewhere. GaltedexApplication passes SP_NAME to SPUtil.init and
 * its location listener writes under the latitude, lontitude and address keys.
 * GaltedexBaseFragment reads the screen-size keys.
 */
package com.galtedex;

public final class C {
    /**
     * The private constructor means C is never instantiated; it only works as a namespace for the
     * nested classes.
     */
    private C() {}

    /**
     * Chat identifiers: two usernames for fixed list entries, two keys for message attributes that
     * mark voice or video calls, and a marker for account removal.
     */
    public static final class HuanXin {

        /** 新朋友模块标示 */
        public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
        /** 群组模块标示 */
        public static final String GROUP_USERNAME = "item_groups";
        /** 消息是否为语音通话的标志*/
        public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
        /** 消息是否为视频通话的标志 */
        public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
        /** 账号移除监听 */
        public static final String ACCOUNT_REMOVED = "account_removed";
    }

    /**
     * Event IDs sent as counters: one when register is clicked and one when registration succeeds.
     */
    public static final class UMeng {

        /** 友盟提交的注册count */
        public static final String EVENT_REGISTER_SUCCESS = "register_success";
        /** 友盟提交的点击注册count */
        public static final String EVENT_CLICK_REGISTER = "click_register";
    }

    /**
     * Every key in this class lives in the single preference file named by SP_NAME. Changing a
     * key's string leaves any value saved under the old string unreadable, while renaming the Java
     * field has no effect on stored data.
     */
    public static final class SP {

        /**
         * GaltedexApplication.initConfig passes this name to SPUtil.init, so it fixes which file
         * every SPUtil read and write uses.
         */
        public static final String SP_NAME = "galtedex_sp";
        public static final String USER_REGISTER_PIC_URL = "register_pic_url";
        public static final String USER_TOKEN = "user_token";
        public static final String USER_ID = "now_use_user_id";
        /**
         * MyLocationListener writes these three keys with each location it receives, storing each
         * value as a string.
         */
        public static final String latitude = "sp_latitude";
        public static final String lontitude = "sp_lontitude";
        public static final String address ="sp_add";

        /**
         * The formal-login set and the anonymous-login set (below) use separate keys, so each
         * keeps its own user id and chat credentials; the anonymous set has no password key.
         */
        public static final String LOGIN_USER_ID = "login_user_id"; // 正式登录 用户id
        public static final String LOGIN_HX_USERNAME = "login_hx_username"; // 正式登录 环信用户名
        public static final String LOGIN_HX_PASSWORD = "login_hx_password"; // 正式登录 环信密码
        public static final String LOGIN_USERNAME = "login_username"; // 正式登录 用户名
        public static final String LOGIN_PASSWORD = "login_password"; // 正式登录 密码

        public static final String ANONYMOUS_LOGIN_USER_ID = "anonymous_login_user_id"; // 匿名登录 用户id
        public static final String ANONYMOUS_LOGIN_HX_USERNAME = "anonymous_login_hx_username"; // 匿名登录 环信用户名
        public static final String ANONYMOUS_LOGIN_HX_PASSWORD = "anonymous_login_hx_password"; // 匿名登录 环信密码
        public static final String ANONYMOUS_LOGIN_USERNAME = "anonymous_login_username"; // 匿名登录 用户名

        public static final String DEVICE_ID = "device_id"; // 设备id
        public static final String LAST_USE_PHONE_NUM = "last_save_phone_num"; // 上次输入保存的手机号
        public static final String OS_VERSION = "os_version"; // Android系统版本
        public static final String APP_VERSION = "app_version"; // APP版本
        public static final String CHANNEL = "channel"; //渠道
        /**
         * Read once as static fields by GaltedexBaseFragment, which falls back to 0 when these are
         * absent.
         */
        public static final String SCREEN_WIDTH = "screen_w"; //设备宽
        public static final String SCREEN_HEIGHT = "screen_h"; //设备高
        public static final String SCREEN_DENSITY = "screen_d"; //屏幕密度
        /**
         * Unlike the keys around it, this string has no prefix or suffix.
         */
        public static final String COOKIES = "cookies";

        /** 用户性别 */
        public static final String SEX = "sex";
        /** 用户选取的标签ID */
        public static final String KEYWORDID = "keywordId";

        /** 用户个性签名 */
        public static final String INTRO = "intro";

        /** 用户年龄 */
        public static final String AGE = "age";
        /**消息声音*/
        public static final String SOUND = "sound";
        /**震动*/
        public static final String SHAKE = "shake";
        /**用户头像*/
        public static final String HEADIMAGE = "headImage";
        /**操作系统*/
        public static final String OS_TYPE = "type";
        /**消息提示*/
        public static final String REMIND = "remind";
        /**用户位置*/
        public static final String USER_LOCATION = "location";

    }

    /** 测试 */
    public static final class Test {
    }
}
