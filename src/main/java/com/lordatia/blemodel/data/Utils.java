/*
 * Static helpers for converting between hex text, bytes and ints, for reading files into strings,
 * for appending text to a file on external storage, and for a few screen and activity queries. The
 * hex helpers write and parse two characters per byte. The int padding helpers emit lowercase
 * digits, while the byte-array encoders emit uppercase. MediaOp builds its frames with
 * intToHexStr, intToHexStr4Bit and string2IntArr, and filters upgrade data with stringFilter.
 */
package com.lordatia.blemodel.data;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lordatia.blemodel.BaseApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static byte[] decodeHex(char[] data) {

        int len = data.length;

        // An odd count cannot form whole bytes, so it is rejected before any output is allocated.
        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of characters." + len);
        }

        byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; j < len; i++) {
            // The first character of each pair gives the high nibble; for "1A" this is 1 << 4 =
            // 16, and OR-ing in 10 gives 26.
            int f = toDigit(data[j], j) << 4;
            j++;
            f = f | toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    public static int toDigit(char ch, int index) {
        // Character.digit accepts upper- and lowercase hex and returns -1 for anything else, which
        // becomes an exception that names the offending index.
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new RuntimeException("Illegal hexadecimal character " + ch + " at index " + index);
        }
        return digit;
    }

    /**
     * 将指定byte 数组转换成字符串
     *
     * @param b byte 数组
     * @return 十六进制形式组成的字符串
     */
    public static String byte2hex(byte[] b) {
        if (b == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        StringBuilder builder = new StringBuilder();
        for (byte aB : b) {
            // Masking with 0xff turns negative bytes into 0 to 255, so -1 gives "ff"; single
            // digits are zero-padded, so 5 gives "05".
            String tempStr = Integer.toHexString(aB & 0xff);
            if (tempStr.length() == 1) {
                builder.append("0").append(tempStr);
            } else {
                builder.append(tempStr);
            }
        }
        return builder.toString().toUpperCase();
    }

    /**
     * int类型转1byte hex
     *
     * @param value
     * @return
     */
    public static String intToHexStr(int value) {
        String hex = Integer.toHexString(value);
        // Pads to at least two digits but never truncates: 255 gives "ff", 256 gives "100" and -1
        // gives "ffffffff".
        if (hex.length() == 1) hex = "0" + hex;
        return hex;
    }

    /**
     * int类型转2byte hex
     *
     * @param value
     * @return
     */
    public static String intToHexStr4Bit(int value) {
        // Pads to at least four lowercase digits, so 10 gives "000a"; values above 0xFFFF keep all
        // their digits.
        String hex = Integer.toHexString(value);
        int length = hex.length();
        int index = 4 - length;
        for (int i = 0; i < index; i++) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * int类型转8byte hex
     *
     * @param value
     * @return
     */
    public static String intToHexStr16Bit(int value) {
        // An int has at most 8 hex digits, so the result always starts with at least 8 zeros; -1
        // gives "00000000ffffffff".
        String hex = Integer.toHexString(value);
        int length = hex.length();
        int index = 16 - length;
        for (int i = 0; i < index; i++) {
            hex = "0" + hex;
        }
        return hex;
    }


    /**
     * byte arr to hex
     *
     * @param bytes
     * @return
     */
    public static String bytesToHexString(byte[] bytes) {
        // Same output as byte2hex, but with no null check; an empty array gives "".
        String hexString = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString += hex.toUpperCase();
        }
        return hexString;
    }

    public static String toStringHex(String s) {
        // A null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) return s;
        // Pairs of characters become bytes; an odd trailing character is ignored. "4142" gives
        // bytes 0x41 and 0x42, which decode as "AB".
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(
                        s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                // A pair that fails to parse is logged, and its byte stays 0.
                e.printStackTrace();
            }
        }
        try {
            s = new String(baKeyword, "utf-8");// 使用指定的字符集将字节数组构造成字符串
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return s;
    }


    public static byte[] getHexBytes(String message) {
        // Each pair is parsed as 0 to 255 and then cast, so "FF" becomes the byte -1. An odd
        // trailing character is ignored, and a non-hex pair throws NumberFormatException.
        int len = message.length() / 2;
        char[] chars = message.toCharArray();
        String[] hexStr = new String[len];
        byte[] bytes = new byte[len];
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            hexStr[i] = "" + chars[j] + chars[j + 1];
            bytes[i] = (byte) Integer.parseInt(hexStr[i], 16);
            j += 2;
        }
        return bytes;
    }

    public static String hexStr2Str(String hex) {
        char[] hexs = hex.toCharArray();
        byte[] bytes = new byte[hex.length() / 2];
        int n;

        for (int i = 0; i < bytes.length; i++) {
            // Digits must be uppercase, because they are looked up in an uppercase table; for "4F"
            // the result is 4 * 16 + 15 = 79.
            n = "0123456789ABCDEF".indexOf(hexs[2 * i]) * 16;
            n += "0123456789ABCDEF".indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        // The bytes are decoded with the platform's default charset.
        return new String(bytes);
    }


    /**
     * dip转px
     *
     * @param context 上下文
     * @param dpValue 数值
     * @return int
     */
    public static int dip2Px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results half up: 10 dp at density 2.75
        // gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 按行读取指定文件内容（去掉换行符）
     *
     * @return StringBuilder
     */
    public static StringBuilder readFileToString(String path) {
        File file = new File(path);
        if (!file.exists()) {
            Log.w("TAG_UpgradeActivity", "升级文件不存在。");
            return new StringBuilder();
        }

        InputStream inputStream = null;
        InputStreamReader inputReader = null;
        BufferedReader buffReader = null;
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            // An existing but empty file returns an empty builder without opening a stream.
            if (file.length() == 0) {
                return builder;
            }

            inputStream = new FileInputStream(file);
            inputReader = new InputStreamReader(inputStream, "UTF-8");
            buffReader = new BufferedReader(inputReader);
            while ((line = buffReader.readLine()) != null) {
                // Lines are joined without separators, so a multi-line file becomes one continuous
                // string.
                builder.append(line);
            }

        } catch (Exception e) {
            // A read error is only logged, and whatever was read so far is returned.
            e.printStackTrace();
        } finally {
            try {
                if (buffReader != null) {
                    buffReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder;
    }


    /**
     * 读取本地文件内容，转为十六进制字符串
     *
     * @param path
     * @return
     */
    public static StringBuilder readLocalFile(String path) {

        File file = new File(path);
        StringBuilder builder = new StringBuilder();
        byte[] buf = new byte[1024];
        int len = 0;
        InputStream inputStream = null;
        try {
            // A missing file raises FileNotFoundException, an IOException, so it is caught below
            // and an empty builder is returned.
            inputStream = new FileInputStream(file);

            while ((len = inputStream.read(buf, 0, 1024)) != -1) {
                String hexString;
                // A short read, at the end of the file or anywhere else, copies only the len bytes
                // read, so stale bytes left in buf from the previous block are not encoded.
                if (len != 1024) {
                    byte[] b = new byte[len];
                    for (int i = 0; i < len; i++) {
                        b[i] = buf[i];
                    }
                    hexString = bytesToHexString(b);
                } else {
                    hexString = bytesToHexString(buf);
                }
                // Each byte adds two uppercase characters: a 1500-byte file read as 1024 and 476
                // bytes yields 3000 characters.
                builder.append(hexString);
                Log.i("ReadFile", "hexString: " + hexString + " n: " + len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder;
    }


    public static String stringFilter(String str) {// 清除掉所有特殊字符
        // Strips every character that is not an ASCII letter or digit, so "3A 0F\r\n" becomes
        // "3A0F"; the trim afterwards has nothing left to remove.
        String regEx = "[^0-9a-zA-Z]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 按FF拆分十六进制字符串
     *
     * @param content
     * @return
     */
    public static String[] splitByFF(String content) {

        List<String> list = new ArrayList<String>();
        String s;
        int begin = 0;
        s = "";
        int count = content.length() / 2;
        for (int i = 0; i < count; i++) {
            begin = i * 2;
            String hexString = content.substring(begin, begin + 2);
            // 将16进制字符串转为int值
            int hex10 = Integer.valueOf(hexString, 16);
            // Each FF byte closes the current segment and is itself dropped.
            if (hex10 == 255) {   //转为10进制后如果为255 表示FF
                list.add(s);
                s = "";
            } else {
                s = s + hexString;
            }
        }

        // The last segment is always added, so the result has one more entry than there are FF
        // bytes: "01FF02FF" gives "01", "02" and "".
        list.add(s);
        String[] contentS = new String[list.size()];
        for (int j = 0; j < list.size(); j++) {
            contentS[j] = list.get(j);
        }

        return contentS;

    }

    /**
     * 按FE拆分十六进制字符串
     *
     * @param content
     * @return
     */
    public static String[] splitByFE(String content) {
        List<String> list = new ArrayList<String>();
        String s;
        int begin = 0;
        s = "";
        int count = content.length() / 2;
        for (int i = 0; i < count; i++) {
            begin = i * 2;
            String hexString = content.substring(begin, begin + 2);
            // 将16进制字符串转为int值
            int hex10 = Integer.valueOf(hexString, 16);
            // Each FE byte ends a segment and is dropped; adjacent markers produce empty segments,
            // so "AAFEFEBB" gives "AA", "" and "BB".
            if (hex10 == 254) {   //转为10进制后如果为254 表示FE
                list.add(s);
                s = "";
            } else {
                s = s + hexString;
            }
        }

        // As in splitByFF, the final segment is always added, even when it is empty.
        list.add(s);
        String[] contentS = new String[list.size()];
        for (int j = 0; j < list.size(); j++) {
            contentS[j] = list.get(j);
        }

        return contentS;
    }

    /**
     * 将十六进制字符串按字节转为int数组
     *
     * @param str
     * @return
     */
    public static int[] string2IntArr(String str) {
        int count = str.length() / 2;
        int[] arr = new int[count];
        for (int i = 0; i < count; i++) {
            // Each pair becomes 0 to 255, so "7E0A" gives {126, 10}; an odd trailing character is
            // ignored.
            arr[i] = Integer.valueOf(str.substring(i * 2, (i + 1) * 2), 16);
        }
        return arr;
    }

    public static int parseHex4(String s) {
        if (s.length() != 4)
            throw new NumberFormatException("Wrong length: " + s.length() + ", must be 4.");
        int i = Integer.parseInt(s, 16);
        // Reads the four digits as a signed 16-bit value: "FFFE" is 65534, has bit 0x8000 set and
        // becomes 65534 - 65536 = -2, while "7FFF" stays 32767.
        return (i & 0x8000) > 0 ? i - 0x10000 : i;
    }

    /**
     * 获取屏幕尺寸，注意有效宽度
     *
     * @return screen size array [widthPixels, heightPixels]
     */
    public static int[] getScreenSize() {
        // Uses the application context from BaseApplication, so no caller context is needed.
        WindowManager wm = (WindowManager) BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        int[] screenWH = new int[2];
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaysMetrics);
        screenWH[0] = displaysMetrics.widthPixels;
        screenWH[1] = displaysMetrics.heightPixels;
        return screenWH;
    }

    /**
     * 获取 应用顶部显示的 Activity <br>
     * 返回全称 类加包名 <br>
     * com.xxx.xxx.xxx.Activity
     *
     * @param context
     * @return
     */
    public static String getAppTopActivityName(Context context) {

        String activityName = "null";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task and reads the first as the front task.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = tasks.get(0);
        ComponentName name = info.topActivity;
        // A top activity from another package leaves the result as the literal string "null".
        if (name.getPackageName().contentEquals(context.getPackageName())) {
            activityName = name.getClassName();
        }
        return activityName;
    }


    public static void writeContent(String content) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String now = df.format(date);
    }

    public static void writeStrToFile(String what, String fileName) {
        String path = Environment.getExternalStorageDirectory().getPath();
        Log.i("writeStrToFile", "path: " + path);
        File dir = new File(path);
        File file = null;
        // Nothing is written if the directory neither exists nor can be created.
        if (dir.exists() || dir.mkdirs()) {
            file = new File(dir, fileName);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                } else if (file.length() > 5 * 1024 * 1024) {
                    file.delete();
                    file.createNewFile();
                }
                // Opens in append mode and adds a newline after each entry; try-with-resources
                // closes the writer, which flushes it, and the platform's default charset is used.
                try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)))) {
                    out.write(what + "\n");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
