package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Encrypt;
import com.lanrato.riversdk.common.encrypt.SignatureUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.global.GlobalSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RiverSDKApiTest {

    /** The manifest's application registers GlobalSDKApi, and the facade's calls reach it. */
    @Test
    public void facadeReachesGlobalSdkApi() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInfo.getInstance().clearLoginInfo();
        assertTrue(RiverSDKApi.getInstance().getSDKApi() instanceof GlobalSDKApi);
        assertFalse(RiverSDKApi.getInstance().sqSDKhasLogin());

        final Map<String, String> got = new HashMap<>();
        RiverSDKApi.getInstance().sqSDKLogout(app, (code, data) -> {
            got.putAll(data);
            got.put("code", String.valueOf(code));
        });
        // Without a login GlobalSDKApi answers at once: code 0 and the login hint.
        assertEquals("0", got.get("code"));
        assertEquals(ResourceUtils.getString(app, "g1_toast_login_info"), got.get("msg"));
    }

    /** The config file and the manifest meta-data, as the application loaded them. */
    @Test
    public void configComesFromAssetsAndManifest() {
        GameConfigHolder config = GameConfigHolder.getInstance();
        assertEquals("c6", config.getSdkConfig().getStringData("GAMECODE"));
        assertEquals("1001", config.getSdkConfig().getStringData("PRODUCTID"));
        assertEquals("googlePlay", config.getManifestConfig().getStringData("RiverSDK.PublishPlatform"));
        assertEquals(PlatformInfo.Platform.GOOGLEPLAY, config.getPlatform());
        // The SDK config includes the meta-data; the manifest config holds the meta-data only.
        assertEquals("examplestudio", config.getSdkConfig().getStringData("RiverSDK.SLD", "x"));
        assertEquals("", config.getManifestConfig().getStringData("GAMECODE"));
        assertTrue(config.getManifestConfig().getBoolData("RiverSDK.OpenLoginCache", false));
        assertEquals("dflt", config.getSdkConfig().getStringData("NO_SUCH_KEY", "dflt"));
    }

    /** Sign inputs: fields sorted, "sign" left out, null as "", key appended; MD5 in lower hex. */
    @Test
    public void requestSigning() {
        Bundle b = new Bundle();
        b.putString("b", "2");
        b.putInt("a", 1);
        b.putString("c", null);
        b.putString("sign", "old");
        RequestEntity params = RequestEntity.obtain(b);
        assertEquals("a=1&b=2&c=key", SignatureUtils.sign(params, "key"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Encrypt.md5("abc"));
    }
}
