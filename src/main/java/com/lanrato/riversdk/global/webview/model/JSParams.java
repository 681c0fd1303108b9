/*
 * Holds a reply for the page: a result, a message, a login path and a BindInfo payload, each read
 * and written through plain getters and setters.
 */
package com.lanrato.riversdk.global.webview.model;

import com.lanrato.riversdk.global.model.BindInfo;

public class JSParams {
    private BindInfo data;
    private String loginPath;
    private String msg;
    private String result;

    public JSParams() {
    }

    /**
     * The argument order is data, result, msg, loginPath, which differs from the field order, so
     * callers must pass result before msg.
     */
    public JSParams(BindInfo data, String result, String msg,String loginPath) {
        this.data = data;
        this.result = result;
        this.msg = msg;
        this.loginPath = loginPath;
    }

    public BindInfo getData() {
        return data;
    }

    public String getLoginPath() {
        return loginPath;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    public void setData(BindInfo data) {
        this.data = data;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
