package com.lanrato.riversdk.core.constant;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PublishConstants {

    /** Publish names of the stores the SDK buys through (values of RiverSDK.PublishPlatform). */
    public static final Set<String> PUBLISH_PLATFORMS;

    static {
        Set<String> names = new HashSet<>();
        for (PlatformInfo.Platform p : PlatformInfo.Platform.values()) {
            names.add(p.getPublishName());
        }
        PUBLISH_PLATFORMS = Collections.unmodifiableSet(names);
    }
}
