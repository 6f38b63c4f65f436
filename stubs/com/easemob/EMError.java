package com.easemob;

/**
 * IM SDK 错误码的替身，数值与 stubs/stubserver/ImService 的应答一致。
 */
public class EMError {
    /** 同一账号在另一客户端登录，本会话被挤下 */
    public static final int ACCOUNT_CONFLICT = 40;
    /** 会话不存在（未登录或已登出） */
    public static final int NO_SESSION = 41;
}
