package com.lanrato.riversdk.global.request;

/** The server addresses under the name the float-view requests use; the logic is in global.config. */
public class GlobalServerConfig extends com.lanrato.riversdk.global.config.GlobalServerConfig {

    private GlobalServerConfig() {
    }
}
