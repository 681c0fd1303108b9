/*
 * Runs a queue of file downloads one at a time for a Unity game on Android and reports their state
 * back to Unity through the static entry points at the end. downloadUrlList keeps the pending URLs
 * in order, and its head is the only task ever started; downloadDataDict keeps per-URL state that
 * the library callbacks in DownlocalCallback update. On success the head is removed and the next
 * URL starts. A connectivity receiver feeds OnNetworkChange, which pauses or resumes the queue
 * according to the cellular setting. A speed-limit change pauses the current task, and the status
 * callback resumes it with the new limit. InitDownloadManager must run before starting, pausing or
 * changing settings, because it sets context, downloadManager and connectReceiver.
 */
package com.mimetra.c6.c6sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.huawei.hms.network.file.api.GlobalRequestConfig;
import com.huawei.hms.network.file.api.Progress;
import com.huawei.hms.network.file.api.RequestConfig;
import com.huawei.hms.network.file.api.Response;
import com.huawei.hms.network.file.api.Result;
import com.huawei.hms.network.file.api.exception.NetworkException;
import com.huawei.hms.network.file.core.FileManagerException;
import com.huawei.hms.network.file.download.api.DownloadManager;
import com.huawei.hms.network.file.download.api.FileRequestCallback;
import com.huawei.hms.network.file.download.api.GetRequest;
import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// 后台资源下载管理
public class BackgroundDownloadMgr
{
    // 下载状态
    public enum DownloadStatus
    {
        /**
         * Keep this order: UnityBackgroundDownloadGetStatus returns these ordinals (Idle 0 up to
         * Failed 4) and UnityBackgroundDownloadResetState indexes values() with them, so
         * reordering changes what Unity sees.
         */
        Idle,     // 空闲
        Downloading,  // 下载中
        Pause,    // 暂停
        Done,     // 完成
        Failed    // 失败
    }

    // 下载数据
    public class DownloadData
    {
        // 下载地址
        public String url;

        // 文件路径
        public String filePath;

        // 文件大小
        public long fileSize;

        // 已经完成大小
        public long finishedSize;

        // 进度
        public int progress;

        // 状态
        public DownloadStatus status;

        // 下载id
        public long id;

        // 下载请求
        public GetRequest request;

        // 异常
        public String error;


        /**
         * Set from the library's exception code; OnNetworkChange checks it on the queue head to
         * decide whether a network failure should be restarted, and Reset clears it to 0.
         */
        public int errorCode;

        /**
         * True only after onStart or LoadResumeData has recorded an id and a request and the task
         * has not failed; StartDownload then tries resumeRequest before creating a new request.
         */
        public boolean CanResume() { return id != 0 && request != null && status != DownloadStatus.Failed; }
        /**
         * Leaves id and request untouched, so CanResume can still be true afterwards;
         * StartDownload then tries the old request first and falls back to a new one if the
         * library rejects it.
         */
        public void Reset()
        {
            status = DownloadStatus.Idle;
            finishedSize = 0;
            progress = 0;
            error = "";
            errorCode = 0;
        }
    }

    // 下载状态回调
    public class DownloadStatusCallBack
    {
        /**
         * Does nothing by default; InitDownloadManager installs an override that finishes the
         * speed-limit pause and resume cycle.
         */
        public void CallBack(DownloadStatus status){}
    }

    /**
     * Taken from the current Unity activity during InitDownloadManager and used for notifications,
     * resources and the network receiver, so it is null before init.
     */
    private Context context;

    private static BackgroundDownloadMgr m_instance;

    /**
     * Lets callers check for the singleton without creating it as a side effect.
     */
    public static boolean Exist() { return m_instance != null; }

    /**
     * Creates the instance on the first call; every static Unity entry point goes through here.
     */
    public static BackgroundDownloadMgr GetInstance()
    {
        if (m_instance == null)
        {
            m_instance = new BackgroundDownloadMgr();
        }

        return m_instance;
    }

    /**
     * Makes InitDownloadManager run once; a later call with another thread pool size or bridge
     * callback is ignored.
     */
    private boolean hadInit = false;

    private boolean showLog = false;

    /**
     * Null until InitDownloadManager runs, so starting, pausing or cancelling before init fails.
     */
    private DownloadManager downloadManager;

    // 下载回调
    private DownlocalCallback downlocalCallback;

    // 下载地址列表，主要是要顺序下载
    private List<String> downloadUrlList = new ArrayList<String>();
    // 下载数据字典
    private Map<String, DownloadData> downloadDataDict = new HashMap<String, DownloadData>();

    /**
     * Makes LoadResumeData run once, on the first StartDownload that has queued work;
     * DestroyDownloadAll clears it so the next queue reloads.
     */
    private boolean hadLoadResumeData = false;

    /**
     * Means the queue session is meant to run, not that bytes are flowing: StartDownload sets it
     * even when the network blocks the start, and PauseDownload, queue completion and
     * DestroyDownloadAll clear it.
     */
    private boolean isDownloading = false;

    /**
     * Static and set by InitDownloadManager; Sendunity3dSetDownloadState is called with 0 when the
     * queue pauses itself and with 1 when it resumes itself.
     */
    public static IBackgroundBridgeCallback bridgeCallback;

    // 通知栏
    NotificationManager notificationManager;

    /**
     * Used to create the channel on Android 8.0 and later and to tag each progress notification.
     */
    String channelId = "c6_download_channel";

    /**
     * Defaults used until SetDownloadDoneTips supplies all three texts.
     */
    private String downloadDoneTitle = "Res download done";
    private String downloadDoneTips = "Return to game to play for fun.";

