/* Stand-in for Google sign-in: see GoogleSignIn. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Random;
import java.util.UUID;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * Always succeeds at once, unlike Google's silentSignIn, which fails when no user has signed
     * in before.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        SharedPreferences sp = context.getSharedPreferences("standin_google_signin", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = "1" + (new Random().nextInt(Integer.MAX_VALUE));
            sp.edit().putString("id", id).apply();
        }
        return Tasks.forResult(new GoogleSignInAccount(id, id + "." + UUID.randomUUID(), UUID.randomUUID().toString()));
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
