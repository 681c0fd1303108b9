/*
 * Robolectric tests of the privacy agreement, the age check, the language choice and the UI
 * adapters. Most tests make the harness server ask for the native agreement dialog, start the
 * game, log in automatically, and then drive each dialog by clicking its buttons; the test reads
 * the latest dialog after idling the main looper. Paths that end with the app exiting install
 * NoExit just before the last click, so the exit call is caught and its status checked. tearDown
 * removes NoExit and resets the server style and the app language to en-US.
 */
package com.lanrato.riversdk.global.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.customdialog.CustomDialogManager;
import com.lanrato.riversdk.core.locale.LocaleConfigHelper;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.global.listener.PrivacyListener;
import com.lanrato.riversdk.global.login.LoginController;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.GlobalPrivacyDialog;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.model.SDKLanguage;
import com.lanrato.riversdk.global.resource.BlancoUIAdapter;
import com.lanrato.riversdk.global.resource.DefaultBrandAdapter;
import com.lanrato.riversdk.global.resource.DefaultLanguageAdapter;
import com.lanrato.riversdk.global.resource.DefaultPrivacyDialogProvider;
import com.lanrato.riversdk.global.view.AgeClassificationDialog;
import com.mimetra.c6.c6sdk.Harness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /**
     * Keeps PrivacyManager.exitApp from ending the test JVM and records the exit asked for; set
     * only around the exit, as it slows class loading.
     */
    private static final class NoExit extends SecurityManager {
        /**
         * Volatile so that a write from another thread is visible to the test after Harness.run;
         * null means no exit was asked for.
         */
        volatile Integer status;

        /**
         * Both permission checks allow everything, so once this manager is installed only exit is
         * blocked.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Records the status first and then throws, so the JVM keeps running and the throw
            // unwinds the caller of exit.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    private final NoExit noExit = new NoExit();

    @After
    public void tearDown() {
        // Null restores normal exit and class loading. The other resets undo the server's rule
        // style and any language a test chose, such as Korean.
        System.setSecurityManager(null);
        Harness.server().state.remove("init.RULE_STYLE");
        LanguageUtils.configAppLanguage("en", "US");
        SdkInfo.getInstance().setLanguageType(0);
    }

    private static Dialog shown(Class<?> type) {
        // Idling first runs pending main-thread work, so a dialog that is about to show is already
        // up. The assert fails when the latest dialog has another type or is already closed.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("expected " + type.getSimpleName() + ", got " + dialog, type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app with the server asking for the native agreement dialog. */
    private static Activity start() {
        // Set before start, because the init that runs during start must see the native dialog
        // rule.
        Harness.server().state.put("init.RULE_STYLE", PrivacyManager.RULE_PRIVACY_DIALOG);
        Activity activity = Harness.start();
        // Waits for the init reply so the privacy rule is in place before any test logs in.
        assertNotNull(Harness.await("SdkInit"));
        return activity;
    }

    private static void autoLogin() {
        // loginType 0 is the auto login; the run gives the SDK time to show the agreement dialog
        // before shown() looks for it.
        Harness.lua("SdkLogin", "{\"loginType\":\"0\"}");
        Harness.run(300);
    }

    @Test
    public void firstInitShowsPrivacyDialogAndAcceptingLogsIn() {
        Activity activity = start();
        autoLogin();
        // button1 accepts: the agreement is stored and the pending login then answers lua.
        click(shown(GlobalPrivacyDialog.class), android.R.id.button1);
        assertTrue(GlobalLoginDao.getInstance().isAgreementAccepted(activity));
        assertNotNull(Harness.await("SdkLogin"));
    }

    @Test
    public void refusingAsksAgainThenExits() {
        Activity activity = start();
        autoLogin();
        // button2 refuses, which opens the refuse dialog.
        click(shown(GlobalPrivacyDialog.class), android.R.id.button2);
        // Back from the refuse dialog reopens the native dialog.
        click(shown(RefusePrivacyDialog.class), android.R.id.button2);
        click(shown(GlobalPrivacyDialog.class), android.R.id.button2);
        // Installed only here, right before the click that leads to the exit, because it slows
        // class loading.
        System.setSecurityManager(noExit);
        click(shown(RefusePrivacyDialog.class), android.R.id.button1);
        assertFalse(GlobalLoginDao.getInstance().isAgreementAccepted(activity));
        // The exit comes after a delay, so the run lets it happen; status 0 is the exit that was
        // asked for.
        Harness.run(2000);
        assertEquals(Integer.valueOf(0), noExit.status);
    }

    @Test
    public void webRuleBackFromRefuseReopensNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // RULE_STYLE 3 leads to GlobalWebPrivacyDialog, as shown below; the same JSON also sets
        // the custom dialog's dismiss rule that the last asserts check.
        PrivacyManager.getInstance().applySdkInitInfo(activity, new JSONObject("{\"RULE_STYLE\":3,\"CUSTOM_DIALOG\":2}"));
        // A one-element array lets the anonymous listener count calls; any call to either callback
        // fails the final check.
        final int[] calls = new int[1];
        PrivacyListener listener = new PrivacyListener() {
            @Override
            public void onAcceptPrivacy() {
                calls[0]++;
            }

            @Override
            public void onRefusePrivacy() {
                calls[0]++;
            }
        };
        PrivacyManager.getInstance().checkPrivacy(activity, listener);
        click(shown(GlobalWebPrivacyDialog.class), android.R.id.button2);
        Dialog refuse = shown(RefusePrivacyDialog.class);
        click(refuse, android.R.id.button2);
        // The latest dialog is still the refuse one, now closed: Back under the web rule opened no
        // new dialog and called neither callback.
        assertSame(refuse, ShadowDialog.getLatestDialog());
        assertFalse(refuse.isShowing());
        assertEquals(0, calls[0]);
        // The same init info set the custom dialog to close on role report only.
        assertTrue(CustomDialogManager.shouldDismissOnRoleReport(activity));
        assertFalse(CustomDialogManager.shouldDismissOnLogin(activity));
    }

    @Test
    public void koreanUserUnderTheAgeLevelExits() {
        Activity activity = start();
        // Language 2 selects Korean, as the asserts on ko-KR and Locale.KOREA show.
        Harness.lua("SetLocalLanguage", "{\"language\":\"2\"}");
        Harness.run(200);
        assertEquals("ko-KR", SdkInfo.getInstance().getLanguage());
        assertEquals(Locale.KOREA, activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
        // The chosen language is kept and applied again by the next init.
        LanguageUtils.configAppLanguage("en", "US");
        Harness.lua("SdkInit", null);
        assertNotNull(Harness.await("SdkInit"));
        assertEquals("ko-KR", SdkInfo.getInstance().getLanguage());
        autoLogin();
        Dialog age = shown(AgeClassificationDialog.class);
        ((EditText) age.findViewById(android.R.id.edit)).setText("14");
        System.setSecurityManager(noExit);
        click(age, android.R.id.button1);
        assertFalse(ShadowDialog.getLatestDialog() instanceof GlobalPrivacyDialog);
        Harness.run(2000);
        assertEquals(Integer.valueOf(0), noExit.status);
    }

    @Test
    public void languagesConvertToSupportedOnes() {
        // Pairs that are not supported map to a supported language: Hong Kong Chinese to zh-TW,
        // British English to en-US. An unknown pair gives null, and configAppLanguage then falls
        // back to en-US.
        assertEquals("zh-TW", SDKLanguage.fromLanguage("zh", "HK").getLanguage());
        assertEquals("zh-CN", SDKLanguage.fromLanguage("zh", "CN").getLanguage());
        assertEquals("en-US", SDKLanguage.fromLanguage("en", "GB").getLanguage());
        assertNull(SDKLanguage.fromLanguage("xx", "YY"));
        LanguageUtils.configAppLanguage("xx", "YY");
        assertEquals("en-US", SdkInfo.getInstance().getLanguage());
        // A known type passes through unchanged; an unknown one such as 42 becomes DEFAULT_TYPE,
        // and getLocale gives Locale.US for it.
        assertEquals(5, new DefaultLanguageAdapter().convertLanguageType(5));
        assertEquals(LocaleConfigHelper.DEFAULT_TYPE, new DefaultLanguageAdapter().convertLanguageType(42));
        assertEquals(Locale.US, LocaleConfigHelper.getLocale(42));
    }

    @Test
    public void routedUiAdapterShowsCustomDialogOthersFallBack() {
        assertTrue(AdapterProvider.getBrandAdapter() instanceof DefaultBrandAdapter);
        assertTrue(AdapterProvider.getLanguageAdapter() instanceof DefaultLanguageAdapter);
        assertTrue(AdapterProvider.getPrivacyDialogProvider() instanceof DefaultPrivacyDialogProvider);
        // The UI adapter is the class that the route index maps to; the brand, language and
        // privacy providers fall back to their defaults.
        assertTrue(AdapterProvider.getUiAdapter() instanceof BlancoUIAdapter);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server's popup (LoginController) is the UI adapter's dialog.
        LoginController.showPopupDialog(activity, "Server maintenance at 10:00", "Details", "");
        // The popup is the routed adapter's CustomDialog, and the title text passed in appears as
        // its message.
        Dialog dialog = shown(CustomDialog.class);
        assertEquals("Server maintenance at 10:00", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissing through the manager takes effect only after the looper idles, which is why
        // the idle comes before the check.
        CustomDialogManager.getInstance().dismiss(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
