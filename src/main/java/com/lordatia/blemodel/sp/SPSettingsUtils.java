/*
 * Saves and reads the last password the user entered, kept as a string under one key in the
 * private preferences file ble_sp_name through SharedPreferenceUtils; loading before any save
 * returns an empty string.
 */
package com.lordatia.blemodel.sp;

public class SPSettingsUtils {

    private static final String SP_NAME = "ble_sp_name";

    private static final String KEY_BLE_PSW = "ble_psw";

    private static void putSpValue(String key, Object value) {
        SharedPreferenceUtils.persistentData(SP_NAME, key, value);
    }

    private static String getSpValue(String key) {
        return SharedPreferenceUtils.loadData(SP_NAME, key);
    }

    //记录上一次用户输入的密码
    public static String loadPsw() {
        return getSpValue(KEY_BLE_PSW);
    }

    public static void savePsw(String psw) {
        putSpValue(KEY_BLE_PSW, psw);
    }

}
