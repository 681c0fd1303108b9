/*
 * Tracks battery charge by registering a receiver for battery-change broadcasts that writes the
 * latest level and scale into static fields, which the static getBattery turns into a percentage;
 * register must be called before readings arrive, and unregister releases the receiver from the
 * stored context.
 */
package com.mimetra.c6.c6sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryListener {

    private BatteryBroadcastReceiver receiver;
    private Context mContext;
    /**
     * Static, so every instance and the static getBattery share the most recent reading.
     */
    public static int level;
    public static int scale;

    public BatteryListener(Context context)
    {
        mContext = context;
        receiver = new BatteryBroadcastReceiver();
    }

    public void register(){
        if (receiver != null){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(receiver,filter);
        }
    }

    public void unregister(){
        if (receiver != null){
            mContext.unregisterReceiver(receiver);
        }
    }

    private class BatteryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            level = intent.getIntExtra("level", 0); // 0-当前电量的情况
            scale = intent.getIntExtra("scale", 0); // 0-总电量的情况
        }
    }

    public static int getBattery(){

        // Scale stays 0 until the first broadcast, so 100 is reported then; otherwise, for
        // example, level 45 and scale 50 give 4500/50 = 90, with integer division truncating.
        if(scale != 0){
            return level*100/scale;
        }
        else{
            return 100;
        }

    }
}
