/*
 * Puts a float button on the game's activity once a role enters a server. show checks the server
 * config and the user's never-show choice, then asks for the menu through requestMenu. It attaches
 * the button only after the menu arrives and is saved; a failed request just logs, so no button
 * appears. init must run first, because show reads the never-show flag through the application
 * context that init stores. floatView holds the button on screen; attach replaces it and dismiss
 * clears it.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.floatview.request.FloatRequestHelper;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;

import org.json.JSONObject;

/**
 * The float view: a small button over the game, shown once a role enters a server (unless the
 * server's "riverSdk" config says FLOAT_SWITCH 0 or the user chose never to see it). It fetches the
 * menu (get_sdk_param), keeps it for the account and opens the game helper that lists it.
 */
public class FloatViewManager {
    private static final String TAG = "FloatViewManager";
    private Context mContext;
    /**
     * Read and cleared by dismiss, which posts the actual removal to the main thread.
     */
    private volatile View floatView;

    private FloatViewManager() {
    }

    private static class SingletonHolder {
        static final FloatViewManager instance = new FloatViewManager();
    }

    public static FloatViewManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void show(final Activity activity, RoleInfo roleInfo, JSONObject config) {
        LogHelper.d(TAG, "show role=" + roleInfo + " config=" + config);
        // optInt defaults to 1, so a null config or one without FLOAT_SWITCH keeps the button.
        // FLOAT_SWITCH 0 or 2 removes any button on screen and skips the menu request.
        if ((config != null && config.optInt("FLOAT_SWITCH", 1) != 1)
                || GlobalLoginDao.getInstance().isFloatViewNeverShow(mContext)) {
            dismiss();
            return;
        }
        requestMenu(activity, new MenuListener() {
            @Override
            public void onMenu(FunctionInfo info) {
                attach(activity);
            }
        });
    }

    /** Hands the menu the game helper shows, as it arrives and is kept. */
    public interface MenuListener {
        void onMenu(FunctionInfo info);
    }

    /** Asks the server for the menu (get_sdk_param), keeps it for the account, then tells the listener on the UI thread. */
    public void requestMenu(final Activity activity, final MenuListener listener) {
        FloatRequestHelper.getSdkParam(activity, new ResultCallback2<JSONObject>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e(TAG, "menu request error " + errorCode + ": " + errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "menu request failed " + statusCode + ": " + errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                // String.valueOf turns the data object into its JSON text for Gson. The menu is
                // saved for the account before the listener is told.
                final FunctionInfo info = GsonHelper.getGson().fromJson(String.valueOf(data), FunctionInfo.class);
                GlobalLoginDao.getInstance().setFloatViewFunInfo(activity, info);
                // The listener runs on the UI thread because attach adds views, whatever thread
                // this callback arrives on.
                activity.runOnUiThread(() -> listener.onMenu(info));
            }
        });
    }

    private void attach(final Activity activity) {
        // Clears any earlier button first, so repeated show calls end with one button rather than
        // a stack.
        dismiss();
        TextView button = new TextView(activity);
        button.setText(ResourceUtils.getString(activity, "g1_sdk_float_text"));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(ResourceUtils.getDrawableId(activity, "g1_sdk_float_view_bg"));
        button.setOnClickListener(v -> {
            // Inside the lambda, this is the manager, so the click is tracked against it together
            // with the pressed view.
            RiverDataMonitor.getInstance().trackViewClick(this, v);
            activity.startActivity(new Intent(activity, GameHelperActivity.class));
        });
        // 48 dp converted to pixels and truncated: density 2.625 gives 126 px, and density 3 gives
        // 144.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(button,
                new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        floatView = button;
    }

    public void dismiss() {
        final View view = floatView;
        // floatView is cleared at once and the old view is captured, so a button attached before
        // the posted removal runs is not the one removed.
        floatView = null;
        if (view != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            });
        }
    }
}
