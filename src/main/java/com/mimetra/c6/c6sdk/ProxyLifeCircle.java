package com.mimetra.c6.c6sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A listener the game attaches with C6SDKMainActivity.SetProxyLifeCircle; the activity forwards
 * each of its lifecycle callbacks to it first.
 */
public interface ProxyLifeCircle {
    void onCreate(Bundle savedInstanceState);
    void onNewIntent(Intent intent);
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onLowMemory();
    void onTrimMemory(int level);
    void onConfigurationChanged(Configuration configuration);
    void onWindowFocusChanged(boolean hasFocus);
    void onBackPressed();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