    private String downloadingTitle = "Downloading...";

    /**
     * Read only inside InitDownloadManager, so it has to be set before init to take effect.
     */
    private String quichHint;

    // 是否允许移动网络下载
    private boolean allowsCellularAccess = true;
    // 网络变化暂停
    private boolean isNetworkChangePause = false;

    // 限速
    private int speedLimit = 0;
    // 改变限速暂停
    private boolean isChangeSpeedPause = false;

    // 网络状态
    private int networkState;  // 0 蜂窝 1 wifi -1 无网络

    // 应用是否处于聚焦状态
    private boolean isAppFocus = true;

    // 是否后台被切换到暂停状态
    private boolean isInBackgroundPause = false;

    // 下载速度
    private long speed;
    // 总大小
    private long totalSize;

    /**
     * Called from onStart, onException and onSuccess after each status change.
     */
    private DownloadStatusCallBack downloadStatusCallBack;

    // 网络切换接收器
    private BackgroundDownloadConnectReceiver connectReceiver;

    /**
     * Holds the one-shot network recheck that onException schedules; CancelTimer drops it so a
     * stale recheck does not fire after a pause or a full reset.
     */
    private Timer timer;

    // 设置快速连接
    public void SetQuichHint(String value) {
        // Has no effect once InitDownloadManager has run.
        quichHint = value;
    }

    public void InitDownloadManager(IBackgroundBridgeCallback bridgeCallback, int threadPoolSize)
    {
        // A second init call returns here without changing anything.
        if(hadInit) return;

        context = UnityPlayer.currentActivity;

        // threadPoolSize sets the library's number of download threads for every request.
        GlobalRequestConfig.Builder configBuilder = DownloadManager.newGlobalRequestConfigBuilder();
        // 最大下载数
        configBuilder.threadPoolSize(threadPoolSize);

        // 快速连接的host
        if(quichHint!=null && !quichHint.isEmpty()) {
          // The library takes a list, and only the single configured host is put in it.
          List<String> quicHints = new ArrayList<String>();
          quicHints.add(quichHint);
          configBuilder.quicHints(quicHints);
        }

        GlobalRequestConfig globalRequestConfig = configBuilder.build();

        // If getExternalFilesDir throws, or returns null so that getPath throws, the exception is
        // caught and path keeps its initial value; the manager is still built.
        String path = "";
        try {
          File filePath = UnityPlayer.currentActivity.getExternalFilesDir(null);
          path = filePath.getPath();
        }
        catch (Exception ex)
        {
          SdkMgr.Logd("Android后台下载，获取下载路径错误 : " + ex.getMessage());
        }

        downloadManager = new DownloadManager.Builder("amldDownloadManager").fileRootDir(path).commonConfig(globalRequestConfig).build(context);

        downlocalCallback = new DownlocalCallback();

        // When a status arrives while isChangeSpeedPause is set, the pause came from
        // SetSpeedLimit: the flag is cleared and the head is resumed, so onStart can rebuild the
        // request with the new limit.
        downloadStatusCallBack = new DownloadStatusCallBack()
        {
            public void CallBack(DownloadStatus status)
            {
                SdkMgr.Logd("J后台下载，下载状态回调 : " + status + " ， isDownloading ： " + isDownloading + " ， isChangeSpeedPause ： " + isChangeSpeedPause);

                // 从限速暂停中恢复
                if(isChangeSpeedPause)
                {
                    isChangeSpeedPause = false;
                    SdkMgr.Logd("J后台下载，恢复限速下载 : " + status + " ， isDownloading ： " + isDownloading + " ， isChangeSpeedPause ： " + isChangeSpeedPause);
                    ResumeDownload();
                }
            }
        };

        // Both steps below need context, so they must stay after it is assigned.
        InitNotification();

        InitConnectReceiver();

        BackgroundDownloadMgr.bridgeCallback = bridgeCallback;

        hadInit = true;
    }

    public void SetShowLog(boolean value)
    {
      showLog = value;
    }

    /**
     * Expects "doneTitle|doneTips|downloadingTitle"; for example "Done|Back to game|Loading..."
     * sets all three, a value with fewer than three parts changes nothing, and extra parts are
     * ignored.
     */
    public void SetDownloadDoneTips(String value)
    {
      if(value != null && !value.isEmpty())
      {
        // The bar is escaped because split takes a regular expression and a bare | would mean
        // alternation.
        String[] coms = value.split("\\|");
        if(coms != null && coms.length >= 3)
        {
          downloadDoneTitle = coms[0];
          downloadDoneTips = coms[1];
          downloadingTitle = coms[2];
        }
      }
    }

