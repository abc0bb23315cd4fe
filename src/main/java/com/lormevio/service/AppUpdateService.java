/*
 * Downloads an update package in the background when started with the download action and an
 * UpdateModel extra, saving it into the external cache directory. The service registers itself as
 * the downloader's listener. It records in preferences whether the download finished and which
 * version it was: the flag is set false when a download is started and true in onComplete.
 */
package com.lormevio.service;

import android.app.IntentService;
import android.content.Intent;

import com.lormevio.common.log.Logger;
import com.lormevio.common.ObjectUtils;
import com.lormevio.common.FileDownloader;
import com.lormevio.data.UpdateModel;
import com.lormevio.utils.NetworkUtils;
import com.lormevio.utils.PrefsUtils;

/**
 * 下载更新
 */
public class AppUpdateService extends IntentService implements FileDownloader.DownloadListener {

    /**
     * Static, and set in onCreate only when external cache exists; otherwise it keeps any earlier
     * value or stays null.
     */
    public static String downloadDir;
    private UpdateModel updateModel;

    public AppUpdateService() {
        super("AppUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (getExternalCacheDir() != null) {
            downloadDir = getExternalCacheDir().getAbsolutePath();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("ACTION_DOWNLOAD_FILE".equals(action)) {
                // Requests with any other action, or without a model, are ignored.
                updateModel = (UpdateModel) intent.getSerializableExtra("APP_DOWNLOAD_UPDATE");
                if (ObjectUtils.isNotNull(updateModel)) {
                    downloadApk(updateModel.url);
                }
            }
        }
    }

    private void downloadApk(String url) {
        final FileDownloader downloadManager = FileDownloader.getInstance(this);
        downloadManager.setListener(this);
        FileDownloader.DownloadInfo downloadInfo = new FileDownloader.DownloadInfo(url, downloadDir, "fund_update.apk");
        downloadInfo
                .setShowNotification(updateModel.type == 1 || !NetworkUtils.isWifi())
                .setNotificationId(1024);

        downloadManager.download(downloadInfo);

        PrefsUtils.put("APK_DOWNLOAD_SUCCESS", false);
    }

    @Override
    public void onComplete() {
        Logger.i("新版本正在下载中");
        PrefsUtils.put("APK_DOWNLOAD_SUCCESS", true);
        // An empty version is stored if no model has been read.
        PrefsUtils.put("APK_DOWNLOAD_VERSION", updateModel != null ? updateModel.appversion : "");
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFailed() {

    }

}
