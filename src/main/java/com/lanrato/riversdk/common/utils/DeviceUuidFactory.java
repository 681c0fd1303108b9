/*
 * Gives the install one UUID and keeps it in SharedPreferences. The first construction derives it
 * from ANDROID_ID, or makes a random one when there is no ANDROID_ID, and stores it. Later
 * constructions read the stored value back.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A stable id of this install: made once (from ANDROID_ID where there is one) and kept. */
public class DeviceUuidFactory {

    private static final String SP_NAME = "RIVERSDK_DEVICE_ID";
    private static final String KEY = "device_uuid";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        // Locking on the class keeps two constructions from both finding nothing saved and storing
        // different ids.
        synchronized (DeviceUuidFactory.class) {
            String saved = SPUtil.getString(context, SP_NAME, KEY, "");
            if (!saved.isEmpty()) {
                uuid = UUID.fromString(saved);
            } else {
                String androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // nameUUIDFromBytes is name-based, so the same ANDROID_ID always yields the same
                // UUID even if the stored value is lost.
                uuid = androidId == null || androidId.isEmpty() ? UUID.randomUUID()
                        : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                SPUtil.putString(context, SP_NAME, KEY, uuid.toString());
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