    /**
     * Records focus, which UpdateNotification and the request speed limit both depend on, and
     * reapplies the limit whenever focus changes during a download.
     */
    public void OnAppFocus(boolean focus)
    {
        isAppFocus = focus;

        if(isDownloading)
        {
            // 下载中且限速时，按前后台状态重新应用限速
            if(speedLimit > 0)
            {
                if(focus)
                {
                    // -1 keeps the stored limit but still forces the pause and resume cycle, so
                    // onStart sets the limit for the new focus state: the stored limit in the
                    // foreground and no limit in the background.
                    SetSpeedLimit(-1);
                }
                else
                {
                    SetSpeedLimit(-1);
                }
            }
        }

        // Progress notifications exist only while the app is in the background, so coming back to
        // the foreground removes the notification.
        if(isDownloading && isAppFocus)
        {
            // 取消后台下载通知
            CancelNotification();
        }

        // 后台模式变回到前台时，如果是被切换的暂停
        if(isAppFocus && isInBackgroundPause)
        {
            // A pause made in the background was not reported at the time, so Unity learns about
            // it here when focus returns.
            isInBackgroundPause = false;
            // 给unity同步暂停状态
            GetInstance().bridgeCallback.Sendunity3dSetDownloadState(0);
        }
    }
    /**
     * Uses the same fixed id that UpdateNotification posts with.
     */
    public void CancelNotification()
    {
      if(notificationManager == null) return;

      notificationManager.cancel(666);
    }
    /**
     * Builds a progress notification for the whole queue, or a completion notification once the
     * queue is empty.
     */
    public void UpdateNotification()
    {
        // Shown only while a session runs, after init, and while the app is in the background.
        if(!isDownloading) return;
        if(notificationManager == null) return;
        if(isAppFocus) return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        String title;
        String content;
        int progress = 0;

        // An empty queue means every task has finished, so the completion texts and 100 are used.
        if(downloadUrlList.size() <= 0)
        {
            title = downloadDoneTitle;
            content = downloadDoneTips;
            progress = 100;
        }
        else
        {
            title = downloadingTitle;
            // 当前速度

            String speedUnit = "KB/S";
            // Speed is treated as bytes per second; for example 2,621,440 gives 2560 KB, which is
            // over 1024 and so becomes 2.5 MB/S.
            float speedSize = speed / 1024.0f;
            if(speedSize > 1024)
            {
                speedUnit = "MB/S";
                speedSize /= 1024.0f;
            }

            // Rounds half up to one decimal for display.
            speedSize = new BigDecimal(speedSize).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            // 所有任务已完成的大小
            long finishedSize = 0;
            if(downloadDataDict.size() > 0)
            {
                // Sums every entry, including ones added as already done with finishedSize equal
                // to fileSize, to match totalSize, which sums fileSize over the same map.
                for (DownloadData data : downloadDataDict.values())
                {
                    finishedSize += data.finishedSize;
                }
            }

            String finishedUnit = "KB";
            float finishedSizeF = finishedSize;
            finishedSizeF /= 1024.0f;
            // Moves up one unit per step past 1024; for example 3,221,225,472 bytes is 3,145,728
            // KB, then 3072 MB, then 3 GB.
            if(finishedSizeF > 1024.0f)
            {
                finishedUnit = "MB";
                finishedSizeF /= 1024.0f;
            }

            if(finishedSizeF > 1024.0f)
            {
                finishedUnit = "GB";
                finishedSizeF /= 1024.0f;
            }

            finishedSizeF = new BigDecimal(finishedSizeF).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            String totalUnit = "KB";
            float totalSizeF = totalSize;
            totalSizeF /= 1024.0f;
            if(totalSizeF > 1024.0f)
            {
                totalUnit = "MB";
                totalSizeF /= 1024.0f;
            }

            if(totalSizeF > 1024.0f)
            {
                totalUnit = "GB";
                totalSizeF /= 1024.0f;
            }

            totalSizeF = new BigDecimal(totalSizeF).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            // Produces text such as "2.5MB/S 1.25GB/3.0GB".
            content = String.format("%s%s %s%s/%s%s", speedSize, speedUnit, finishedSizeF, finishedUnit, totalSizeF, totalUnit);

            // Integer percent truncated toward zero; for example 1 GB done of 4 GB gives 25.
            progress = (int) ((finishedSize / (float)totalSize) * 100);
        }

        try{
          builder.setContentTitle(title);
          builder.setContentText(content);

          // Both icons are looked up by resource name; any exception while building or posting is
          // logged by the catch below rather than thrown to the caller.
          int drawableId = GetdrawableByName("push", context);
          builder.setSmallIcon(GetdrawableByName("push_small", context));
          Bitmap LargeIcon = BitmapFactory.decodeResource(context.getResources(), drawableId);
          builder.setLargeIcon(LargeIcon);
          builder.setWhen(System.currentTimeMillis());
          builder.setAutoCancel(true);

          Intent mainIntent = UnityPlayer.currentActivity.getIntent();
          // Reuses the game activity's intent, so tapping the notification returns to the game;
          // FLAG_IMMUTABLE is needed because recent Android versions require a mutability flag.
          PendingIntent pi = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
          builder.setContentIntent(pi);

          // At 100 the bar is left out and only the completion text shows.
          if(progress < 100)
          {
            builder.setProgress(100, progress, false);
          }

          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setChannelId(channelId);
          }

          // The fixed id replaces the previous notification, so only one is ever visible.
          notificationManager.notify(666, builder.build());
        }
        catch (Exception ex)
        {
            SdkMgr.Loge("J后台下载，推送失败 : " + ex.getMessage());
        }
    }
    /**
     * Resolves a drawable in the app's own package by name.
     */
    public static int GetdrawableByName(String name, Context context)
    {
        return getIdByName(name, "drawable", context);
    }

    static int getIdByName(String name, String className, Context context)
    {
        Resources res = context.getResources();
        return res.getIdentifier(name, className, context.getPackageName());
    }

    private void InitConnectReceiver()
    {
        // Every connectivity broadcast goes to OnNetworkChange through UpdateNetworkType.
        connectReceiver = new BackgroundDownloadConnectReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectReceiver,intentFilter);
    }

    // 切换网络时
    public void OnNetworkChange(int state)
    {
        // Pauses the session when the new network is not allowed, then resumes when the network is
        // allowed again or when the head failed with one of the network error codes that
        // onException records.
        SdkMgr.Logd("J后台下载 : OnNetworkChange : " + state + " ， isDownloading ： " + isDownloading  + " ， allowsCellularAccess ： " + allowsCellularAccess+ " , isNetworkChangePause : " + isNetworkChangePause);
        //  0 蜂窝 1 wifi -1 无网络
        networkState= state;

        // 数据为空不再继续
        if(downloadUrlList.size() <= 0) return;

        // 切换网络到不允许下载的网络情况暂停
        if(isDownloading && (!allowsCellularAccess && state != 1 || state == -1))
        {
            SdkMgr.Logd("J后台下载，1 网络断开WiFI，暂停下载 , isNetworkChangePause : " + isNetworkChangePause);

            // Passes false so the notification stays; this also clears isDownloading, so the
            // network-failure check below does not run in the same call.
            PauseDownload(false);
            // Set after the pause so the resume branch below can pick this session up when an
            // allowed network returns.
            isNetworkChangePause = true;
            SdkMgr.Logd("J后台下载，2 网络断开WiFI，暂停下载 , isNetworkChangePause : " + isNetworkChangePause);

            if(isAppFocus)
            {
                // 给unity同步暂停状态
                GetInstance().bridgeCallback.Sendunity3dSetDownloadState(0);
            }
            else
            {
                // Unity is not told while unfocused; OnAppFocus sends the pause state when focus
                // returns.
                isInBackgroundPause = true;
            }
        }

        // 是否需要恢复下载
        boolean resume = false;
        // 网络恢复并且是允许的网络
        if(isNetworkChangePause && state != -1 && (state == 1 || allowsCellularAccess))
        {
            SdkMgr.Logd("J后台下载，网络链接WiFI，继续下载");

            resume = true;
        }

        // 网络变化导致的失败，重新恢复下载
        if(isDownloading && state != -1)
        {
            // Checks the queue head, whose errorCode onException sets when a transfer fails on
            // those network codes.
            DownloadData currentData = GetDownloadData(downloadUrlList.get(0));
            if(currentData != null)
            {
                if(currentData.errorCode == 10000300 || currentData.errorCode == 10000403)
                {
                    SdkMgr.Logd("J后台下载，因为网络切换导致失败，重新下载 : " + currentData.url);
                    resume = true;
                }
            }
        }

        if(resume)
        {
            isNetworkChangePause = false;
            // Passes true so StartDownload runs even while the session flag is still set.
            ResumeDownload(resume);
            // 给unity恢复状态
            if(isAppFocus)
            {
                GetInstance().bridgeCallback.Sendunity3dSetDownloadState(1);
            }
        }
    }
    // 设置是否允许移动网络下载
    public void SetAllowsCellularAccess(boolean value)
    {
        // Rechecks the network right away so the new rule applies at once; for example,
        // disallowing cellular while on cellular pauses the session. Needs init because
        // connectReceiver is created there.
        if(allowsCellularAccess != value)
        {
            allowsCellularAccess = value;
            connectReceiver.UpdateNetworkType(context);
        }
    }
    // 设置下载速度，-1 表示按当前限速重新应用
    public void SetSpeedLimit(int value)
    {

        // Enters when the value differs from the stored one, or when -1 asks to reapply a positive
        // limit; for example, a stored 500 with -1 keeps 500 and restarts the current transfer.
        if(speedLimit != value || speedLimit > 0 && value == -1)
        {
          SdkMgr.Logd("J后台下载，1 设置限速 ： " + value + " , " + speedLimit + " , isDownloading ：" + isDownloading);

            // 如果在下载中，先暂停再恢复
            if(value != -1)
                speedLimit = value;

            // With no session running, the new limit is stored and used by the next start.
            if(isDownloading)
            {
                if(downloadUrlList.size() <= 0) return;

                DownloadData currentData = GetDownloadData(downloadUrlList.get(0));

                if(currentData == null) return;

                SdkMgr.Logd("J后台下载，2 设置限速 ： " + value + " , " + speedLimit + " , status ：" + currentData.status + " , isChangeSpeedPause : " + isChangeSpeedPause);

                // Only a transferring task needs restarting; any other status picks up the limit
                // in onStart when it next starts.
                if(currentData.status == DownloadStatus.Downloading)
                {
                    // Set before pausing so that, when the pause status arrives, the status
                    // callback resumes the task.
                    isChangeSpeedPause = true;
                    PauseDownload(false);
                    SdkMgr.Logd("J后台下载，3 设置限速 暂停： " + value + " , " + speedLimit + " , status ：" + currentData.status + " , isChangeSpeedPause : " + isChangeSpeedPause);
                }
            }
        }
    }

    private void InitNotification()
    {
        // Called once from init; the low-importance channel must exist on Android 8.0 and later
        // before notifications can use it.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "c6", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    // 从插件中获取恢复数据
    public void LoadResumeData()
    {
        // Matches requests the library still knows, for example from an earlier session, to queued
        // entries by URL so they can be resumed; requests for unknown URLs are cancelled. Must
        // come after the AddDownload calls.
        List<GetRequest> listAlls = downloadManager.getAllRequests();
        if(listAlls != null)
        {
            SdkMgr.Logd("J后台下载 : 开始加载恢复数据 : " + listAlls.size());
            for(int i = 0; i < listAlls.size(); i++)
            {
                GetRequest request = listAlls.get(i);
                String url = request.getUrl();
                long id = request.getId();

                DownloadData data = GetDownloadData(url);
                if(data != null)
                {
                    data.id = id;
                    data.request = request;
                }
                else
                {
                    downloadManager.cancelRequest(id);
                }
            }
        }
        else
        {
            SdkMgr.Logd("J后台下载 : 开始加载恢复数据 : 没有恢复数据");
        }

        // totalSize is recomputed only here, so entries added after the first start are not
        // counted until DestroyDownloadAll lets this run again.
        totalSize = 0;
        speed = 0;
        // 重新计算总大小
        if(downloadDataDict != null && downloadDataDict.size() > 0)
        {
            for (DownloadData data : downloadDataDict.values())
            {
                totalSize += data.fileSize;
            }
        }
    }

    public DownloadData GetDownloadData(String url)
    {
        // Returns null for a URL that was never added or has been destroyed; every caller checks
        // for that.
        if(downloadDataDict.containsKey(url)) return  downloadDataDict.get(url);

        return null;
    }

    /**
     * Creates or updates the entry in place; only unfinished URLs join the queue, and a URL
     * already queued is not added twice.
     */
    public void AddDownload(String url, String filePath, long fileSize, boolean hadDone)
    {
        DownloadData data = GetDownloadData(url);
        if(data == null) data = new DownloadData();
        data.url = url;
        data.filePath = filePath;
        data.fileSize = fileSize;

        if(hadDone) {
            data.status = DownloadStatus.Done;

            data.finishedSize = fileSize;
            data.progress = 100;
        }
        else {
            data.status = DownloadStatus.Idle;
            if(!downloadUrlList.contains(url)) downloadUrlList.add(url);
        }

        // An existing entry was already changed in place above, so only a new one needs to be put
        // into the map.
        if(!downloadDataDict.containsKey(url))
            downloadDataDict.put(url, data);
    }

    public void StartDownload(){
        StartDownload(false);
    }
    /**
     * changeLimit true lets internal callers (network resume, queue advance, retry) start the head
     * while the session flag is already set.
     */
    public void StartDownload(boolean changeLimit)
    {
        SdkMgr.Logd("J后台下载文件开始");

        // 如果是限速修改状态恢复，是可以执行继续下载
        if(isDownloading && !changeLimit)
        {
            SdkMgr.Logd("J后台下载 : 重复调用开始，任务已经开始");
            return;
        }

        // 数据为空不再继续
        if(downloadUrlList.size() <= 0)
        {
            SdkMgr.Logd("J后台下载 : 没有下载任务可开始");
            return;
        }

        // 加载恢复数据
        if(!hadLoadResumeData)
        {
            LoadResumeData();
            hadLoadResumeData = true;
        }

        // Only the head is started, which keeps downloads sequential.
        String url = downloadUrlList.get(0);
        DownloadData data = GetDownloadData(url);

        if(data == null) return;

        // 正在下载中
        isDownloading = true;
        isChangeSpeedPause = false;

        SdkMgr.Logd("J后台下载文件开始, status: " + data.status + " ， isDownloading ： " + isDownloading  + " ， isChangeSpeedPause ： " + isChangeSpeedPause);

        // * 不连接 - 不允许移动网络下载，并且不是Wifi网络
        if((!allowsCellularAccess && networkState != 1) ||
                networkState == -1)
        {
          SdkMgr.Logd("J后台下载文件开始, 不允许移动网络下载并且当前不是Wifi网络，暂停下载： " + data.url);
            isNetworkChangePause = true;
            return;
        }

        // 当前任务正在下载中
        if(data.status == DownloadStatus.Downloading)
        {
            SdkMgr.Logd("J后台下载文件开始, 当前任务正在下载中，不要重复开始： " + data.url);
            return;
        }

          SdkMgr.Logd("J后台下载文件开始 ： " + data.url  + ",  id : " + data.id + " , state : " + data.status);

        // 恢复失败时创建新的下载
        boolean createNew = true;

        // 要先有id才能恢复
        // 恢复
        if(data.CanResume())
        {
            SdkMgr.Logd("J后台下载文件, 1开始恢复下载 ： " + data.url  + ",  id : " + data.id + " , state : " + data.status);

            Result result = downloadManager.resumeRequest(data.request, downlocalCallback);

            SdkMgr.Logd("J后台下载文件, 2开始恢复下载 ： " + data.url  + ",  id : " + data.id + " , state : " + data.status + ",  resultCode : " + result.getCode());
            if(result.getCode() == Result.SUCCESS) {
              createNew = false;
            }
            else {
              SdkMgr.Logd("J后台下载文件, 恢复下载失败 ： " + data.url  + ",  id : " + data.id + " , state : " + data.status + ",  resultCode : " + result.getCode() + ",  resultMessage : " + result.getMessage());
              // A rejected resume is cancelled and the entry reset, so the new-request branch
              // below starts it over.
              downloadManager.cancelRequest(data.id);

              data.Reset();
            }
        }

        if(createNew)
        {
            SdkMgr.Logd("J后台下载文件开始, 创建新的下载 ： " + data.url);
            // 重试3次
            RequestConfig requestConfig = DownloadManager.newRequestConfigBuilder().retryTimes(3).build();

            // Stays 0 in the background; onStart corrects the request limit again in either state.
            int limit = 0;
            // 应用在前台时才考虑限速
            if(isAppFocus)
                limit = speedLimit;
            GetRequest request = DownloadManager.newGetRequestBuilder().filePath(data.filePath).config(requestConfig).url(url).speedLimit(limit).build();

            // Starts asynchronously; onStart records the request id, and the other callbacks
            // report the outcome.
            downloadManager.start(request, downlocalCallback);
        }

        UpdateNotification();
    }

    // 外部调用的暂停，同时取消通知
    public void PauseDownload(){
      SdkMgr.Logd("J后台下载文件暂停，取消通知");
      isChangeSpeedPause = false;
      isNetworkChangePause = false;
      CancelTimer();
      PauseDownload(true);
    }
    // cancelNotify : 是否要取消通知, 设置限速时会出现快速暂停恢复，此时不要取消通知
    public void PauseDownload(boolean cancelNotify)
    {
        SdkMgr.Logd("J后台下载文件暂停");
        // 已经暂停
        if(!isDownloading)
        {
            SdkMgr.Logd("J后台下载 : 重复调用暂停，任务已经暂停");
            return;
        }
        if(cancelNotify)
            CancelNotification();

        // 数据为空不再继续
        if(downloadUrlList.size() <= 0)
        {
            SdkMgr.Logd("J后台下载 : 没有下载任务可暂停");
            return;
        }

        // Updated before the session flag is cleared because UpdateNotification returns early when
        // the session is not running.
        speed = 0;
        UpdateNotification();

        isDownloading = false;
        String url  = downloadUrlList.get(0);
        DownloadData data = GetDownloadData(url);
        // 只暂停正在下载中的任务
        if(data == null || data.id == 0 || data.status != DownloadStatus.Downloading) return ;

        SdkMgr.Logd("J后台下载文件暂停 ： " + data.url);

        // Asynchronous; the library reports the pause through onException, which marks the entry
        // Pause.
        downloadManager.pauseRequest(data.id);
    }

    public void ResumeDownload(){
      ResumeDownload(false);
    }
    // 恢复
    public void ResumeDownload(boolean changeLimit)
    {
        // 开始前清空标志
        isInBackgroundPause = false;
        SdkMgr.Logd("J后台下载文件恢复");
        // 数据为空不再继续
        if(downloadUrlList.size() <= 0)
        {
            SdkMgr.Logd("J后台下载 : 没有下载任务可恢复");
            return;
        }
        StartDownload(changeLimit);
    }

    // 重试
    public void RetryDownload(String url, String filePath, long fileSize, boolean resumed)
    {
        SdkMgr.Logd("J后台下载文件重试 : " + url);
        // 先暂停
        PauseDownload();

        // 先清空
        DownloadData data = GetDownloadData(url);
        if(data != null) {
            // Cancels the old library request while the entry keeps its id and request.
            if(data.id != 0)
                downloadManager.cancelRequest(data.id);
        }
        else
        {
            AddDownload(url, filePath, fileSize, false);
            data = GetDownloadData(url);
        }

        // 重试重置状态
        data.Reset();

        // Removed first so that the URL appears only once, at the head.
        if(downloadUrlList.contains(url)) downloadUrlList.remove(url);
        // 插入头
        downloadUrlList.add(0, url);

        // 开始下载
        if(resumed) StartDownload(true);
    }

    /**
     * Safe to call when no timer is set.
     */
    public void CancelTimer(){
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    // 销毁下载
    public void DestroyDownload(String url)
    {
        SdkMgr.Logd("J后台下载文件销毁 : " + url);
        // The head is the url being downloaded; once it is gone the queue goes on as after a download.
        boolean isCurrent = isDownloading && downloadUrlList.indexOf(url) == 0;
        if(downloadUrlList.contains(url)) {
            downloadUrlList.remove(url);
        }

        if(downloadDataDict.containsKey(url)) {
            DownloadData data = downloadDataDict.get(url);
            if(data.id != 0)
            {
                // A finished task has nothing to pause; others are paused because the entry is
                // about to be dropped.
                if(data.status != DownloadStatus.Done)
                {
                    // 先暂停
                    downloadManager.pauseRequest(data.id);
                }
            }

            downloadDataDict.remove(url);
        }

        if(isCurrent)
        {
            // Continues with the new head as after a success, or ends the session when the queue
            // is empty.
            if(downloadUrlList.size() > 0) StartDownload(true);
            else isDownloading = false;
        }
    }
    // 销毁下载全部
    public void DestroyDownloadAll()
    {
        // Stops any pending network recheck before the state is wiped.
        CancelTimer();

        SdkMgr.Logd("J后台下载文件销毁所有任务 : " + downloadUrlList.size());

        if(downloadUrlList.size() > 0)
        {
            for (int i = 0; i < downloadUrlList.size(); i++)
            {
                DownloadData data = GetDownloadData(downloadUrlList.get(i));

                // 只有下载中的暂停
                if(data != null && data.id != 0 && data.status == DownloadStatus.Downloading)
                    downloadManager.pauseRequest(data.id);
            }
        }

        // 清空标志
        isInBackgroundPause = false;
        downloadUrlList.clear();
        downloadDataDict.clear();

        hadLoadResumeData = false;
        isDownloading = false;
        // Settings go back to their defaults; networkState stays 0 until the receiver reports
        // again.
        allowsCellularAccess = true;
        isNetworkChangePause = false;
        isChangeSpeedPause = false;
        networkState = 0;

        totalSize = 0;
        speed = 0;

        CancelNotification();
    }

    /**
     * Library callbacks that keep downloadDataDict, speed, the queue and the notification in step
     * with each request.
     */
    public class DownlocalCallback extends FileRequestCallback
    {
        /**
         * The request returned here is the one the library runs, so it may be rebuilt with a
         * corrected speed limit.
         */
        public GetRequest onStart(GetRequest request)
        {
            String url = request.getUrl();
            DownloadData data = GetDownloadData(url);
            if(data != null)
            {
                int limitSpeed = request.getSpeedLimit();
                // 1073741824 视为不限速
                if(limitSpeed == 1073741824) limitSpeed = 0;

                // Rebuilds when the request limit differs from the stored one, or when a limit is
                // set while the app is in the background; for example, a stored 500 with the app
                // unfocused gets the no-limit value.
                if(limitSpeed != speedLimit || !isAppFocus && limitSpeed > 0)
                {
                    // 仅在前台时限速
                    if(speedLimit > 0 && isAppFocus)
                    {
                        request = request.newBuilder().speedLimit(speedLimit).build();
                    }
                    else
                    {
                        request = request.newBuilder().speedLimit(1073741824).build();
                    }
                }

                // Records the id and request that pausing, resuming and CanResume depend on.
                data.id = request.getId();
                data.request = request;
                data.status = DownloadStatus.Downloading;

                SdkMgr.Logd("J后台下载文件开始 : " + url + " , Id : " + data.id);

                if(downloadStatusCallBack != null) downloadStatusCallBack.CallBack(data.status);
            }

            return request;
        }

        public void onProgress(GetRequest request, Progress progress)
        {
            String url = request.getUrl();
            DownloadData data = GetDownloadData(url);
            if(data != null)
            {
                SdkMgr.Logd("J后台下载文件进度 : " + url + " , 进度 : " + progress.getProgress());

                // progress.getProgress is a percent from 0 to 100, and
                // UnityBackgroundDownloadGetProgress scales it to 0 to 1.
                data.finishedSize = progress.getFinishedSize();
                data.progress = progress.getProgress();

                // 暂停状态下速度记为0
                if(data.status == DownloadStatus.Pause) speed = 0;
                else speed = progress.getSpeed();

                UpdateNotification();
            }
        }

        public void onException(GetRequest request, NetworkException e, Response<GetRequest, File, Closeable> response)
        {
            // Any exception stops the transfer, so the displayed speed drops to zero.
            speed = 0;
            String url = request.getUrl();
            DownloadData data = GetDownloadData(url);
            if(data != null)
            {
                long id = request.getId();

                FileManagerException error = (FileManagerException)e.getCause();
                int errorCode = error.getErrorCode();
                // 暂停
                if(errorCode == 10042002)
                {
                    // 暂停
                    data.status = DownloadStatus.Pause;

                    SdkMgr.Logd("J后台下载文件暂停 : " + url + " , Id : " + id);
                    // A start that came while the pause was pending found the task still running.
                    if(isDownloading) StartDownload(true);
                }
                // 取消
                else if(errorCode == 10042003)
                {
                    data.status = DownloadStatus.Idle;
                    SdkMgr.Logd("J后台下载文件取消 : " + url + " , Id : " + id);
                }
                else if(errorCode == 10000300 || errorCode == 10000403)
                {
                    // 网络异常要在receiver重启下载
                    SdkMgr.Logd("J后台下载,网络异常，重新恢复下载 : " + url + " , Id : " + id);
                    
                    // Marked Pause with its code rather than Failed, so CanResume stays true and
                    // OnNetworkChange restarts it when the network is usable.
                    data.status = DownloadStatus.Pause;
                    data.errorCode = errorCode;
                    // 可能是切换了网络导致的错误，重新计算网络
                    CancelTimer();
                    // Rechecks the network 100 ms later on the timer thread, which calls
                    // OnNetworkChange with the current state.
                    timer = new Timer();
                    timer.schedule(new TimerTask()
                    {
                        public void run()
                        {
                            connectReceiver.UpdateNetworkType(context);
                        }
                    }, 100);
                }
                else
                {
                    SdkMgr.Logd("J后台下载文件错误 : " + url + " , error : " + e.getMessage());
                    // Failed makes CanResume false, so the next start builds a new request; Unity
                    // reads the text through UnityBackgroundDownloadGetError.
                    data.status = DownloadStatus.Failed;

                    // 磁盘空间不够
                    if(errorCode == 10043005)
                    {
                      data.error = "downloadNoSpace";
                    }
                    // 其它错误
                    else
                    {
                      data.error = e.getMessage();
                    }
                  data.errorCode = errorCode;
                }

                if(downloadStatusCallBack != null) downloadStatusCallBack.CallBack(data.status);
            }

            // Runs for every exception, including URLs no longer tracked.
            UpdateNotification();
        }

        /**
         * Marks the task done, drops it from the queue and starts the next head, or ends the
         * session when none is left.
         */
        public void onSuccess(Response response)
        {
            GetRequest request = (GetRequest)response.getRequest();
            String url = request.getUrl();
            DownloadData data = GetDownloadData(url);
            if(data != null)
            {
                data.status = DownloadStatus.Done;

                // 完成的删除掉
                downloadUrlList.remove(url);

                SdkMgr.Logd("J后台下载文件完成 : " + url);
                // Runs before isDownloading is cleared, so the completion notification can still
                // appear when this was the last task.
                UpdateNotification();
                // 有Next就继续，没有就停止
                if(downloadUrlList.size() > 0)
                {
                    // true is needed because the session flag is still set.
                    StartDownload(true);
                }
                else
                {
                    isDownloading = false;
                    SdkMgr.Logd("J后台下载所有任务完成");
                }
                if(downloadStatusCallBack != null) downloadStatusCallBack.CallBack(data.status);
            }
        }
    }

    public class BackgroundDownloadConnectReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            UpdateNetworkType(context);
        }

        /**
         * Maps Wi-Fi and Ethernet to 1, mobile to 0, and any other type, an unavailable network or
         * a null context to -1.
         */
        public void UpdateNetworkType(Context context)
        {
            if (context == null)
            {
                BackgroundDownloadMgr.GetInstance().OnNetworkChange(-1);
                return;
            }

            ConnectivityManager cm = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable())
            {
                switch (netInfo.getType()){
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_ETHERNET:
                        BackgroundDownloadMgr.GetInstance().OnNetworkChange(1);
                        return;
                    case ConnectivityManager.TYPE_MOBILE:
                        BackgroundDownloadMgr.GetInstance().OnNetworkChange(0);
                        return;
                }
            }
            BackgroundDownloadMgr.GetInstance().OnNetworkChange(-1);
        }
    }

    ///////////////////////////////////////////////////////////// 外部调用

    public static void UnityBackgroundDownloadInit(String tips, String quickHint, boolean showLog, IBackgroundBridgeCallback bridgeCallback, int threadPoolSize)
    {
        // The tips and hint are set before init because the hint is read only inside
        // InitDownloadManager.
        GetInstance().SetShowLog(showLog);
        GetInstance().SetDownloadDoneTips(tips);
        GetInstance().SetQuichHint(quickHint);
        GetInstance().InitDownloadManager(bridgeCallback, threadPoolSize);
    }

    public static void UnityBackgroundDownloadSetQuichHint(String value)
    {
      GetInstance().SetQuichHint(value);
    }

    public static void UnityBackgroundDownloadSetDownloadDoneTips(String value)
    {
      GetInstance().SetDownloadDoneTips(value);
    }

    public static void UnityBackgroundDownloadAdd(String url, String filePath, long fileSize, boolean hadDone)
    {
      GetInstance().AddDownload(url, filePath, fileSize, hadDone);
    }

    // 获取是否正在下载
    public static boolean UnityBackgroundDownloadGetState()
    {
        // Returns the session flag, which can be true while the network blocks the transfer.
        return GetInstance().isDownloading;
    }

    public static boolean UnityBackgroundDownloadStart()
    {
        GetInstance().StartDownload();
        // True after a start that the network blocked, since the session flag is set before the
        // network check.
        return GetInstance().isDownloading;
    }

    // inApp为true时暂停不取消通知，否则取消通知
    public static boolean UnityBackgroundDownloadPause(boolean inApp)
    {
        // inApp true keeps the notification and the automatic-resume flags; false cancels both.
        if(inApp) GetInstance().PauseDownload(false);
        else GetInstance().PauseDownload();

        return GetInstance().isDownloading;
    }

    public static boolean UnityBackgroundDownloadResume()
    {
        GetInstance().ResumeDownload();
        return GetInstance().isDownloading;
    }
    public static boolean UnityBackgroundDownloadRetry(String url, String filePath, long fileSize, boolean resumed)
    {
        GetInstance().RetryDownload(url, filePath, fileSize, resumed);

        return GetInstance().isDownloading;
    }

    // 设置是否允许移动网络下载
    public static void UnityBackgroundDownloadSetAllowsCellularAccess(boolean value)
    {
        GetInstance().SetAllowsCellularAccess(value);
    }
    // 设置下载速度
    public static void UnityBackgroundDownloadSetSpeedLimit(int value)
    {
        GetInstance().SetSpeedLimit(value);
    }

    public static int UnityBackgroundDownloadGetStatus(String url)
    {
        DownloadData downloadData = GetInstance().GetDownloadData(url);
        // Unknown URLs report Idle, 0.
        if(downloadData != null) return downloadData.status.ordinal();

        return DownloadStatus.Idle.ordinal();
    }

    public static long UnityBackgroundDownloadGetDownloadSize(String url)
    {
        DownloadData downloadData = GetInstance().GetDownloadData(url);
        // Bytes reported by the last progress callback, or the full size for entries added as
        // done.
        if(downloadData != null) return downloadData.finishedSize;

        return 0;
    }

    // 获取进度
    public static float UnityBackgroundDownloadGetProgress(String url)
    {
        DownloadData downloadData = GetInstance().GetDownloadData(url);
        // For example, 45 becomes 0.45.
        if(downloadData != null) return downloadData.progress / (float)100;

        return 0;
    }

    public static int UnityBackgroundDownloadGetSpeed()
    {
        // The last speed from a progress callback, cut to int; 0 after a pause or an exception.
        return (int) GetInstance().speed;
    }

    public static void UnityBackgroundDownloadResetState(String url, int status)
    {
        DownloadData downloadData = GetInstance().GetDownloadData(url);
        if(downloadData != null)
        {
            // status must be an ordinal from 0 to 4; clearing id and request makes the next start
            // create a new request instead of resuming, while finishedSize and progress are kept.
            downloadData.status = DownloadStatus.values()[status];
            downloadData.id = 0;
            downloadData.request = null;
            downloadData.errorCode = 0;
            downloadData.error = "";
        }
    }

    public static String UnityBackgroundDownloadGetError(String url)
    {
        DownloadData downloadData = GetInstance().GetDownloadData(url);
        // Returns null for an entry that was never reset or failed, because AddDownload does not
        // set error.
        if(downloadData != null) return downloadData.error;

        return "";
    }

    public static void UnityBackgroundDownloadDestroy(String url)
    {
        // A destroyed head that was downloading is replaced by the next queued URL.
        GetInstance().DestroyDownload(url);
    }

    public static void UnityBackgroundDownloadDestroyAll()
    {
        GetInstance().DestroyDownloadAll();
    }
}
