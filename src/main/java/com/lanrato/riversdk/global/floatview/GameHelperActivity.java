/*
 * Shows the float view's menu in a plain RecyclerView and lets a tap open the page behind an item.
 * The menu saved through GlobalLoginDao is shown at once, and FloatViewManager is then asked for a
 * fresh one. The answer is copied into the same menu list before the adapter is notified. A click
 * reports itself, clears and saves a red point if there is one, then opens the account page, the
 * FAQ or the item's own URL.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.floatview.adapter.GameHelperAdapter;
import com.lanrato.riversdk.global.floatview.listener.ItemClickListener;
import com.lanrato.riversdk.global.floatview.request.FloatRequestHelper;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.webview.helper.GlobalWebViewHelper;
import com.lanrato.riversdk.global.webview.helper.UrlCodec;

import java.util.List;

/**
 * The game helper: lists the float view's menu (kept for the account, then refreshed from the
 * server). A click clears the item's red point and opens its page.
 */
public class GameHelperActivity extends Activity implements ItemClickListener<MenuFunctionInfo> {
    private static final String TAG = "GameHelperActivity";
    /**
     * The FunctionInfo written back to GlobalLoginDao when a red point is cleared. The menu
     * request swaps it for the server's copy.
     */
    private FunctionInfo info;
    /**
     * The list built in onCreate. It is later refilled in place but never reassigned.
     */
    private List<MenuFunctionInfo> menu;
    private GameHelperAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = GlobalLoginDao.getInstance().getFloatViewFunInfo(this);
        // With nothing saved for the account, an empty FunctionInfo stands in, so the list starts
        // with whatever that holds until the server answers.
        if (info == null) {
            info = new FunctionInfo();
        }
        menu = info.getMENU_LIST();
        adapter = new GameHelperAdapter(this, menu);
        adapter.setOnItemClickLisnter(this);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        setContentView(list);
        // The request is sent only after the content view is set, so the cached menu is already on
        // screen while it runs.
        FloatViewManager.getInstance().requestMenu(this, new FloatViewManager.MenuListener() {
            @Override
            public void onMenu(FunctionInfo fresh) {
                info = fresh;
                // Clearing and refilling keeps the same list object. addAll stores the very item
                // objects of fresh's list, so a red point cleared on one of them is also cleared
                // inside info.
                menu.clear();
                menu.addAll(fresh.getMENU_LIST());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(View view, MenuFunctionInfo item, int position) {
        // Every click is reported, including one that ends up opening nothing.
        FloatRequestHelper.reportClick(this, item.getFUNCTION_TYPE(), item.getCONFIG_ID(), "game_helper");
        // Only the string "1" marks a red point. Any other value, null included, skips the
        // clearing.
        if ("1".equals(item.getHAS_RED_POINT())) {
            // The server is told, the item is set to "0" and its row redrawn, and the whole info
            // is saved so the point stays gone on the next open.
            FloatRequestHelper.clearRedPoint(this, item.getCONFIG_ID());
            item.setHAS_RED_POINT("0");
            adapter.notifyItemChanged(position);
            GlobalLoginDao.getInstance().setFloatViewFunInfo(this, info);
        }
        // The user-center and support types open fixed SDK pages whatever their URL. Any other
        // type opens its own URL with the common parameters appended.
        if (FloatRequestHelper.ACTION_USER_CENTER.equals(item.getFUNCTION_TYPE())) {
            GlobalWebViewHelper.openWebView(this, WebViewUtil.WebType.ACCOUNT, null);
        } else if (FloatRequestHelper.ACTION_SUPPORT.equals(item.getFUNCTION_TYPE())) {
            GlobalWebViewHelper.openWebView(this, WebViewUtil.WebType.FAQ, null);
        } else if (!TextUtils.isEmpty(item.getFUNCTION_URL())) {
            GlobalWebViewHelper.openUrl(this, UrlCodec.appendCommonParams(item.getFUNCTION_URL()));
        } else {
            // An item with no special type and an empty URL only logs, and nothing opens.
            LogHelper.w(TAG, "nothing to open for " + item.getFUNCTION_TYPE());
        }
    }
}
