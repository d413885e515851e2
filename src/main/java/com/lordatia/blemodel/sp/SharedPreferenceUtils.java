/*
 * Static helpers over app-private SharedPreferences files, opened by name from BaseApplication's
 * context. Every value is stored as a string through String.valueOf, so the number 5 reads back as
 * "5" and a null value as "null". Writes use commit, which finishes writing to disk before
 * returning, so the calling thread waits for it.
 */
package com.lordatia.blemodel.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordatia.blemodel.BaseApplication;

public class SharedPreferenceUtils {

    private static SharedPreferences getSharedPreferences(String spName) {
        Context context = BaseApplication.getContext();
        int mode = Context.MODE_PRIVATE;
        return context.getSharedPreferences(spName, mode);
    }

    public static void removeKey(String spName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void persistentData(String spName, String key, Object value) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    public static String loadData(String spName, String key, String defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static String loadData(String spName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName);
        // Returns an empty string for a missing key; the three-argument form lets the caller
        // choose another default.
        return sharedPreferences.getString(key, "");
    }

}
