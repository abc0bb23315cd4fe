/*
 * Process-wide downloader that streams a URL into a file on a new thread for each call, using the
 * shared HttpClient. It reports start, completion or failure to the listener that was set when
 * download was called. Each stage can also post a notification under the DownloadInfo's id, so the
 * running, done and failed notices replace one another in place.
 */
package com.lormevio.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lormevio.fundcd.R;
import com.lormevio.nets.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a file on its own thread and tells the listener how it went, from that thread.
 */
public class FileDownloader {
    private static final String CHANNEL_ID = "download";
    /**
     * Created lazily under the class lock in getInstance. It holds only the application context,
     * so it can outlive any activity.
     */
    private static FileDownloader instance;

    private final Context context;
    private DownloadListener listener;

    public interface DownloadListener {
        void onStart();

        void onComplete();

        void onFailed();
    }

    public static class DownloadInfo {
        private final String url;
        private final File file;
        /**
         * False by default, so downloads show nothing unless asked; notificationId defaults to 0.
         */
        private boolean showNotification;
        private int notificationId;

        public DownloadInfo(String url, String dir, String fileName) {
            this.url = url;
            this.file = new File(dir, fileName);
        }

        public DownloadInfo setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public DownloadInfo setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }
    }

    private FileDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FileDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloader(context);
        }
        return instance;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(final DownloadInfo info) {
        // Captured now, so a later setListener does not change which listener this download
        // reports to. A listener must be set before download is called.
        final DownloadListener downloadListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadListener.onStart();
                showNotification(info, R.string.download_running);
                try {
                    save(info);
                    showNotification(info, R.string.download_done);
                    downloadListener.onComplete();
                } catch (IOException e) {
                    showNotification(info, R.string.download_failed);
                    downloadListener.onFailed();
                }
            }
        }, "FileDownloader").start();
    }

    private void save(DownloadInfo info) throws IOException {
        Response response = HttpClient.getClient().newCall(new Request.Builder().url(info.url).build()).execute();
        // A non-2xx answer becomes an IOException, so it takes the same failure path as a network
        // error.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        // Creates missing directories. Its result is not checked, so a failure shows up when
        // FileOutputStream cannot open the file, which also throws an IOException.
        info.file.getParentFile().mkdirs();
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(info.file);
        // Both streams are open before this try, so both are closed here even when a read or write
        // fails partway through.
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private void showNotification(DownloadInfo info, int textId) {
        if (!info.showNotification) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on; creating a channel that already exists does
        // not change it, so this runs before every notice.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // The small icon is the download arrow while running, and the done icon for both the done
        // and the failed text.
        manager.notify(info.notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(textId == R.string.download_running ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textId))
                .build());
    }
}
