package com.lanrato.riversdk.global.model;

/** One platform's bind as the account pages show it: type ("gp", "fb", ...), name and account, empty when not bound. */
public class PlatBindInfo {
    private final String type;
    private final String name;
    private final String account;

    public PlatBindInfo(String type, String name, String account) {
        this.type = type;
        this.name = name;
        this.account = account;
    }
}
