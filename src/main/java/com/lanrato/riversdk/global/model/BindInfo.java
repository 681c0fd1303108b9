package com.lanrato.riversdk.global.model;

import java.util.List;

/** What the account pages get (as JSON): the binds, the user, the platforms that can be bound and the login page's path. */
public class BindInfo {
    private List<PlatBindInfo> bind_info;
    private UserInfo userInfo;
    private List<String> bind_support;
    private String loginPath;

    public void setBind_info(List<PlatBindInfo> bind_info) {
        this.bind_info = bind_info;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setBind_support(List<String> bind_support) {
        this.bind_support = bind_support;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }
}
