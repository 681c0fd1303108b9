/*
 * Stand-in for Google sign-in (play-services-auth), reduced to the calls the SDK makes: the device's
 * stand-in Google account (an id made once and kept on the device) signs in at once and hands
 * back an id token ("<id>.<nonce>") and a server auth code, which the SDK sends to the game's server.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context) {
        return new GoogleSignInClient(context.getApplicationContext());
    }
}
