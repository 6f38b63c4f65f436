package com.easemob.exceptions;

/**
 * IM SDK 异常的替身，照本项目调用方写成。
 */
public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
