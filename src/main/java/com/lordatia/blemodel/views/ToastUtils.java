/*
 * Shows short toasts with a custom layout by posting each request to a dedicated HandlerThread
 * that the constructor starts. getInstance lazily creates one shared instance. For every message,
 * showToast builds a fresh Toast and view on that thread, anchors the toast to the bottom and
 * shows it.
 */
package com.lordatia.blemodel.views;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordatia.blemodel_jp2.R;

public class ToastUtils {

    private static ToastUtils sInstance;
    private Context mContext;

    /**
     * Static, and overwritten on each showToast, so it refers only to the most recently created
     * toast.
     */
    private static Toast mToast;
    private View mToastView;
    private TextView mTvMsg;

    private String mMsg = null;

    private HandlerThread mHandlerThread;
    private EventHandler mHandler;

    private static final String HANDLETHREADNAME = "TOAST_THREAD";

    public static ToastUtils getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ToastUtils(ctx);
        }
        return sInstance;
    }

    public ToastUtils(Context ctx) {
        mHandlerThread = new HandlerThread(HANDLETHREADNAME);
        mHandlerThread.start();
        // The handler is bound to the background thread's looper, so posted runnables, and the
        // Toasts built in them, run there rather than on the caller's thread.
        mHandler = new EventHandler(mHandlerThread.getLooper());

        mToastView = LayoutInflater.from(ctx).inflate(R.layout.view_cust_toast, null);
        mTvMsg = mToastView.findViewById(R.id.tv_message);
        // Toasts are later built from the application context rather than the context passed in
        // here.
        mContext = ctx.getApplicationContext();
    }

    public void showToast(int resId) {
        // Resolves the string resource on the calling thread before the text is handed off.
        showToast(mContext.getString(resId));
    }

    public void showToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                    mToast = new Toast(mContext);
                    // Each Toast gets its own view, so a queued toast keeps its own message.
                    mToastView = LayoutInflater.from(mContext).inflate(R.layout.view_cust_toast, null);
                    mTvMsg = mToastView.findViewById(R.id.tv_message);
                    mToast.setView(mToastView);
                    // Anchored to the bottom with a y offset of 60 pixels.
                    mToast.setGravity(Gravity.BOTTOM, 0, 60);
                    mTvMsg.setText(msg);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
            }
        });
    }

    class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
}
