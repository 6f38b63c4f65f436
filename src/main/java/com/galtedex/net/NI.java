/*
 * Builds the request descriptor for each server endpoint: a method joins the base address with a
 * path, fills a fresh HashMap of string parameters and returns both wrapped in a new
 * UrlParamsBean. Nothing is sent here; callers such as the fragments hand the result to
 * NetRequest. Many methods read the user id, device id, phone number, user name or coordinates
 * through SPUtil when they are called, so those values must be stored first, or an empty string is
 * sent in their place. Upload methods also attach a file through setFileParam.
 */
package com.galtedex.net;

import android.text.TextUtils;

import com.galtedex.C;
import com.galtedex.utils.SPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NI {


    // 服务器地址，可用系统属性 galtedex.server 指向别处
    private static final String DO_MAIN = System.getProperty("galtedex.server", "http://203.0.113.10:8080");

    //查询第一次登录用户信息
    public static UrlParamsBean User_Login_First() {
        // deviceId is read from storage at call time; an unset id is sent as an empty string.
        String url = DO_MAIN + "/user/login/first";
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", SPUtil.getInstance().getString(C.SP.DEVICE_ID, ""));
        // The head image parameter is the fixed text "head_image", not a value passed in or
        // stored.
        params.put("headImage", "head_image");
        return new UrlParamsBean(url, params);
    }

    //发送验证码（注册）
    public static UrlParamsBean Common_Mobile_Send(String pn) {
        String url = DO_MAIN + "/common/mobile/send";
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNo", pn);
        params.put("checkType", "REGISTER");
        return new UrlParamsBean(url, params);
    }

    //发送验证码
    public static UrlParamsBean Common_Mobile_Send(String pn, String type) {
        String url = DO_MAIN + "/common/mobile/send";
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNo", pn);
        // The check type comes from the caller, unlike in the overload above.
        params.put("checkType", type);
        return new UrlParamsBean(url, params);
    }

    //注册
    public static UrlParamsBean User_Register(String yzm_code, String nick_name, String password, String headImage) {
        String url = DO_MAIN + "/user/register";
        HashMap<String, String> params = new HashMap<>();
        // The phone number is not an argument; it is the last one stored under LAST_USE_PHONE_NUM,
        // so it must be saved before the request is built.
        params.put("mobile", SPUtil.getInstance().getString(C.SP.LAST_USE_PHONE_NUM, ""));
        params.put("mobileCode", yzm_code);
        params.put("checkType", "REGISTER");
        params.put("userName", nick_name);
        params.put("password", password);
        // TextUtils.isEmpty is true for both null and "", so in either case the headImage key is
        // left out entirely.
        if (!TextUtils.isEmpty(headImage))
            params.put("headImage", headImage);
        return new UrlParamsBean(url, params);
    }

    //登录，更新经纬度 deviceId 设备号，mobile 电话号码，password 密码，latitude 维度，longitude 经度

    public static UrlParamsBean User_Login(String password) {
        // Login sends the stored device id and phone number with the given password; only the
        // password comes from the caller.
        String url = DO_MAIN + "/user/login";
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", SPUtil.getInstance().getString(C.SP.DEVICE_ID, ""));
        params.put("mobile", SPUtil.getInstance().getString(C.SP.LAST_USE_PHONE_NUM, ""));
        params.put("password", password);
        // Coordinates are sent as stored strings; if none were saved, both keys still go out with
        // empty values.
        params.put("latitude", SPUtil.getInstance().getString(C.SP.latitude,""));
        params.put("longitude", SPUtil.getInstance().getString(C.SP.lontitude, ""));
        return new UrlParamsBean(url, params);
    }

    //获取用户信息
    public static UrlParamsBean User_Detail_User_id(String user_id) {
        // The id becomes a path segment rather than a parameter: "42" yields DO_MAIN +
        // "/user/detail/42" with an empty parameter map.
        String url = DO_MAIN + "/user/detail/" + user_id;
        HashMap<String, String> params = new HashMap<>();

        return new UrlParamsBean(url, params);
    }

    //词群  获取系统分类词群
    public static UrlParamsBean Keyword() {
        // This and the next four list methods send an empty parameter map.
        String url = DO_MAIN + "/keyword";
        HashMap<String, String> params = new HashMap<>();
        return new UrlParamsBean(url, params);
    }

    //获取热门词群列表
    public static UrlParamsBean Keyword_hot() {
        String url = DO_MAIN + "/keyword/hot";
        HashMap<String, String> params = new HashMap<>();
        return new UrlParamsBean(url, params);
    }

    //获取附近词群列表
    public static UrlParamsBean Keyword_nearly() {
        String url = DO_MAIN + "/keyword/nearby";
        HashMap<String, String> params = new HashMap<>();
        return new UrlParamsBean(url, params);
    }

    //获取我参与的词群列表
    public static UrlParamsBean Keyword_my() {
        String url = DO_MAIN + "/keyword/my";
        HashMap<String, String> params = new HashMap<>();
        return new UrlParamsBean(url, params);
    }

    //获取我关注的词群列表
    public static UrlParamsBean Keyword_xq() {
        String url = DO_MAIN + "/keyword/interest";
        HashMap<String, String> params = new HashMap<>();
        return new UrlParamsBean(url, params);
    }

    //搜索词群
    public static UrlParamsBean Search(String keywordName) {
        String url = DO_MAIN + "/keyword/search";
        HashMap<String, String> params = new HashMap<>();
        params.put("keywordName", keywordName);
        params.put("userId", SPUtil.getInstance().getString(C.SP.USER_ID,""));
        return new UrlParamsBean(url, params);
    }

    //个人中心

    //获取我的词群
    public static UrlParamsBean Owner() {
        String url = DO_MAIN + "/owner/keyword";
        HashMap<String, String> params = new HashMap<>();
        // The user id is read at call time, so building this before USER_ID is stored sends an
        // empty userId.
        params.put("userId", SPUtil.getInstance().getString(C.SP.USER_ID,""));
        return new UrlParamsBean(url, params);
    }

    //查询阳光数量 userId用户id
    public static UrlParamsBean Owner_sun() {
        String url = DO_MAIN + "/owner/sun";
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", SPUtil.getInstance().getString(C.SP.USER_ID,""));
        return new UrlParamsBean(url, params);
    }

    //每日取阳光
    public static UrlParamsBean get_sun() {
        // Same parameter as Owner_sun; only the path differs.
        String url = DO_MAIN + "/owner/sun/checkin";
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", SPUtil.getInstance().getString(C.SP.USER_ID,""));
        return new UrlParamsBean(url, params);
    }

    //分享  content 内容，keywordId 词群ID
    public static UrlParamsBean ShareText(String kw_id, String content) {
        String url = DO_MAIN + "/keyword/share/create";
        HashMap<String, String> params = new HashMap<>();
        params.put("keywordId", kw_id);
        params.put("content", content);
        // userId is added from storage here; SharePic below sends only the keyword and content as
        // text.
        params.put("userId", SPUtil.getInstance().getString(C.SP.USER_ID,""));
        return new UrlParamsBean(url, params);
    }

    //分享 上传分享图片
    public static UrlParamsBean SharePic(String kw_id, String content, File picture) {
        String url = DO_MAIN + "/keyword/share/create/picture";
        HashMap<String, String> params = new HashMap<>();
        params.put("keywordId", kw_id);
        params.put("content", content);
        UrlParamsBean urlParamsBean = new UrlParamsBean(url, params);
        // The picture is attached apart from the text map, under the field name "file".
        urlParamsBean.setFileParam("file", picture);
        return urlParamsBean;
    }

    //获取我的分享列表
    public static UrlParamsBean myShare() {
        // Like Owner, this sends the stored user id as its only parameter.
        String url = DO_MAIN + "/owner/share";
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", SPUtil.getInstance().getString(C.SP.USER_ID,""));
        return new UrlParamsBean(url, params);
    }

    //评论单个分享
    public static UrlParamsBean comment(String content, String keywordId, String shareId) {
        // Only the content and the two ids are sent; no user id is added here.
        String url = DO_MAIN + "/keyword/share/discuss/create";
        HashMap<String, String> params = new HashMap<>();
        params.put("shareId", shareId);
        params.put("content", content);
        params.put("keywordId", keywordId);
        return new UrlParamsBean(url, params);
    }

    //获取单个分享的评论列表
    public static UrlParamsBean commentList(String keywordId, String shareId, int pageNum, int pagesize) {
        String url = DO_MAIN + "/keyword/share/discuss/list";
        HashMap<String, String> params = new HashMap<>();
        params.put("shareId", shareId);
        params.put("keywordId", keywordId);
        // Both ints are turned into text, and pageNum is sent unchanged as startNum, so
        // commentList(k, s, 20, 10) sends startNum "20" and limit "10".
        params.put("startNum", pageNum + "");
        params.put("limit", pagesize + "");
        return new UrlParamsBean(url, params);
    }

    //获取用户信息

    //checkedUserId 查看哪个用户信息 ； userId  登陆用户id
    public static UrlParamsBean getUserInfo(String checkedUserId) {
        // Unlike User_Detail_User_id, the viewed user goes in the parameters as checkedUserId,
        // next to the stored user id and coordinates, and the path ends in a slash.
        String url = DO_MAIN + "/user/detail/";
        HashMap<String, String> params = new HashMap<>();
        params.put("checkedUserId", checkedUserId);
        params.put("userId", SPUtil.getInstance().getString(C.SP.USER_ID,""));
        params.put("latitude", SPUtil.getInstance().getString(C.SP.latitude,""));
        params.put("longitude", SPUtil.getInstance().getString(C.SP.lontitude, ""));
        return new UrlParamsBean(url, params);
    }

    //用户赞扬，changedUserId 改变的用户id ，changeSunCount 改变的阳光
    public static UrlParamsBean share_zan(String id, String count, String type, String shareid) {
        String url = DO_MAIN + "/user/changeSunCount";
        HashMap<String, String> params = new HashMap<>();
        params.put("changedUserId", id);
        // count is sent as given under changeSunCount, and the stored user id goes alongside as
        // userId.
        params.put("changeSunCount", count);
        params.put("type", type);
        params.put("shareId", shareid);
        params.put("userId", SPUtil.getInstance().getString(C.SP.USER_ID,""));
        return new UrlParamsBean(url, params);
    }

    //清空词群
    public static UrlParamsBean clean_all() {
        // Takes no arguments: which user is affected depends only on the stored user id.
        String url = DO_MAIN + "/owner/keyword/delete/all";

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", SPUtil.getInstance().getString(C.SP.USER_ID,""));
        return new UrlParamsBean(url, params);
    }

    //修改个人信息
    //type 修改什么类型 ；typename 参数名 ；values 参数值


    public static UrlParamsBean Update_info(String type, String typename, String values) {
        String url = DO_MAIN + "/owner/info/update/";
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        // The caller supplies the key as well as the value: Update_info("NICK", "userName", "abc")
        // sends type NICK and userName abc. A typename of "type" replaces the type set just above,
        // because HashMap.put keeps only the last value for each key.
        params.put(typename, values);
        return new UrlParamsBean(url, params);
    }

    //修改手机号
    //mobile 手机号   mobileCode 验证码
    public static UrlParamsBean Update_mobile(String yz, String pnm, String type) {
        String url = DO_MAIN + "/owner/info/update/";
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("mobile", pnm);
        params.put("mobileCode", yz);
        return new UrlParamsBean(url, params);
    }

    //修改密码
    public static UrlParamsBean Update_info(String oldpsw, String newpsw) {
        String url = DO_MAIN + "/owner/info/update/";
        HashMap<String, String> params = new HashMap<>();
        // Same path as the other update methods, with type fixed to "PASSWORD" and both the old
        // and new password sent.
        params.put("type", "PASSWORD");
        params.put("oldPassword", oldpsw);
        params.put("password", newpsw);
        return new UrlParamsBean(url, params);
    }


    //找回密码 mobile 电话号码，mobileCode 验证码，password 密码
    public static UrlParamsBean found_psw(String yz, String password, String pnm) {
        // The arguments come as code, password and phone, while the map keys are mobile,
        // mobileCode and password.
        String url = DO_MAIN + "/owner/password/reset";
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", pnm);
        params.put("mobileCode", yz);
        params.put("password", password);
        return new UrlParamsBean(url, params);
    }
    //意见反馈
    public static UrlParamsBean backfeed(String content) {
        String url = DO_MAIN + "/user/feedBack";
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        // The feedback is tagged with the stored login user name, not the user id.
        params.put("userName", SPUtil.getInstance().getString(C.SP.LOGIN_USERNAME, ""));
        return new UrlParamsBean(url, params);
    }



    public static UrlParamsBean Update_img(File file) {
        // Only the file is sent; the text parameter map stays empty.
        String url = DO_MAIN + "/owner/info/update/photo/";
        HashMap<String, String> params = new HashMap<>();
        UrlParamsBean urlParamsBean = new UrlParamsBean(url, params);
        urlParamsBean.setFileParam("file", file);
        return urlParamsBean;
    }
    //获取词群内用户列表

    public static UrlParamsBean Keyword_User_List(String kw_id) {
        String url = DO_MAIN + "/keyword/user/list";
        HashMap<String, String> params = new HashMap<>();
        params.put("keywordId", kw_id);
        // A fixed limit of "999" is sent; the caller cannot change it.
        params.put("limit", "999");
        return new UrlParamsBean(url, params);
    }

    //图片上传
    public static UrlParamsBean Wekey_Common_Picture_Upload(File file) {
        // Same upload shape as Update_img with a different path: an empty text map plus the file
        // under "file".
        String url = DO_MAIN + "/wekey/common/picture/upload";
        HashMap<String, String> params = new HashMap<>();
        UrlParamsBean urlParamsBean = new UrlParamsBean(url, params);
        urlParamsBean.setFileParam("file", file);
        return urlParamsBean;
    }

    //获取用户基本信息
    public static UrlParamsBean User_BasicInfo(ArrayList<String> easemobNames, ArrayList<String> easemobGroupIds) {
        // Each non-null list is joined into one comma-separated string, and the trailing comma is
        // removed below: ["a", "b"] becomes "a,b," and then "a,b".
        String naemstrs = "";
        String groupstrs = "";
        if (easemobNames != null) {
            for (String temp : easemobNames) {
                naemstrs += temp + ",";
            }
        }
        if (easemobGroupIds != null) {
            for (String temp : easemobGroupIds) {
                groupstrs += temp + ",";
            }
        }

        String url = DO_MAIN + "/user/basicInfo";
        HashMap<String, String> params = new HashMap<>();
        // A null or empty list leaves its string empty, so its key is omitted instead of being
        // sent blank; the substring step runs only when there is a trailing comma to remove.
        if (!TextUtils.isEmpty(naemstrs)) {
            naemstrs = naemstrs.substring(0, naemstrs.length() - 1);
            params.put("easemobNames", naemstrs);
        }
        if (!TextUtils.isEmpty(groupstrs)) {
            groupstrs = groupstrs.substring(0, groupstrs.length() - 1);
            params.put("easemobGroupIds", groupstrs);
        }
        return new UrlParamsBean(url, params);
    }

    //获取单个词群详细信息
    public static UrlParamsBean Keyword_Get(String keywordId) {
        String url = DO_MAIN + "/keyword/get";
        HashMap<String, String> params = new HashMap<>();
        params.put("keywordId", keywordId);
        return new UrlParamsBean(url, params);
    }

    //获取分享列表，startNum 从第多少个开始，limit 限制几个。
    public static UrlParamsBean keyword_Share_List(String keywordId) {
        String url = DO_MAIN + "/keyword/share/list";
        HashMap<String, String> params = new HashMap<>();
        params.put("keywordId", keywordId);
        // Always the first 20 items, starting from 0; unlike commentList, there are no paging
        // arguments.
        params.put("startNum", "0");
        params.put("limit", "20");
        return new UrlParamsBean(url, params);
    }

    //获取未读消息数量
    public static UrlParamsBean Owner_Share_Discuss_User_Unread_Count() {
        // No parameters; only the path identifies the request.
        String url = DO_MAIN + "/owner/share/discuss/user/unread/count";
        HashMap<String, String> params = new HashMap<>();
        return new UrlParamsBean(url, params);
    }

    //词群退出
    public static UrlParamsBean Owner_Keyword_Quit(String keywordId) {
        // Only the keyword id is sent; no user is named in the parameters.
        String url = DO_MAIN + "/owner/keyword/quit";
        HashMap<String, String> params = new HashMap<>();
        params.put("keywordId", keywordId);
        return new UrlParamsBean(url, params);
    }

    //更改词群状态
    public static UrlParamsBean Owner_Keyword_status(String keywordId, int openStatus) {
        String url = DO_MAIN + "/owner/keyword/update/status";
        HashMap<String, String> params = new HashMap<>();
        params.put("keywordId", keywordId);
        // The int status is sent as its decimal text, so 1 becomes "1".
        params.put("openStatus", openStatus + "");
        return new UrlParamsBean(url, params);
    }

    //创建词群,keywordName 词群名称
    public static UrlParamsBean Keyword_Create(String keywordName) {
        String url = DO_MAIN + "/keyword/create";
        HashMap<String, String> params = new HashMap<>();
        params.put("keywordName", keywordName);
        return new UrlParamsBean(url, params);
    }

    //举报
    public static UrlParamsBean User_Report(String reportedUserId, String reportedUserName, String content) {
        String url = DO_MAIN + "/user/report";
        HashMap<String, String> params = new HashMap<>();
        params.put("reportedUserId", reportedUserId);
        params.put("reportedUserName", reportedUserName);
        params.put("content", content);
        return new UrlParamsBean(url, params);
    }

    //    scope 范围
//    fetchMode 获取模式（NEW 获取最新的，OLD 获取老的）
//    index 起点
//    limit 分页大小
    public static UrlParamsBean Owner_Share_Discuss_List(boolean start, String index) {

        String url = DO_MAIN + "/owner/share/discuss/list";
        HashMap<String, String> params = new HashMap<>();
        params.put("scope", "USER");
        // true maps to "NEW" and false to "OLD"; the page size is fixed at "10", and index is
        // passed through as given.
        params.put("fetchMode", start ? "NEW" : "OLD");
        params.put("limit", "10");
        params.put("index", index);
        return new UrlParamsBean(url, params);
    }

    //    groupId 群聊ID
//    limit 查询数量
    public static UrlParamsBean Common_Chat(String group_id) {
        String url = DO_MAIN + "/common/chat";
        HashMap<String, String> params = new HashMap<>();
        params.put("groupId", group_id);
        // The limit is fixed at "100".
        params.put("limit", "100");
        return new UrlParamsBean(url, params);
    }

    public static UrlParamsBean xx() {
        String url = DO_MAIN + "/xx";
        HashMap<String, String> params = new HashMap<>();
        params.put("", "");
        return new UrlParamsBean(url, params);
    }


}
