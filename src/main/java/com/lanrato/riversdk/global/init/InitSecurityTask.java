/*
 * Checks once that CryptoHelper can round-trip a string on this device. It encrypts the app's
 * package name, decrypts the result and compares it with the original. A mismatch is only logged,
 * and init goes on.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.crypto.CryptoHelper;
import com.lanrato.riversdk.core.scheduler.NamedTask;

/** Makes sure the device can encrypt what the SDK keeps on it (saved passwords) before use. */
public class InitSecurityTask extends NamedTask {
    public static final String NAME = "SecurityInitTask";

    private final Context context;

    public InitSecurityTask(Context context) {
        super(NAME);
        this.context = context;
    }

    @Override
    public void execute() {
        // The package name is a known, non-empty value to use as the probe.
        String probe = context.getPackageName();
        CryptoHelper crypto = CryptoHelper.getInstance();
        // probe.equals(...) is called on the known string, so a null decrypt result counts as a
        // failure rather than throwing.
        if (!probe.equals(crypto.decrypt(crypto.encrypt(probe)))) {
            LogHelper.e(NAME, "local encryption does not work on this device");
        }
    }
}
