/*
 * Builds hex-string command frames and hands them to SendMsgQueue in chunks. Most request methods
 * pass an order code and a hex payload to generalPkg, which adds the send head, the order, a
 * length field and a CRC16. splitPkg then wraps the frame in packet markers and queues it 40
 * characters at a time. sendGetParaResult skips framing and queues its order code raw.
 * sendUpgradeData only groups the data and returns the list, leaving the sending to the caller.
 * These methods keep no state of their own; queued chunks are written in the order they were put.
 */
package com.lordatia.blemodel.data;

import android.util.Log;

import com.lordatia.blemodel.CRCUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作帧封装
 */
public class MediaOp {

    /**
     * 握手请求
     */
    public static void sendVerifyReq() {
        // The payload is a fixed constant, so this frame is identical on every call.
        generalPkg("00", "0008000008C20000000000");
    }

    /**
     * 参数分类请求
     *
     * @param category 分类
     */
    public static void reqParaCategory(int category) {
        // The payload is four zero bytes followed by the category as one hex byte; category 3
        // gives "0000000003".
        generalPkg("10", "00000000" + Utils.intToHexStr(category));
    }

    /**
     * 参数设定请求
     *
     * @param index 参数序号
     */
    public static void sendReqParaStart(int index) {
        generalPkg("12", "00000000" + Utils.intToHexStr(index));
    }

    /**
     * 参数设定结果请求（直接放入发送队列，不封帧）
     */
    public static void sendGetParaResult() {
        // Queued as the bare string "13", with no head, length, CRC or packet markers.
        SendMsgQueue.getInstance().putMsgToQueue("13");
    }

    /**
     * 修改参数请求
     *
     * @param param 参数
     */
    public static void modifyParam(String param) {
        // param is appended unchanged, so it must already be hex with an even number of digits for
        // the length field to count bytes correctly.
        generalPkg("14", "00000000" + param);
    }

    /**
     * 密码验证请求
     *
     * @param password 密码
     */
    public static void verifyPsw(String password) {
        // The password goes into the frame as given, with the same even-length hex requirement as
        // modifyParam.
        generalPkg("61", "00000000" + password);
    }

    /**
     * 密码修改请求
     *
     * @param password 密码
     */
    public static void modifyPsw(String password) {
        generalPkg("05", "00000000" + password);
    }

    /**
     * 设置默认值请求
     */
    public static void resetDef() {
        generalPkg("15", "00000000");
    }

    /**
     * 获取实时数据量
     */
    public static void getRealDataCount(int index) {
        generalPkg("30", "00000000" + Utils.intToHexStr(index));
    }

    /**
     * 获取实时数据请求
     */
    public static void getRealData() {
        generalPkg("31", "00000000");
    }

    /**
     * 进入bootloader指令
     */
    public static void enterBootloader() {
        generalPkg("20", "00000000");
    }

    /**
     * 开始升级指令
     */
    public static void updateStart() {
        generalPkg("21", "00000000");
    }

    /**
     * 升级完成
     */
    public static void upgradeComplete() {
        generalPkg("23", "00000000");
    }

    /**
     * 升级数据发送
     */
    public static List<String> sendUpgradeData(StringBuilder sb) {
        // Nothing is queued here; the caller receives the numbered groups.
        return splitGroupPkgForUpgrade("22", sb.toString());
    }

    /**
     * 拼接帧数据：帧头 + 指令 + 长度 + 数据 + CRC16
     *
     * @param order 指令
     * @param data  数据
     */
    public static void generalPkg(String order, String data) {
        // The length field is the payload byte count plus 6, written as four hex digits. For
        // resetDef the payload "00000000" is 4 bytes, so its length field is "000a".
        String pkg = JNIMediaManager.SEND_HEAD + order + Utils.intToHexStr4Bit(data.length() / 2 + 6) + data;
        // Turns the whole frame so far, head included, into one int per byte as input for the
        // checksum.
        int[] arr = Utils.string2IntArr(pkg);
        // The CRC16 is computed before it is appended, so it covers every earlier byte but not
        // itself.
        pkg = pkg + Utils.intToHexStr4Bit(CRCUtil.calculateCRC16(arr, arr.length));
        splitPkg(pkg);
    }

