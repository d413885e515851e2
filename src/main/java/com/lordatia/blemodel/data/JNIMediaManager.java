/*
 * Reassembles hex-text fragments received from a BLE device into frames, checks each frame's
 * declared length and trailing CRC16, decodes it by its command code and delivers a ResultBean to
 * every registered listener. serialToUI carries the open frame between calls in mTotalContent,
 * mDataTotalLen and mTemCmd, so fragments must arrive in order with the head fragment first.
 * parseCmd picks a deal* method from the second body byte, and each of those validates, decodes
 * and ends in callback. Failed or incomplete frames reach listeners either as results marked
 * unsuccessful or as empty beans sent through the success overload.
 */
package com.lordatia.blemodel.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.lordatia.blemodel.CRCUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JNIMediaManager {
    private static final String TAG = "JNIMediaManager";
    /**
     * Version text decoded from the last handshake frame that passed its CRC check; it stays empty
     * until one does.
     */
    public static String sDeviceVersion="";
    public static final String VERIFY_CMD = "00"; //硬件返回的验证命令
    public static final String VERIFY_FAIL_CMD = "01"; //硬件返回的验证命令,失败bootloader模式
    public static final String RET_PARAM_CATEGORY_CMD = "10";//硬件返回的参数分类命令
    public static final String RET_PARAM_CATEGORY_END_CMD = "11";//硬件返回的参数分类命令结果
    public static final String RET_PARAM_CMD = "12";//硬件返回的参数请求数据
    public static final String RET_PARAM_END_CMD = "13";//硬件返回的参数请求结果
    public static final String MODIFY_PARAM_SUC_CMD = "14";//硬件返回的更改参数成功
    public static final String REQ_REAL_DATA_COUNT_CMD = "30";//硬件返回的请求实时数据总个数结果
    public static final String START_GET_REAL_DATA_CMD = "31";//硬件返回的开启获取实时数据结果
    public static final String GET_REAL_DATA_CMD = "32";//硬件返回的获取实时数据,非验证

    /**
     * parseCmd forwards these codes to listeners with empty data; UPDATE_ERROR_CMD is not among
     * them, so such a frame produces no callback.
     */
    public static final String BOOTLOADER_CMD = "20";
    public static final String BOOTLOADER_START_CMD = "21";
    public static final String UPDATE_DATA_CMD = "22";
    public static final String UPDATE_COMPLETE_CMD = "23";
    public static final String UPDATE_ERROR_CMD = "24";

    public static final String MODIFY_PASSWORD = "05";
    public static final String VERIFY_PASSWORD = "61";

    public static final String SEND_HEAD = "00";
    public static final String REC_HEAD = "F0";
    private static final String VERIFY_RESULT_HEAD = "f000";

    private IBleResultListener mListener;
    /**
     * Expected body length in hex characters: the frame's length byte times two, since each byte
     * is two hex digits. Every deal* method compares it with the whole body it receives.
     */
    private int mDataTotalLen = 0;
    /**
     * Body of the frame being assembled; null means no frame is open and the next fragment must
     * start with the head marker.
     */
    private StringBuilder mTotalContent = null;
    private int mHasRecCount = 0;
    private int pkgCount = 0;
    private int mCurPkgIndex = 0;


    private List<IBleResultListener> mListenerList = new CopyOnWriteArrayList<>();
    /**
     * Command code of the last body handed to parseCmd.
     */
    private String cmd = "99";
    /**
     * Command code of the open frame, used to report each incomplete fragment; cancelTimeout does
     * not check "99", so a head fragment too short to carry a code reports nothing.
     */
    private String mTemCmd = "99";


    private HandlerThread mHandlerThread = new HandlerThread("AT_Thread", Process.THREAD_PRIORITY_BACKGROUND);
    private Looper mLooper;

    private EventHandler mHandler;
    private StringBuilder mBuilder;

    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgID = msg.what;
            switch (msgID) {

            }
        }
    }


    /**
     * HandlerThread.getLooper waits for the started thread's looper and returns null for a thread
     * that was never started, so start must come first.
     */
    public JNIMediaManager() {
        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
        mHandler = new EventHandler(mLooper);
    }

    private static JNIMediaManager sInstance;

    /**
     * Creates the instance on the first call that sees the field null; later calls return that
     * same object.
     */
    public static JNIMediaManager getInstance() {
        if (sInstance == null) {
            synchronized (JNIMediaManager.class) {
                sInstance = new JNIMediaManager();
            }
        }
        return sInstance;
    }

    /**
     * contains compares with equals, so registering a listener that is already present is ignored.
     */
    public void setIBleResultListener(IBleResultListener listener) {
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    /**
     * Removal also matches by equals; a listener that is not registered is left alone.
     */
    public void unBindBleListener(IBleResultListener listener) {
        if (mListenerList.contains(listener)) {
            mListenerList.remove(listener);
        }
    }


    //这里解析接受到的数据
    public void serialToUI(String msg) {
        Log.i(TAG, "收到ble设备的内容，开始解析，msg: " + msg);
        if (TextUtils.isEmpty(msg)) {
            Log.e(TAG, "ble设备返回的数据错误。");
            return;
        }

        /**
         * 一帧命令。开始解析
         */
        if (msg.startsWith(BluetoothLeManager.PACKET_HEAD_HEX) && mTotalContent == null) {
            // A head fragment under four characters has no length byte, and one under six that
            // also ends with the end marker cannot hold the head, the length byte and the end
            // marker together.
            if (msg.length() < 4 || (msg.endsWith(BluetoothLeManager.PACKET_END_HEX) && msg.length() < 6)) {
                Log.e(TAG, "开始包长度不够，认为数据错误，丢弃。");
                return;
            }
            Log.e(TAG, "开始接收一帧完整的数据。");
            mTotalContent = new StringBuilder();
            // The third and fourth characters give the length in bytes: for example, "0C" gives 12
            // bytes, so 24 hex characters are expected.
            mDataTotalLen = Integer.valueOf(msg.substring(2, 4), 16) * 2;
            // The code treats the head, the length byte and the end marker as two characters each,
            // so the length minus 6 is the body size. With 24 expected, a 30-character fragment
            // that ends in the end marker completes the frame at once.
            if (msg.endsWith(BluetoothLeManager.PACKET_END_HEX) && msg.length() - 6 >= mDataTotalLen) {
                // Strips "7E", the length byte and "E7", so only the body reaches parseCmd. An
                // "E7" before the declared length is reached is payload, and the frame stays open.
                String result = msg.substring(4, msg.length() - 2);
                Log.e(TAG, "一帧数据接收完成1，开始解析。result: " + result);
                mTotalContent.append(result);
                parseCmd(mTotalContent.toString());
                mTotalContent = null;
            } else {
                // This fragment either has no end marker or holds too little body, so everything
                // after the head and the length byte is kept as the start of the body.
                mTotalContent.append(msg.substring(4));
                // The command code is the second byte of the body, after "7E" and the length byte.
                mTemCmd = msg.length() >= 8 ? msg.substring(6, 8) : "99";
                // cancelTimeout reports an incomplete frame only for the command codes it checks;
                // any other value has no effect.
                cancelTimeout(mTemCmd);
            }
        } else {
            // A head fragment that arrives while a frame is already open also lands here and is
            // appended as ordinary payload.
            if (mTotalContent == null) {
                Log.e(TAG, "未收到开始包，认为数据错误，丢弃。");
                return;
            }
            if(msg.endsWith(BluetoothLeManager.PACKET_END_HEX) ) {
                String end = msg.substring(0, msg.length() - 2);
                // An end marker that arrives before the declared length is treated as data. For
                // example, with 24 expected and 16 held, a 6-character fragment gives 16 + 4 = 20,
                // so the frame stays open.
                if(mTotalContent.length() + end.length()<mDataTotalLen){
                    Log.e(TAG, "虽然收到了E7结束符，但数据长度不够。mTotalContent: " + mTotalContent.toString()
                            + " curLen=" + (mTotalContent.length() + end.length()) + " mDataTotalLen=" + mDataTotalLen);
                    Utils.writeContent("serialToUI ===虽然收到了E7结束符，但数据长度不够。mTotalContent: " + mTotalContent.toString()
                            + " curLen=" + (mTotalContent.length() + end.length()) + " mDataTotalLen=" + mDataTotalLen);

                    // The whole fragment joins the body, end marker included, because those two
                    // characters were payload.
                    mTotalContent.append(msg);
                    cancelTimeout(mTemCmd);

                }else{
                    mTotalContent.append(end);
                    Log.e(TAG, "一帧数据接收完成2，开始解析。mTotalContent: " + mTotalContent.toString());
                    Utils.writeContent("serialToUI ===一帧数据接收完成2，开始解析。mTotalContent: " + mTotalContent.toString());


                    // Reached once the held body meets or passes the declared length; an overlong
                    // body still reaches its handler, whose length check then fails it.
                    parseCmd(mTotalContent.toString());
                    mTotalContent = null;
                }

            }else{
                // A fragment without an end marker continues the frame, and the pending command is
                // reported as incomplete once more.
                mTotalContent.append(msg);
                cancelTimeout(mTemCmd);

            }


        }

    }


    /**
     * Receives a body without its head, length byte or end marker and dispatches on its second
     * byte. A body under four characters has no command code and is dropped.
     */
    private void parseCmd(String result) {
        if (result == null || result.length() < 4) {
            Log.e(TAG, "一帧数据长度不够，认为数据错误，丢弃。");
            return;
        }
        // The first body byte is skipped and the second is the command code; for example, a body
        // starting "0012" gives "12", a parameter frame.
        cmd = result.substring(2, 4);
        try {
            if (cmd.equals(VERIFY_CMD)) {
                dealVerifyResult(result);
            } else if (cmd.equals(VERIFY_FAIL_CMD)) {
                dealVerifyResultBoot(result);
            } else if (cmd.equals(RET_PARAM_CATEGORY_CMD)) {
                dealRetParamCategory(result);
            } else if (cmd.equals(RET_PARAM_CMD)) {
                dealRetParam(result);
            } else if (cmd.equals(REQ_REAL_DATA_COUNT_CMD)) {
                dealRealDataCount(result);
            } else if (cmd.equals(GET_REAL_DATA_CMD)) {
                dealRealDataResult(result);
            } else if (cmd.equals(MODIFY_PARAM_SUC_CMD) || cmd.equals(RET_PARAM_END_CMD)
                    || cmd.equals(RET_PARAM_CATEGORY_END_CMD)
                    || cmd.equals(VERIFY_FAIL_CMD)
                    || cmd.equals(BOOTLOADER_CMD) || cmd.equals(BOOTLOADER_START_CMD) || cmd.equals(UPDATE_COMPLETE_CMD) || cmd.equals(UPDATE_DATA_CMD) || cmd.equals(START_GET_REAL_DATA_CMD) || cmd.equals(MODIFY_PASSWORD)) {
                // These acknowledgements carry no payload to decode, so listeners get only the
                // code, an empty string and success.
                callback(cmd, "");
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            // Malformed hex, or a body shorter than a handler's fixed offsets, ends up here. The
            // exception skips the handler's remaining steps, including its final callback.
            Log.e(TAG, "一帧数据格式错误，丢弃。result: " + result, e);
        }
    }


    /**
     * Reports the open command as a failed result. It uses the same empty payload the matching
     * handler uses on failure: an empty string, an empty bean, or null for real-time values.
     */
    private void cancelTimeout(String cmd) {

        //超时返回数据
        if (cmd.equals(VERIFY_CMD) || cmd.equals(VERIFY_FAIL_CMD)) {
            callback(cmd, "", false);
        } else if (cmd.equals(RET_PARAM_CATEGORY_CMD)) {
            ParamCategoryBean paramCategoryBean = new ParamCategoryBean();
            callback(cmd, paramCategoryBean, false);
        } else if (cmd.equals(RET_PARAM_CMD)) {
            callback(cmd, new ParamBean(), false);
        } else if (cmd.equals(REQ_REAL_DATA_COUNT_CMD)) {
            callback(cmd, new RealDataBean(), false);
        } else if (cmd.equals(GET_REAL_DATA_CMD)) {
            callback(cmd, null, false);
        }


    }


    /**
     * 回调通知数据变化
     *
     * @param cmd
     * @param data
     */
    public void callback(String cmd, Object data) {
        // Marks the result as successful. Several deal* methods also use it for length and CRC
        // failures, passing empty beans.
        callback(cmd, data, true);
    }

    /**
     * Every listener gets its own ResultBean, and null entries are skipped. The list is copied on
     * write, so listeners may register or unregister from any thread, even inside onResultChange.
     */
    public void callback(String cmd, Object data, boolean isSuc) {
        // Iteration runs over a snapshot, so listeners added or removed during a dispatch take
        // effect from the next dispatch.
        for (IBleResultListener listener :
                mListenerList) {
            if (listener != null) {
                listener.onResultChange(new ResultBean(cmd, data, isSuc));
            }
        }
    }

    /**
     * 处理验证返回结果
     *
     * @param resultStr
     */
    private void dealVerifyResult(String resultStr) {


        // mDataTotalLen is the declared size of the frame just closed, so a body longer or shorter
        // than declared is rejected before decoding.
        if (mDataTotalLen != resultStr.length()) {
            Log.i(TAG, "数据长度错误.");
            callback(VERIFY_CMD, "", false);
            return;
        }
        Log.i(TAG, "握手帧数据：" + resultStr);
        /**
         * 各种校验
         */

        String result = resultStr.substring(0, resultStr.length() - 4);
        // The last four hex characters are the received CRC16. The CRC is computed over all the
        // body bytes before it and compared ignoring case, so "ab12" matches "AB12".
        String realCrc = resultStr.substring(resultStr.length() - 4);
        int[] serialIntArr = Utils.string2IntArr(result);
        String crc = Utils.intToHexStr4Bit(CRCUtil.calculateCRC16(serialIntArr, serialIntArr.length));
        if (!realCrc.equalsIgnoreCase(crc)) {
            Log.i(TAG, "CRC校验失败。realCrc: " + realCrc + " curCrc: " + crc);
            callback(VERIFY_CMD, "", false);
            return;
        }


        // Bytes 6–7 are read as a hex number and passed on as decimal text, so "04D2" gives "1234".
        String password = Integer.valueOf(resultStr.substring(12, 16), 16) + "";
        // The decoded password goes to BluetoothLeManager with true before listeners hear of the
        // handshake.
        BluetoothLeManager.getInstance().verifyPsw(password,true);

        // The version text is the bytes from byte 15 (character 30, counting from zero) up to the
        // CRC, decoded from hex to a string.
        String version = Utils.hexStr2Str(resultStr.substring(30, resultStr.length() - 4));
        Log.i(TAG, "dealVerifyResult 握手帧数据接收完成。version: " + version);
        sDeviceVersion = version;
        callback(VERIFY_CMD, version);
    }

    /**
     * A length failure is reported only as a failed VERIFY_CMD. A CRC failure is reported as a
     * failed VERIFY_CMD and then as VERIFY_FAIL_CMD with an empty version. A frame that passes
     * hands BluetoothLeManager an empty password with false and reports VERIFY_FAIL_CMD with the
     * version.
     */
    private void dealVerifyResultBoot(String resultStr) {
        if (mDataTotalLen != resultStr.length()) {
            Log.i(TAG, "数据长度错误.");
            callback(VERIFY_CMD, "", false);
            return;
        }
        Log.i(TAG, "握手帧数据：" + resultStr);

        String result = resultStr.substring(0, resultStr.length() - 4);
        String realCrc = resultStr.substring(resultStr.length() - 4);
        int[] serialIntArr = Utils.string2IntArr(result);
        String crc = Utils.intToHexStr4Bit(CRCUtil.calculateCRC16(serialIntArr, serialIntArr.length));

        String version = "";
        if (!realCrc.equalsIgnoreCase(crc)) {
            Log.i(TAG, "CRC校验失败。realCrc: " + realCrc + " curCrc: " + crc);
            callback(VERIFY_CMD, "", false);
        } else {

            BluetoothLeManager.getInstance().verifyPsw("",false);
            version = Utils.hexStr2Str(resultStr.substring(30, resultStr.length() - 4));
            Log.i(TAG, "dealVerifyResult 握手帧数据接收完成。version: " + version);
            sDeviceVersion = version;
        }

        // Sent on both the CRC-pass and CRC-fail paths, so only the version text tells them apart.
        callback(VERIFY_FAIL_CMD, version);
    }

    /**
     * 处理参数分类，一包数据接收完成
     *
     * @param resultStr
     */
    private synchronized void dealRetParamCategory(String resultStr) {
        // Synchronized on this instance, like dealRetParam, so the two never decode at the same
        // time.
        if (mDataTotalLen != resultStr.length()) {
            Log.i(TAG, "数据长度错误.");
            // Failures here go through the success overload with an empty ParamCategoryBean, so
            // isSuc alone does not reveal them.
            callback(RET_PARAM_CATEGORY_CMD, new ParamCategoryBean());
            return;
        }
        // 分类状态码 + 分类名
        String result = resultStr.substring(0, resultStr.length() - 4);
        String realCrc = resultStr.substring(resultStr.length() - 4);
        int[] serialIntArr = Utils.string2IntArr(result);
        String crc = Utils.intToHexStr4Bit(CRCUtil.calculateCRC16(serialIntArr, serialIntArr.length));
        if (!realCrc.equalsIgnoreCase(crc)) {
            Log.i(TAG, "CRC校验失败。realCrc: " + realCrc + " curCrc: " + crc);
            callback(RET_PARAM_CATEGORY_CMD, new ParamCategoryBean());
            return;
        }
        // The payload starts at character 16, after an eight-byte header, and ends before the CRC.
        String response = resultStr.substring(16, (resultStr.length() - 4));
        // The category number is one byte, read as hex like the category byte of a parameter frame.
        int type = Integer.valueOf(response.substring(0, 2), 16);
        // Everything after the category byte is the category name as hex-encoded text.
        String name = Utils.hexStr2Str(response.substring(2));
        ParamCategoryBean paramCategoryBean = new ParamCategoryBean(type, name);
        callback(RET_PARAM_CATEGORY_CMD, paramCategoryBean);
        Log.i(TAG, "一帧数据解析完成，ParamCategoryBean: " + paramCategoryBean);
    }

    /**
     * 获取对应分类中的参数结果,一包数据接收完成
     */
    private synchronized void dealRetParam(String resultStr) {
        if (mDataTotalLen != resultStr.length()) {
            Log.i(TAG, "数据长度错误.");
            callback(RET_PARAM_CMD, new ParamBean());
            return;
        }
        String result = resultStr.substring(0, resultStr.length() - 4);
        String realCrc = resultStr.substring(resultStr.length() - 4);
        int[] serialIntArr = Utils.string2IntArr(result);
        String crc = Utils.intToHexStr4Bit(CRCUtil.calculateCRC16(serialIntArr, serialIntArr.length));
        if (!realCrc.equalsIgnoreCase(crc)) {
            Log.i(TAG, "CRC校验失败。realCrc: " + realCrc + " curCrc: " + crc);
            callback(RET_PARAM_CMD, new ParamBean());
            return;
        }

        // Parameter frames use the same eight-byte header; the payload is then cut into parts by
        // Utils.splitByFF.
        String response = resultStr.substring(16, (resultStr.length() - 4));
        String[] allDatas = Utils.splitByFF(response);
        Log.i(TAG, "dealRetParam 接收一帧完整的参数。param: " + response + " len: " + allDatas.length);
        if (allDatas == null) {
            Log.i(TAG, "dealRetParam 数据为空。");
            return;
        }

        // Four parts give a list of named choices, and five or more also give numeric gear values.
        // Fewer than four produce only a log line and no callback.
        if (allDatas.length >= 4) {
            // 第一个部分为 paramId/dataType/value
            String paramIdAndDataType = allDatas[0];
            // In part 0, byte 0 is the parameter id and byte 1 the data type; all remaining
            // characters form one hex number for the value type.
            String hexParamId = paramIdAndDataType.substring(0, 2);
            int paramId = Integer.valueOf(hexParamId, 16);
            String hexDataTypeId = paramIdAndDataType.substring(2, 4);
            int dataTypeId = Integer.valueOf(hexDataTypeId, 16);
            String hexValueTypeId = paramIdAndDataType.substring(4);
            int valueTypeId = Integer.valueOf(hexValueTypeId, 16);

            // 单位数据
            String unitValueStr = allDatas[1];
            // In part 1, byte 0 is the value data length and byte 1 the factor. With five or more
            // parts, byte 2 is the symbol multiplier, byte 3 the divisor base and the rest the
            // unit text.
            int valueDataLen = Integer.valueOf(unitValueStr.substring(0, 2), 16);
            int factor = Integer.valueOf(unitValueStr.substring(2, 4), 16);
            int symbol = -1;
            int base = -1;
            String unit = "";

            // 名称
            String name = Utils.hexStr2Str(allDatas[2]);
            // 档位信息
            List<String> gearList = new ArrayList<>();
            // symbol and base stay -1 and unit stays empty unless this branch, or the unit check
            // below, sets them.
            if (allDatas.length > 4) {
                symbol = Integer.valueOf(unitValueStr.substring(4, 6), 16);
                base = Integer.valueOf(unitValueStr.substring(6, 8), 16);
                unit = Utils.hexStr2Str(unitValueStr.substring(8));
                String priorityGearStr = allDatas[3];
                List<Integer> indexList = new ArrayList<>();
                List<String> priorityGears = new ArrayList<>();
                // Part 3 holds entries cut by Utils.splitByFE. Each starts with the index byte of
                // the gear it labels, followed by the label as hex text.
                String[] priorityGearArr = Utils.splitByFE(priorityGearStr);
                for (int i = 0; i < priorityGearArr.length; i++) {
                    String gear = Utils.hexStr2Str(priorityGearArr[i].substring(2));
                    int priorityIndex = Integer.valueOf(priorityGearArr[i].substring(0, 2), 16);
                    indexList.add(priorityIndex);
                    priorityGears.add(gear);
                    Log.i(TAG, "优先使用第四部分的档位，gear: " + gear + " priorityIndex: " + priorityIndex);
                }
                String gearValueStr = allDatas[4];
                // Part 4 holds one byte per gear, so half its length is the gear count.
                for (int i = 0; i < gearValueStr.length() / 2; i++) {
                    String hexSingleStr = gearValueStr.substring(i * 2, i * 2 + 2);
                    int value = Integer.valueOf(hexSingleStr, 16);
                    String valueGear = "";
                    // A labelled index takes its label plus the unit; if an index appears twice,
                    // indexOf picks the first label.
                    if (indexList.contains(i)) {
                        int index = indexList.indexOf(i);
                        valueGear = priorityGears.get(index) + unit;
                    } else {
                        // Numeric gear text is value * symbol / base with float division. For
                        // example, "0A" with symbol 1 and base 2 gives 10 * 1 / 2 = 5.0, shown as
                        // "5.0" plus the unit. A base of 0 yields "Infinity" or "NaN" rather than
                        // an exception.
                        valueGear = value * symbol * 1.0f / base + unit;
                    }
                    gearList.add(valueGear);
                    Log.i(TAG, "所有档位，gear: " + valueGear + " i: " + i);
                }
            } else {
                // With exactly four parts, the unit is read only if part 1 carries more than its
                // first four bytes.
                if (unitValueStr.length() > 8) {
                    unit = Utils.hexStr2Str(unitValueStr.substring(8));
                }
                // Here each entry's leading index byte is skipped, and the labels become the gear
                // list in order.
                String priorityGearStr = allDatas[3];
                String[] priorityGearArr = Utils.splitByFE(priorityGearStr);
                for (int i = 0; i < priorityGearArr.length; i++) {
                    String gear = Utils.hexStr2Str(priorityGearArr[i].substring(2));
                    gearList.add(gear);
                    Log.i(TAG, "所有档位，gear: " + gear);
                }
            }

            ParamBean paramBean = new ParamBean(paramId, dataTypeId, valueTypeId, valueDataLen,
                    factor, symbol, base, unit, name, gearList, dataTypeId);
            callback(RET_PARAM_CMD, paramBean);
            Log.i(TAG, "一帧数据解析完成，paramBean: " + paramBean);
        } else {
            Log.i(TAG, "dealRetParam 数据错误。");
        }
    }


    /**
     * 查询实时数据，获取到了具体的总数据，或总实时数据项
     *
     * @param realDataStr
     */
    private void dealRealDataCount(String realDataStr) {
        if (mDataTotalLen != realDataStr.length()) {
            Log.i(TAG, "数据长度错误.");
            callback(REQ_REAL_DATA_COUNT_CMD, new RealDataBean());
            return;
        }
        Log.i(TAG, "实时数据项result：" + realDataStr);
        /**
         * 各种校验
         */

        String result = realDataStr.substring(0, realDataStr.length() - 4);
        String realCrc = realDataStr.substring(realDataStr.length() - 4);
        int[] serialIntArr = Utils.string2IntArr(result);
        String crc = Utils.intToHexStr4Bit(CRCUtil.calculateCRC16(serialIntArr, serialIntArr.length));
        if (!realCrc.equalsIgnoreCase(crc)) {
            Log.i(TAG, "CRC校验失败。realCrc: " + realCrc + " curCrc: " + crc);
            callback(REQ_REAL_DATA_COUNT_CMD, new RealDataBean());
            return;
        }
        // The payload after the eight-byte header is cut by Utils.splitByFF. Part 0 is an index
        // byte plus the item name and part 1 the value text; extra parts are ignored, and fewer
        // than two produce no callback.
        String realData = realDataStr.substring(16, realDataStr.length() - 4);
        String[] allDatas = Utils.splitByFF(realData);
        if (allDatas != null && allDatas.length >= 2) {
            String response = allDatas[0];
            String value = allDatas[1];
            int countIndex = Integer.valueOf(response.substring(0, 2), 16);
            String name = Utils.hexStr2Str(response.substring(2));
            String valueStr = Utils.hexStr2Str(value);
            Log.i(TAG, "str: " + response + " countIndex: " + countIndex);
            // The value arrives only as text, so 0.0f is passed as the third argument.
            callback(REQ_REAL_DATA_COUNT_CMD, new RealDataBean(countIndex, valueStr, 0.0f, name));
        } else {
            Log.w(TAG, "接收数据错误。");
        }

    }


    /**
     * 对应收到实时数据
     *
     * @param realDataStr
     */
    private void dealRealDataResult(String realDataStr) {
        if (mDataTotalLen != realDataStr.length()) {
            Log.i(TAG, "数据长度错误.");
            callback(GET_REAL_DATA_CMD, null);
            return;
        }
        /**
         * 各种校验
         */

        String result = realDataStr.substring(0, realDataStr.length() - 4);
        String realCrc = realDataStr.substring(realDataStr.length() - 4);
        int[] serialIntArr = Utils.string2IntArr(result);
        String crc = Utils.intToHexStr4Bit(CRCUtil.calculateCRC16(serialIntArr, serialIntArr.length));
        if (!realCrc.equalsIgnoreCase(crc)) {
            Log.i(TAG, "CRC校验失败。realCrc: " + realCrc + " curCrc: " + crc);
            callback(GET_REAL_DATA_CMD, null);
            return;
        }

        // Real-time values start at character 8, after a four-byte header, unlike the eight-byte
        // header of the other frames.
        String response = realDataStr.substring(8, realDataStr.length() - 4);
        // Each value is four hex characters, so trailing characters short of a full four are
        // ignored.
        int count = response.length() / 4;
        List<Float> valueList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String valueStr = response.substring(i * 4, i * 4 + 4);
            int value = Utils.parseHex4(valueStr);
            // Values are scaled down by ten: if parseHex4 yields 250 for "00FA", the list holds
            // 25.0.
            valueList.add((float) value / 10);
        }
        callback(GET_REAL_DATA_CMD, valueList);

    }

    /**
     * Called synchronously from serialToUI's thread for every decoded or failed result.
     */
    public interface IBleResultListener {
        /**
         * Each call carries a new ResultBean, so a listener may keep it without it being shared
         * with other listeners.
         */
        void onResultChange(ResultBean resultBean);
    }
}
