package com.lanrato.riversdk.core.callback;

/** Told when an SDK view shows and when it goes away. */
public interface ShowViewCallback {
    void onViewShow();

    void onViewDismiss();
}
