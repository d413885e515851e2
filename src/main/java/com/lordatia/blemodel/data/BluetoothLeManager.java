/*
 * Singleton that scans for named BLE devices, keeps one GATT connection, and passes data between
 * that device and registered listeners. Results from mCallback fill a device-to-RSSI map and a
 * device list, and listeners receive the whole list on every result. connectBleDevice opens a GATT
 * link. gattCallback then discovers services, picks the notify and write characteristics of the
 * ffe0 service and enables notifications. Only finding the write characteristic marks the link
 * connected. writeData sends hex strings as bytes, and incoming notifications are turned into hex
 * strings and passed through recMsg to JNIMediaManager. deInit stops scanning, disconnects and
 * drops the instance, so getInstance builds a new one.
 */
package com.lordatia.blemodel.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lordatia.blemodel.BaseApplication;
import com.lordatia.blemodel.sp.SPSettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothLeManager {

    /**
     * Characteristic the device notifies on; onServicesDiscovered stores it as
     * mNotifyCharacteristic and subscribes to it.
     */
    private static final String charaKeyUUID = "0000ffe4-0000-1000-8000-00805f9b34fb";//key值
    public static final String PACKET_HEAD_HEX = "7E";
    public static final String PACKET_END_HEX = "E7";

    /**
     * Characteristic that writeData writes to; finding it during discovery is what marks the
     * connection complete.
     */
    private static final String charaEncryUUID =  "0000ffe1-0000-1000-8000-00805f9b34fb";//加密通道
    /**
     * Matched only for logging during discovery; nothing is stored for it.
     */
    private static final String charaStatusUUID = "00001800-0000-1000-8000-00805f9b34fb";//状态通道
    /**
     * Service whose characteristics are searched after discovery; writeData also looks it up again
     * by this UUID before each write.
     */
    private static final String serviceUUID = "0000ffe0-0000-1000-8000-00805f9b34fb";//通信服务
    private static BluetoothLeManager sInstance;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattService mWriteGattService;
    private ScanCallback mCallback;
    /**
     * Copy-on-write lets the GATT and scan callbacks iterate while listeners are added or removed,
     * without a ConcurrentModificationException.
     */
    private List<BleListener> mBleListenerList = new CopyOnWriteArrayList<>();
    /**
     * Set only when the write characteristic is found, and cleared by disConnectDevice.
     */
    private boolean mIsConnected = false;
    public static boolean mIsScanning = false;
    private boolean mIsSetNotification = false;
    /**
     * Last RSSI seen per device; put replaces it on each sighting, and startScan trims it to the
     * connected device.
     */
    private Map<BluetoothDevice, Integer> mBleDeviceMap = new HashMap<>();
    /**
     * Devices in order of first sighting, one entry each; nothing in this class removes entries.
     */
    private List<BluetoothDevice> mBleDeviceList = new ArrayList<>();
    private static final String TAG = "BluetoothLeManager";
    private static final String TEST_REQ_CODE = "12345678";
    public static String TEST_RESULT_CODE = "Login ok!";
    private String mMacAddress = "";
    /**
     * Set only after a characteristic write succeeds, not when the link comes up; startScan uses
     * it to keep that device's RSSI entry.
     */
    private BluetoothDevice mConnectDevice = null;
    public static BluetoothDevice mCurConnectDevice = null;
    /**
     * Changes only when an MTU exchange reports GATT_SUCCESS, and stays 0 until then.
     */
    private int mSupportedMTU = 0;
    private BluetoothLeScanner mBluetoothLeScanner ;
    /**
     * Code the device reported when it failed local verification; only verifyPsw sets it.
     */
    public static String sDevicePsw = "";
    public static boolean sPswVerifySuccess = false;

    /**
     * Handles every GATT event for the current connection: connect, discover services, pick
     * characteristics and subscribe, in that order.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {// 状态改变，断开、链接、链接中，未连接
            Log.i(TAG, "onConnectionStateChange,status: "+status+" newState: "+newState);
            // Keeps the field on the gatt that delivered the event, so later calls act on the live
            // connection.
            mBluetoothGatt = gatt;
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED://连接到设备。表示成功
                    Log.i(TAG, "onConnectionStateChange STATE_CONNECTED.");
                    // Characteristics can only be found after discovery finishes; the result
                    // arrives in onServicesDiscovered.
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    Log.i(TAG, "STATE_CONNECTING");
                    for(BleListener listener : mBleListenerList){
                        if(listener != null){
                            listener.onConnecting(gatt.getDevice());
                        }
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    Log.i(TAG, "STATE_DISCONNECTING");
                    for(BleListener listener : mBleListenerList){
                        if(listener != null){
                            listener.onDisConnecting(gatt.getDevice());
                        }
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED://断开与设备的连接。 未成功
                    /**
                     *  连接没能成功，
                     *  断开连接
                     */
                    Log.i(TAG, "onConnectionStateChange STATE_DISCONNECTED.");
                    for(BleListener listener : mBleListenerList){
                        if(listener != null){
                            listener.onDisConnected(gatt.getDevice());
                        }
                    }
                    // disConnectDevice sees mBluetoothGatt still set, so it notifies listeners
                    // with onDisConnected again. It then disconnects, closes and nulls the gatt,
                    // so the next connectBleDevice opens a fresh connection.
                    disConnectDevice();
                    break;
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) { // 找到设备之后的回调。
            super.onServicesDiscovered(gatt, status);
            Log.i(TAG, "onServicesDiscovered --- 建立链接,寻找对应服务。status :"+status);
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> list = gatt.getServices();
                if(list != null && list.size()>0) {
                    for (BluetoothGattService gattService : list) {
                        Log.i(TAG, "UUID---- "+ gattService.getUuid().toString());
                        // The service UUID string is compared ignoring case.
                        if(serviceUUID.equalsIgnoreCase(gattService.getUuid().toString())){
                            Log.i(TAG, "发现对应服务啦。");
                            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                            for(int i=0; i < characteristics.size(); i++ ) {//遍历属性
                                BluetoothGattCharacteristic chara = characteristics.get(i);
                                if (chara.getUuid().toString().equalsIgnoreCase(charaStatusUUID)) {
                                    Log.i(TAG, "找到对应特征：STATUS");
                                } else if (chara.getUuid().toString().equalsIgnoreCase(charaKeyUUID)) {
                                    Log.i(TAG, "找到对应特征：KEY --- chara : " + chara);
                                    // Subscribes as soon as the key characteristic appears in the
                                    // loop.
                                    mNotifyCharacteristic = chara;
                                    setNotification(mNotifyCharacteristic);
                                } else if (chara.getUuid().toString().equalsIgnoreCase(charaEncryUUID)) {
                                    Log.i(TAG, "找到对应特征：ENCRY --- chara: " + chara);
                                    mWriteCharacteristic = chara;

                                    // The write characteristic is what writeData needs, so the
                                    // link counts as usable only from here.
                                    mIsConnected = true;//确认连接, 才算连接完成。!!!

                                    for(BleListener listener : mBleListenerList){
                                        Log.i("BaseActivity", "dispatcher listener: "+listener);

                                        if(listener != null) {
                                            listener.onConnected(gatt.getDevice());
                                        }
                                    }
                                    mCurConnectDevice = gatt.getDevice();
                                    // If the key characteristic came earlier in the list,
                                    // notifications are enabled a second time here. If it comes
                                    // later, the key branch subscribes when it is reached.
                                    if(mNotifyCharacteristic != null){
                                        setNotification(mNotifyCharacteristic);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Log.i(TAG, "未找到有效服务。");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {// 过程读回调
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicRead --- status = "+status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {// 写回调
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.i(TAG, "写操作回调，onCharacteristicWrite ，status : "+status);
            if(status == BluetoothGatt.GATT_SUCCESS){
                Log.i(TAG,"onCharacteristicWrite  写入成功");
                Log.e(TAG, "connectedDevice: "+gatt.getDevice().getAddress()+" characteristic: "+characteristic);
                // mConnectDevice is recorded only on a successful write, so a connection with no
                // writes leaves it null.
                mConnectDevice = gatt.getDevice();
            }else {
                Log.i(TAG,"onCharacteristicWrite 写失败啦");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {// 功能回调
            Log.i(TAG,"onCharacteristicChanged () : Receiver notification");
            super.onCharacteristicChanged(gatt, characteristic);
            // The notified bytes become a hex string, and an empty result never reaches recMsg.
            String recMsg = Utils.bytesToHexString(characteristic.getValue());
            Log.i(TAG,"收到ble设备通知结果，value: " + recMsg);
            if(!TextUtils.isEmpty(recMsg)){
                recMsg(recMsg);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {// 过程读回调
            super.onDescriptorRead(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorRead --- status = "+status);

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {// 过程写回调
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorWrite --- status = "+status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if(status == BluetoothGatt.GATT_SUCCESS){
                // A failed MTU change keeps the previous value.
                mSupportedMTU = mtu;
            }
            Log.i(TAG, "onMtuChanged mSupportedMTU: "+mSupportedMTU+" status: "+status);
        }
    };

    /**
     * Legacy scan callback with the same name filter and bookkeeping as mCallback. LeScanStarter
     * hands it to BluetoothAdapter.startLeScan; startScan does not use it.
     */
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Devices with no name never enter the map or the list and are not reported to
            // listeners.
            if (device.getName() == null) {//为名称为空的过滤掉
                Log.i(TAG, "onLeScan device name is null.");
                return;
            }
            Log.i(TAG, "onLeScan result device: "+device.getName()+" rssi: "+rssi);
            // Each sighting refreshes the RSSI, while the contains check keeps one list entry per
            // device.
            mBleDeviceMap.put(device, rssi);
            if (!mBleDeviceList.contains(device)) {
                mBleDeviceList.add(device);
            }

            for (BleListener listener : mBleListenerList) {
                if (listener != null) {
                    listener.onLeScanDevices(mBleDeviceList);
                }
            }
        }
    };

    /**
     * Field initializers run before the constructor body, so the context is available when the
     * constructor asks it for the Bluetooth service.
     */
    private Context mContext = BaseApplication.getContext();
    BluetoothAdapter mBluetoothAdapter;

    private BluetoothLeManager() {
        // If there is no BluetoothManager, the adapter stays null; isBleEnable then returns false
        // and startScan returns early.
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        // Scan callback passed to BluetoothLeScanner by startScan and stopScan; it must be the
        // same object for stopScan to stop that scan.
        mCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                if (device.getName() == null) {//为名称为空的过滤掉
                    Log.i(TAG, "onLeScan device name is null.");
                    return;
                }
                Log.i(TAG, "onLeScan result device: " + device.getName() + " rssi: " + result.getRssi());
                mBleDeviceMap.put(device, result.getRssi());
                if (!mBleDeviceList.contains(device)) {
                    mBleDeviceList.add(device);
                }
                for (BleListener listener : mBleListenerList) {
                    if (listener != null) {
                        listener.onLeScanDevices(mBleDeviceList);
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.i(TAG, "ScanCallback onScanFailed---" + errorCode);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                Log.i(TAG, "ScanCallback onBatchScanResults---");
            }
        };
    }

    /**
     * Created on first call; after deInit sets it to null, the next call builds a new manager and
     * looks up the adapter again.
     */
    public static BluetoothLeManager getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothLeManager();
        }
        return sInstance;
    }

    /**
     * Scanning is stopped before the connection is torn down, and the password flag is reset
     * afterwards.
     */
    private void release() {
        stopScan();
        disConnectDevice();
        sPswVerifySuccess = false;

    }

    public static void deInit() {
        if (sInstance != null) {
            sInstance.release();
        }
        sInstance = null;
    }

    public void setBleListener(BleListener listener) {
        // The contains check keeps a listener from being registered twice, so it gets each event
        // once.
        if (!mBleListenerList.contains(listener)) {
            Log.i(TAG,"setBleListener listener: "+listener);
            mBleListenerList.add(listener);
        }
    }

    public void unBindBleListener(BleListener listener) {
        if (mBleListenerList.contains(listener)) {
            Log.i(TAG,"unBindBleListener listener: "+listener);
            mBleListenerList.remove(listener);
        }
    }

    public void startScan() {
        // The Throwable only makes the log include the caller's stack trace.
        Log.i(TAG,"startScan -------- start", new Throwable());
        if (!isBleEnable()) {
            Log.i(TAG, "蓝牙未打开。");
            return;
        }
        Log.i(TAG, "开始扫描蓝牙设备。");
        mIsScanning = true;
        // Drops every device but the one last written to, which keeps its RSSI. If that device has
        // no entry, a null RSSI is stored for it.
        if(mConnectDevice != null){//已经连接上设备。移除之前的退出。
            Integer rssi = mBleDeviceMap.get(mConnectDevice);
            mBleDeviceMap.clear();
            mBleDeviceMap.put(mConnectDevice, rssi);
        }
        // The scanner is fetched once and reused, so stopScan can stop the scan it started.
        if(mBluetoothLeScanner == null) mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        ScanSettings.Builder scanSetBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        // setMatchMode needs API 23, so older devices scan with the default match mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSetBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }
        ScanSettings scanSettings = scanSetBuilder.build();

        // A null filter list reports all advertisements, leaving mCallback's name check as the
        // only filter.
        mBluetoothLeScanner.startScan(null, scanSettings, mCallback);

        for(BleListener listener : mBleListenerList){
            if(listener != null){
                listener.onLeScanStart();
            }
        }
        Log.i(TAG, "开始扫描成功。。。。。。。。");
    }

    public void stopScan() {
        Log.i(TAG, "停止扫描蓝牙设备。");
        if(mBluetoothAdapter != null) {
            Log.e(TAG,
                "STOP  bluetoothAdapter state = " + mBluetoothAdapter.getState() + ", mCallback = " + mCallback
                    + ", mBluetoothScanner = " + mBluetoothLeScanner);

            // The scanner is only stopped while the adapter is on. With a non-null adapter,
            // listeners still get onLeScanStop. mIsScanning is cleared in every case.
            if (mBluetoothLeScanner != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                mBluetoothLeScanner.stopScan(mCallback);
            }
            for (BleListener listener : mBleListenerList) {
                if (listener != null) {
                    listener.onLeScanStop();
                }
            }
        }
        mIsScanning = false;
    }

    public boolean isBleEnable() {
        if (mBluetoothAdapter == null) {
            return false;
        }
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Flips the adapter from its current state: enabled becomes disabled and disabled becomes
     * enabled. An exception from either call is caught and ignored.
     */
    public void changeBleEnable(boolean isEnable) {
        if (mBluetoothAdapter == null) {
            return;
        }
        try {
            if (mBluetoothAdapter.isEnabled()) {
                Log.i(TAG, "蓝牙已打开，准备关闭蓝牙。");
                mBluetoothAdapter.disable();
            } else {
                Log.i(TAG, "蓝牙已关闭，准备打开蓝牙。");
                mBluetoothAdapter.enable();
            }
        }catch (Exception e){

        }
    }

    public void connectBleDevice(BluetoothDevice device) {
        Log.i(TAG, "准备连接ble设备啦。");
        if(device != null){
            mMacAddress = device.getAddress();
            // A different device closes the current gatt first, so the next check opens a new one.
            // The same device reuses the gatt with connect and a new discovery.
            if(mBluetoothGatt != null && !device.equals(mBluetoothGatt.getDevice())) {
                disConnectDevice();
            }
            if(mBluetoothGatt == null) {
                // The TRANSPORT_LE overload exists from API 23; it makes the connection use LE
                // rather than classic transport.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mBluetoothGatt = device.connectGatt(mContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    mBluetoothGatt = device.connectGatt(mContext, false, gattCallback);
                }
            }else {
                mBluetoothGatt.connect();
                mBluetoothGatt.discoverServices();
            }
            Log.i(TAG, "正式连接设备。");
        }
        // Verification state is reset even when device is null.
        sPswVerifySuccess = false;
        JNIMediaManager.sDeviceVersion = "";
        BaseApplication.sModifyPswDone = false;
    }

    public void disConnectDevice(){
        if(mBluetoothGatt != null) {
            Log.i(TAG,"准备断开连接改设备。");
            for(BleListener listener :mBleListenerList){
                if(listener != null){
                    listener.onDisConnected(mBluetoothGatt.getDevice());
                }
            }
            mCurConnectDevice = null;
            mIsConnected = false;
            mConnectDevice = null;
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mNotifyCharacteristic = null;
        sPswVerifySuccess = false;
        JNIMediaManager.sDeviceVersion = "";
        BaseApplication.sModifyPswDone = false;
    }

    public void writeData(String content) {

        if(mBluetoothGatt == null) return;

        // The priority request runs before the checks below, so it is made even when nothing gets
        // written.
        mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

        if(mWriteCharacteristic == null){
            Log.i(TAG, "无可用特征值，不允许写数据。");
            return;
        }
        if(TextUtils.isEmpty(content)){
            Log.i(TAG, "写入的数据为空。");
            return;
        }
        Log.i(TAG, "准备写数据，content: "+content);
        // The service is looked up again on each write rather than kept from discovery; if it is
        // gone, the write is skipped.
        final BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(serviceUUID));
        if(service == null) {
            return;
        }
            final BluetoothGattCharacteristic chara = service.getCharacteristic(mWriteCharacteristic.getUuid());
        // content is hex with two characters per byte, so "7E01E7" gives dataLen 3. The value is
        // only logged.
        int dataLen = content.length()/2;

            Log.w(TAG, "writeData: data="+content+" dataLen: "+dataLen);
            // No-response write type, so the device sends no acknowledgement for the write.
            chara.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            chara.setValue(Utils.getHexBytes(content));
            mBluetoothGatt.writeCharacteristic(chara);
    }

    public void recMsg(String msg){

        Log.i(TAG, "收到内容hexStr: "+msg);


        JNIMediaManager.getInstance().serialToUI(msg);
    }

    /**
     * Checks a device code against the stored password and notifies listeners of the result. With
     * needSure false it passes without checking. Otherwise the code is left-padded to four digits,
     * e.g. "12" gives "0012", while longer codes stay as they are. "0000" passes and is saved.
     * With no stored password, or a different one, it fails and the code is kept in sDevicePsw. A
     * match passes. Listeners get onVerifyChange in every case.
     */
    public void verifyPsw(String psw, boolean needSure){
        if(needSure) {

            int len = psw.length();
            // 左侧补零到4位
            for(int i=0; i < (4-len); i++){
                psw = "0" + psw;
            }
            String localPsw = SPSettingsUtils.loadPsw();

            Log.i(TAG,"passwork verify.");
            if(psw.equals("0000")) {
                SPSettingsUtils.savePsw(psw);
                sPswVerifySuccess = true;
            }else if(TextUtils.isEmpty(localPsw)){
                sPswVerifySuccess = false;
                sDevicePsw = psw;
            }else if(psw.equals(localPsw)){
                sPswVerifySuccess = true;
            }else {
                sPswVerifySuccess = false;
                sDevicePsw = psw;
            }
        }else {
            sPswVerifySuccess = true;
        }
        for(BleListener listener : mBleListenerList ){
            if(listener != null){
                listener.onVerifyChange();
            }
        }
    }

    private void setNotification(BluetoothGattCharacteristic characteristic){
        Log.e(TAG, "订阅通知，setNotification--- characteristic: "+characteristic);
        if (characteristic != null) {
            // Enables local delivery first. Only if that succeeds is ENABLE_NOTIFICATION_VALUE
            // written to every descriptor of the characteristic, one writeDescriptor per
            // descriptor.
            boolean isSetNotification = mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            List<BluetoothGattDescriptor> list = characteristic.getDescriptors();

            if(isSetNotification){//设置 notification success
                for(BluetoothGattDescriptor bluetoothGattDescriptor : list){
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
                }
            }
        }
    }

    /**
     * Returns the live map, so callers see later scan updates and the trimming done by startScan.
     */
    public Map<BluetoothDevice, Integer> getDeviceList() {
        return mBleDeviceMap;
    }

    public boolean isConnected(){
        return mIsConnected;
    }

    public boolean isScanning(){
        return mIsScanning;
    }

    /**
     * Events the manager sends to registered listeners, called from scan and GATT callbacks as
     * well as direct calls.
     */
    public interface BleListener{
        void onLeScanStart();
        void onLeScanStop();
        void onLeScanDevices(List<BluetoothDevice> lists);
        void onConnecting(BluetoothDevice connectDevice);//连接中
        void onConnected(BluetoothDevice connectDevice);//连接上【进行数据(命令）传输】
        void onDisConnecting(BluetoothDevice device);
        void onDisConnected(BluetoothDevice device);
        void onVerifyChange();
        void onModel(int model);
        void onStrength(int strength);
    }
}
