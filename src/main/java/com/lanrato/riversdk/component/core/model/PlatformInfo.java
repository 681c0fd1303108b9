package com.lanrato.riversdk.component.core.model;

/** The store a build is published on (manifest meta-data RiverSDK.PublishPlatform). */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY("googlePlay"), ONESTORE("oneStore"), HUAWEI("huawei");

        private final String publishName;

        Platform(String publishName) {
            this.publishName = publishName;
        }

        public String getPublishName() {
            return publishName;
        }

        /** The platform of a publish name; Google Play for an unknown or missing name. */
        public static Platform fromPublishName(String name) {
            for (Platform p : values()) {
                if (p.publishName.equalsIgnoreCase(name)) {
                    return p;
                }
            }
            return GOOGLEPLAY;
        }
    }
}
