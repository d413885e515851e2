/*
 * Downloads one file at a time over HTTP and saves it under BASE_PATH, reporting percent progress
 * to one listener. startDownload on the shared instance sets mDownloading and runs
 * DownloadRawImageRunnable on a new thread. That runnable streams the body to disk and calls
 * updateDownloadProgressBar after each chunk, then with 100 on success or -1 on any exception.
 * Either final call clears mDownloading, so a further startDownload is accepted.
 */
package com.lordatia.blemodel.download;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lordatia.blemodel.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadManager {

    public static String BASE_PATH = "/sdcard/Download/";
    /**
     * Set from the URL path as soon as the connection opens, before any bytes are saved, so it
     * also names a file whose download later failed.
     */
    public static String sRealFileName = "";
    private static volatile DownloadManager sInstance;

    private volatile boolean mDownloading = false;
    private String mSavePath;

    private static final String TAG = "DownloadManager_Ble";

    static {
        // Runs on first use of the class, so BaseApplication's context must already exist. Above
        // API 28 with mounted external storage, files go to the app's own external "file"
        // directory, with a trailing slash added.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                BASE_PATH = BaseApplication.getContext().getExternalFilesDir("file").getPath() + "/";
            }
        } else {
            BASE_PATH = "/sdcard/Download/";
        }
    }

    /**
     * Double-checked locking; sInstance is volatile, so a thread that sees it non-null also sees
     * the finished object.
     */
    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized with the flag check so two callers can't both start a thread. A call made while
     * a download runs is only logged; its URL is dropped, not queued.
     */
    public synchronized void startDownload(String url) {
        Log.i(TAG, "startDownload url: "+url);
        if (!mDownloading) {
            mDownloading = true;
            new Thread(new DownloadRawImageRunnable(url)).start();
        } else {
            Log.i(TAG, "下载进行中 url: "+url);
        }
    }

    private void updateDownloadProgressBar(int progress) {
        // -1 means failure and 100 means done; both end the download so the next startDownload is
        // accepted, with or without a listener. The listener runs on the download thread, not the
        // UI thread.
        if (progress == -1 || progress >= 100) {
            mDownloading = false;
        }
        if (mListener != null) {
            Log.i(TAG, "updateDownloadProgressBar percent: "+progress);
            mListener.onDownloadChanged(progress);
        }
    }

    class DownloadRawImageRunnable implements Runnable {
        String urlString;
        String dstPath;

        public DownloadRawImageRunnable(String url) {
            this.urlString = url;
        }

        @Override
        public void run() {
            URL url;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                url = new URL(urlString);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                input = conn.getInputStream();
                // The name is the last segment of the URL path: a URL ending in /fw/a.bin is saved
                // as BASE_PATH + "a.bin", replacing any file with that name.
                File realFile = new File(conn.getURL().getFile());
                dstPath = BASE_PATH + realFile.getName();
                sRealFileName = realFile.getName();
                output = new FileOutputStream(dstPath);

                Log.i(TAG, "realFile: "+realFile.getName()+" dstPath: "+dstPath);

                // A missing or non-numeric Content-Length throws here, and the download ends
                // through the catch with -1. A length of zero or less skips per-chunk progress,
                // leaving only the final 100.
                int totalSize = Integer.valueOf(conn.getHeaderField("Content-Length"));
                int alreadySize = 0;
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = input.read(buffer)) > 0) {
                    Log.i(TAG, "download len="+len);
                    output.write(buffer, 0, len);
                    if (totalSize > 0) {
                        alreadySize += len;
                        // Multiplying as long keeps large files from overflowing int; e.g. 1024 of
                        // 4096 bytes gives 25. The last chunk reports 100, and the call after the
                        // loop reports 100 again.
                        updateDownloadProgressBar((int) (alreadySize*100L/totalSize));
                    }
                }
                updateDownloadProgressBar(100);
            } catch (MalformedURLException e) {
                updateDownloadProgressBar(-1);
                e.printStackTrace();
            } catch (Exception e) {
                updateDownloadProgressBar(-1);
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    private IDownloadListener mListener;

    public interface IDownloadListener {
        void onDownloadChanged(int progress);
    }

    public void setDownloadListener(IDownloadListener listener) {
        mListener = listener;
    }
}
