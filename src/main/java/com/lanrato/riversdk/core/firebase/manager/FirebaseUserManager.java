package com.lanrato.riversdk.core.firebase.manager;

/**
 * The same manager under the name the web pages' presenter uses; the logic is in
 * core.firebase.user.FirebaseUserManager.
 */
public class FirebaseUserManager extends com.lanrato.riversdk.core.firebase.user.FirebaseUserManager {
    private static final FirebaseUserManager instance = new FirebaseUserManager();

    private FirebaseUserManager() {
    }

    public static FirebaseUserManager getInstance() {
        return instance;
    }
}
