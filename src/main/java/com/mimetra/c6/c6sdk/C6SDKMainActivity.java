/*
 * Hosts the Unity player and passes each Android lifecycle, result and permission callback first
 * to an optional proxy, then to the base activity, then to SdkMgr's static handlers. onCreate
 * prepares native libraries before the base onCreate runs, publishes this activity through static
 * fields, and starts the battery listener. The remaining public methods return device and app
 * details as strings.
 */
package com.mimetra.c6.c6sdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.mimetra.c6.c6sdk.easyphotos.ImageSelectorMgr;
import com.unity3d.player.UnityPlayerActivity;

import io.github.noodle1983.Boostrap;
import io.github.noodle1983.BoostrapBugFix;

public class C6SDKMainActivity extends UnityPlayerActivity {
    private ProxyLifeCircle mProxyLifeCircle;
    public Bundle mSavedState;
    private BatteryListener batteryListener;
    private SignalListener signalListener;

    public static C6SDKMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("unity", "start so");
        mainActivity = this;
        BoostrapBugFix.Fix(this);
        // Native setup receives the app's private files directory and runs before super.onCreate,
        // so it comes before the base activity's own startup.
        Boostrap.InitNativeLibBeforeUnityPlay(getApplication().getApplicationContext().getFilesDir().getPath());

        super.onCreate(savedInstanceState);

        // SdkMgr is fed through static fields, so its state is process-wide and is replaced
        // whenever the activity is created again.
        SdkMgr.activity = this;
        SdkMgr.Mgr = new SdkMgr();
        SdkMgr.savedInstanceState = savedInstanceState;

        batteryListener = new BatteryListener(this);
        batteryListener.register();

        signalListener = new SignalListener(this);

        // Kept so that a proxy attached later through SetProxyLifeCircle can replay onCreate with
        // the original bundle.
        mSavedState = savedInstanceState;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Every callback forwards to the proxy only when one has been attached, since it stays
        // null until SetProxyLifeCircle runs.
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onNewIntent(intent);
        super.onNewIntent(intent);

        SdkMgr.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onDestroy();
        // The battery receiver is unregistered before the base onDestroy so its registration does
        // not outlive the activity, and clearing the field stops a second call from unregistering
        // it again.
        if(null != batteryListener)
        {
            batteryListener.unregister();
            batteryListener = null;
        }
        super.onDestroy();

        SdkMgr.onDestroy();
    }

    @Override
    protected void onPause() {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onPause();
        super.onPause();


        SdkMgr.onPause();




        // The download manager is only notified if it already exists, so pausing never creates it;
        // focus is false here and true in onResume.
        if(BackgroundDownloadMgr.Exist())
            BackgroundDownloadMgr.GetInstance().OnAppFocus(false);
    }

    @Override
    protected void onResume() {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onResume();
        super.onResume();

        SdkMgr.onResume();




        if(BackgroundDownloadMgr.Exist())
            BackgroundDownloadMgr.GetInstance().OnAppFocus(true);
    }

    @Override
    protected void onStart() {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onStart();
        super.onStart();

        SdkMgr.onStart();
    }

    @Override
    public void onRestart(){
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onRestart();
        super.onRestart();

        SdkMgr.onRestart();
    }

    @Override
    protected void onStop() {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onStop();
        super.onStop();

        SdkMgr.onStop();
    }

    @Override
    public void onLowMemory() {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onTrimMemory(level);
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onConfigurationChanged(configuration);
        super.onConfigurationChanged(configuration);

        SdkMgr.onConfigurationChanged(configuration);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onWindowFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The base handler is not called, so back presses go only to the proxy and SdkMgr.
     */
    @Override
    public void onBackPressed(){
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onBackPressed();

        SdkMgr.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode,resultCode,data);

        SdkMgr.onActivityResult(requestCode,resultCode,data);
        // Every result goes to both SdkMgr and ImageSelectorMgr, whatever the request code.
        ImageSelectorMgr.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if(null != mProxyLifeCircle)
            mProxyLifeCircle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base permission callback is only invoked on API 23 and later, where runtime
        // permissions exist.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        SdkMgr.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Attaching immediately replays onCreate with the bundle saved in onCreate; a null argument
     * throws on the next line.
     */
    public void SetProxyLifeCircle(ProxyLifeCircle proxyLifeCircle) {
        this.mProxyLifeCircle = proxyLifeCircle;
        this.mProxyLifeCircle.onCreate(mSavedState);

    }

    /**
     * Returns the numeric versionCode as text, or "0" when the package lookup fails.
     */
    public String GetAppVer(){
        String versionCode;
        try{
            versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(),0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            versionCode = String.valueOf(0);
        }

        return versionCode;
    }

    public String GetSignalInfo(){
        // Joins battery percent, network state and signal with underscores, so a 90 percent
        // battery makes the result start with "90_".
        return BatteryListener.getBattery() + "_" + SignalListener.getNetworkState() + "_" + SignalListener.getSignal();
    }

    public String GetSystemLanguage(){
        return PhoneInfoHandler.GetSystemLanguage();
    }

    // The device id is never read; this always returns an empty string.
    public String GetIMEI()
    {
        String imei="";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
        }
        catch (Exception e)
        {

        }

        return imei;
    }

    public String GetOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public String GetManufacturer(){
        return Build.MANUFACTURER;
    }

    public String GetPhoneModel(){
        return Build.MODEL;
    }

    public boolean CheckIsEmulator(){
        // Returns whatever the shared EmulatorCheckUtil instance reports from its system property
        // check for this context.
        return EmulatorCheckUtil.getSingleInstance().readSysProperty(this);
    }
}
