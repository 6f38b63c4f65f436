/*
 * Carries one request's address and form parameters, plus an optional file under its own key that
 * only setFileParam fills in; the params map is kept as passed, so later changes by the caller
 * show through getParams.
 */
package com.galtedex.net;

import java.io.File;
import java.util.HashMap;

/**
 * 接口地址和参数，可带一个上传文件
 */
public class UrlParamsBean {
    private String url;
    private HashMap<String, String> params;
    private String fileKey;
    private File file;

    public UrlParamsBean(String url, HashMap<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public void setFileParam(String key, File file) {
        this.fileKey = key;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getFileKey() {
        return fileKey;
    }

    public File getFile() {
        return file;
    }
}