    /**
     * 加上 7E/E7 包头包尾后按每40个字符分包发送
     *
     * @param pkg 帧数据
     */
    public static void splitPkg(String pkg) {
        // The count placed after the head is the frame's byte count as one hex byte; the head and
        // end markers are not included in it.
        pkg = BluetoothLeManager.PACKET_HEAD_HEX + Utils.intToHexStr(pkg.length() / 2) + pkg + BluetoothLeManager.PACKET_END_HEX;
        int length = pkg.length();
        // Ceiling division into 40-character chunks: a 90-character packet gives count 3, and the
        // last chunk holds characters 80 to 89.
        int count = (length / 40) + (length % 40 == 0 ? 0 : 1);
        Log.i("TAG_UpgradeActivity", "开始分包，包数count: " + count + " 数据总长度：" + length);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String response;
                // Only the last chunk may be shorter, so it is taken to the end of the string
                // instead of a fixed end index.
                if (i == count - 1) {
                    response = pkg.substring(i * 40);
                } else {
                    response = pkg.substring(i * 40, (i + 1) * 40);
                }
                // Chunks are queued in order, and SendMsgQueue writes them one per tick.
                SendMsgQueue.getInstance().putMsgToQueue(response);
            }
        }
    }

    /**
     * 分包操作：每包前加包总数与当前包索引
     * @param order
     * @param pkg
     */
    public static void splitPkg(String order, String pkg) {
        // 每包最多28个字符
        int length = pkg.length();
        // A 60-character input gives count 3: two 28-character chunks and a last one of 4
        // characters. Empty input gives count 0 and queues nothing.
        int count = (length / 28) + (length % 28 == 0 ? 0 : 1);
        String total = Utils.intToHexStr(count);
        Log.i("TAG_UpgradeActivity", "开始分包，包数count: " + count + " 数据总长度：" + length);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String index = Utils.intToHexStr(i);
                // Each chunk is prefixed with the total and its zero-based index, each as one hex
                // byte, so the third of three chunks starts with "0302".
                String preFix = total + index;
                String response;
                if (i == count - 1) {
                    response = pkg.substring(i * 28);
                } else {
                    response = pkg.substring(i * 28, (i + 1) * 28);
                }
                SendMsgQueue.getInstance().putMsgToQueue(preFix + response);
            }
        }
    }

    /**
     * 升级数据分组：过滤非字母数字字符后，每组最多256个字符，
     * 组前加4位十六进制组序号
     *
     * @param order 指令
     * @param pkg   升级数据
     * @return 分组后的数据列表
     */
    private static List<String> splitGroupPkgForUpgrade(String order, String pkg) {
        // Removes every character that is not an ASCII letter or digit, such as spaces and line
        // breaks, before lengths are measured, so group boundaries count only the remaining
        // characters.
        pkg = Utils.stringFilter(pkg);
        int length = pkg.length();
        int groupLength = 256;
        // 600 filtered characters give 3 groups: two of 256 characters and a last one of 88.
        int count = (length / groupLength) + (length % groupLength == 0 ? 0 : 1);
        Log.i("TAG_UpgradeActivity", "开始分包, 数据总长度：" + length + " count: " + (length / 32 + (length % 32 == 0 ? 0 : 1)));
        List<String> list = new ArrayList<>();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // The sequence number is four hex digits counting from 0000, so the third group
                // begins with "0002".
                String seq = Utils.intToHexStr4Bit(i);
                String response;

                if (i < count - 1)
                    response = seq + pkg.substring(i * groupLength, (i + 1) * groupLength);
                else
                    response = seq + pkg.substring(i * groupLength);

                Log.i("TAG_UpgradeActivity", "开始分组, i: " + i + " content：" + response + " groupLen: " + response.length() + " groupIndex: " + seq);
                list.add(response);
            }
        }
        // Empty input gives count 0 and an empty list.
        return list;
    }
}
