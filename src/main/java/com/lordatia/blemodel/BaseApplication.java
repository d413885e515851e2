/*
 * Keeps the running Application and its application Context in static fields, filled in onCreate,
 * so code without a Context can reach them; also holds one shared static flag.
 */
package com.lordatia.blemodel;

import android.app.Application;
import android.content.Context;

public class BaseApplication  extends Application {

    private static Context mContext;
    private static BaseApplication sInstance = null;
    public static boolean sModifyPswDone = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mContext = getApplicationContext();
    }

    public static BaseApplication getInstance() {
        if (sInstance == null) {
            sInstance = new BaseApplication();
        }
        return sInstance;
    }

    public static Context getContext() {
        return mContext;
    }
}
