/*
 * Runs a screen that lists nearby Bluetooth LE devices reported by BluetoothLeManager and lets the
 * user switch Bluetooth on or off, start or stop a scan, filter devices by name, and connect or
 * disconnect by tapping a row. Manager callbacks and system broadcasts mostly post messages to
 * mHandler, and handleMessage then changes the lists and views. Devices flow from the manager's
 * map into mAvailableDeviceList, are narrowed by the keyword into mShowAvailableDeviceList, and
 * the adapter binds that list. mConnectedDevInfoMap marks the connected device, which decides each
 * row's label and its tap action. The filter keyword is kept in SharedPreferences and restored
 * when the screen is created.
 */
package com.lordatia.blemodel.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lordatia.blemodel.data.BluetoothLeManager;
import com.lordatia.blemodel.data.Utils;
import com.lordatia.blemodel.views.CustomWaitProgressDialog;
import com.lordatia.blemodel.views.ToastUtils;
import com.lordatia.blemodel_jp2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as the manager's BleListener in initData and unbound in onDestroy. The scan-start,
 * scan-stop, device-list and disconnect callbacks post work to mHandler rather than touching views
 * directly.
 */
public class BleActivity extends Activity implements View.OnClickListener, BluetoothLeManager.BleListener {
    private static final String TAG = "TAG_BleActivity";

    /**
     * 更新蓝牙开关状态
     */
    private static final int HANDLER_UPDATE_BLE_SWITCH = 1;

    /**
     * 更新扫描按钮状态
     */
    private static final int HANDLER_UPDATE_SCAN_STATE = 2;
    /**
     * 扫描5S中后自动停止扫描
     */
    private static final int HANDLER_SCAN_BLE_TIMEOUT = 3;

    /**
     * 更新设备列表
     */
    private static final int HANDLER_UPDATE_DEVICE_LIST = 4;

    /**
     * 更新UI
     */
    private static final int HANDLER_UPDATE_UI = 5;

    /**
     * 校验超时
     */
    private static final int HANDLER_VERIFY_TIME_OUT = 6;

    /**
     * 校验成功
     */
    private static final int HANDLER_VERIFY_SUCCESS = 7;

    /**
     * 搜索筛选
     */
    protected static final int HANDLER_SEARCH = 8;

    private boolean isOncreate = false;

    private LinearLayout mBleBtn;

    private TextView mTvSearchStatus;
    private ImageView mIvSearchStatus;
    private LinearLayout mLlSearchBleBtn;
    protected CustomWaitProgressDialog mProgressDialog;

    /**
     * 可用设备
     */
    private RecyclerView mRvAvailable;
    private ProgressBar mPbSearchBle;
    private EditText mEtFilter;
    private BleDeviceAdapter mAvailableAdapter;

    /**
     * 可用的Device
     */
    private Map<BluetoothDevice, Integer> mAvailableDeviceMap = new HashMap<>();
    /**
     * Devices seen since the last rescan or clearData, in the order they were first seen.
     * updateDeviceData only appends to it, so a device stays listed even after it leaves the
     * manager's map.
     */
    private List<BluetoothDevice> mAvailableDeviceList = new ArrayList<>();
    /**
     * Subset of mAvailableDeviceList that matches mKeyword. The adapter indexes into it, so
     * searchFilter must rebuild it before notifyDataSetChanged is called.
     */
    private List<BluetoothDevice> mShowAvailableDeviceList = new ArrayList<>();
    /**
     * onDeviceConnectSuccess clears this map before each put, so it holds at most one device. Only
     * key presence matters: it chooses the row label and whether a tap connects or disconnects.
     */
    private Map<BluetoothDevice, Boolean> mConnectedDevInfoMap = new HashMap<>();// 用于存储在线的设备

    private BleStateReceiver mStateReceiver;
    private BleDeviceAdapter mHistoryAdapter;
    /**
     * The same preferences file, SP_NAME, holds both the device history JSON and the filter
     * keyword.
     */
    private static final String KEY_HISTORY_DEVICES = "history_devices";
    private static final String KEY_FILTER_KEYWORD = "filter_keyword";
    private static final String SP_NAME = "SP_HISTORY_DEVICES";
    /**
     * Filter text. It is loaded from preferences in initView and afterwards changes only in the
     * HANDLER_SEARCH case, after the typing pause.
     */
    private String mKeyword;

    /**
     * Built with the no-argument constructor while the activity is created, so handleMessage runs
     * on the main thread. The short delays (10 or 20 ms) on posted messages move the work off the
     * callback's call stack and onto this thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_BLE_SWITCH:
                    dismissProgressDialog();
                    updateBleBtn();
                    break;
                case HANDLER_UPDATE_SCAN_STATE:
                    updateSearchBtn();
                    break;
                // Fires 5000 ms after the most recent scan start, because every start path removes
                // any pending timeout before it posts a new one.
                case HANDLER_SCAN_BLE_TIMEOUT:
                    // 超出5s后，关闭扫描
                    ToastUtils.getInstance(BleActivity.this).showToast(getString(R.string.str_search_complete));
                    BluetoothLeManager.getInstance().stopScan();
                    break;
                case HANDLER_UPDATE_DEVICE_LIST:
                    updateDeviceData();
                    break;
                case HANDLER_UPDATE_UI:
                    updateUi();
                    break;
                case HANDLER_VERIFY_TIME_OUT:
                    ToastUtils.getInstance(BleActivity.this).showToast("verfiy fail");
                    dismissProgressDialog();
                    break;
                case HANDLER_VERIFY_SUCCESS:
                    // Drops the pending timeout so a success is not followed later by a "verfiy
                    // fail" toast.
                    removeMessages(HANDLER_VERIFY_TIME_OUT);
                    ToastUtils.getInstance(BleActivity.this).showToast("verfiy success");
                    dismissProgressDialog();
                    break;
                // Runs 500 ms after the last edit to the filter field (see MyTextWatcher). It
                // saves the text and then filters the list again.
                case HANDLER_SEARCH:
                    mKeyword = mEtFilter.getText().toString();
                    saveKeyword();
                    updateUi();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        super.onCreate(savedInstanceState);
        // These three window calls let the layout extend behind the status bar while the window
        // paints the bar's background itself.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setContentView(R.layout.activity_ble);

        isOncreate = true;

        // initView must run first: initData calls updateBleBtn, which uses mBleBtn and the
        // search-status views that initView looks up.
        initView();
        initData();

        Log.i(TAG, "onCreate " + "  mCurConnectDevice: " + BluetoothLeManager.mCurConnectDevice);
        Utils.writeContent("onCreate " + "  mCurConnectDevice: " + BluetoothLeManager.mCurConnectDevice);
        // When the manager already holds a connected device, it is recorded as connected here, so
        // its row shows the disconnect label once the list is filled.
        if (BluetoothLeManager.mCurConnectDevice != null) {
            onDeviceConnectSuccess(BluetoothLeManager.mCurConnectDevice);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initView() {
        mBleBtn = findViewById(R.id.llBleBtn);
        mBleBtn.setOnClickListener(this);

        mRvAvailable = findViewById(R.id.rvAvaliable);

        mPbSearchBle = findViewById(R.id.pbSearchBle);//搜索进度条

        mLlSearchBleBtn = findViewById(R.id.llSearchBleBtn);
        mEtFilter = findViewById(R.id.etFilter);
        mLlSearchBleBtn.setOnClickListener(this);

        mIvSearchStatus = findViewById(R.id.ivSearchStatus);
        mTvSearchStatus = findViewById(R.id.tvSearchStatus);

        mAvailableAdapter = new BleDeviceAdapter();
        findViewById(R.id.ivHomeHouse).setOnClickListener(this);//退出

        //RecycleView
        LinearLayoutManager availableLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvAvailable.setLayoutManager(availableLayoutManager);
        mRvAvailable.setAdapter(mAvailableAdapter);

        // The watcher is attached before the saved keyword is restored. setText therefore notifies
        // it, and one HANDLER_SEARCH runs 500 ms later and re-saves the same text.
        mEtFilter.addTextChangedListener(new MyTextWatcher());
        mKeyword = getKeyword();
        // getKeyword defaults to "", so an empty saved keyword simply restores an empty field with
        // the cursor at 0.
        if (mKeyword != null) {
            mEtFilter.setText(mKeyword);
            mEtFilter.setSelection(mKeyword.length());
        }

        // Applies the restored keyword right away. The device lists are still empty at this point,
        // so the list starts blank.
        updateUi();
    }

    private void initData() {
        // The listener is set before updateBleBtn may call startScan, so the scan callbacks reach
        // this activity.
        BluetoothLeManager.getInstance().setBleListener(this);

        updateBleBtn();
        registerReceiver();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackpressed");
        Utils.writeContent("onBackpressed " + "isScanning: " + BluetoothLeManager.getInstance().isScanning());
        // While a scan is running, Back only stops it; the next Back finishes the screen.
        if (BluetoothLeManager.getInstance().isScanning()) {
            BluetoothLeManager.getInstance().stopScan();
        } else {
            finish();
        }
    }

    /**
     * 更新设备蓝牙开关的状态
     */
    private void updateBleBtn() {
        // The activated state mirrors whether Bluetooth is enabled. When it is off, the scan is
        // stopped, any link is dropped and all lists are emptied; when it is on, a scan starts at
        // once.
        mBleBtn.setActivated(BluetoothLeManager.getInstance().isBleEnable());
        if (mBleBtn.isActivated()) {
            // 开启搜索
            BluetoothLeManager.getInstance().startScan();
        } else {
            BluetoothLeManager.getInstance().stopScan();
            if (BluetoothLeManager.getInstance().isConnected()) {
                BluetoothLeManager.getInstance().disConnectDevice();
            }
            clearData();
        }
        // Refreshes the button immediately, using whatever isScanning reports right after the
        // start or stop call.
        updateSearchBtn();
    }

    private void updateSearchBtn() {
        // The icon, label and progress bar all follow one flag: scanning shows "stop" with a
        // spinner, idle shows "search" with no spinner.
        if (BluetoothLeManager.getInstance().isScanning()) {
            mIvSearchStatus.setImageResource(R.drawable.ic_stop_search);
            mTvSearchStatus.setText(getString(R.string.btn_search_stop));
            mPbSearchBle.setVisibility(View.VISIBLE);
        } else {
            mIvSearchStatus.setImageResource(R.drawable.ic_start_search);
            mTvSearchStatus.setText(getString(R.string.btn_search_device));
            mPbSearchBle.setVisibility(View.GONE);
        }
    }


    /**
     * 刷新蓝牙设备列表
     */
    private void updateDeviceData() {
        // The map also supplies the RSSI that the adapter reads for each row. Keys not yet in the
        // list are appended. For example, list [A] with map {A, B} becomes [A, B], and a device
        // missing from the map keeps its place.
        mAvailableDeviceMap = BluetoothLeManager.getInstance().getDeviceList();
        Iterator<Map.Entry<BluetoothDevice, Integer>> iterator = mAvailableDeviceMap.entrySet().iterator();
        while (iterator.hasNext()) {

            Map.Entry<BluetoothDevice, Integer> next = iterator.next();
            BluetoothDevice device = next.getKey();

            if (!mAvailableDeviceList.contains(device)) {
                mAvailableDeviceList.add(device);
            }
        }

        Log.i(TAG, "updateDeviceData，更新ble设备列表，size : " + mAvailableDeviceMap.size());
        Utils.writeContent("updateDeviceData，更新ble设备列表，size : " + mAvailableDeviceMap.size());
        updateUi();
    }

    private void updateUi() {
        searchFilter();

        if (mAvailableAdapter != null) {
            mAvailableAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Rebuilds the visible list from mAvailableDeviceList on every call. An empty keyword shows
     * every device; otherwise the match is a case-sensitive substring of the name. Example:
     * keyword "ab" matches "Xab1" but not "AB2".
     */
    private void searchFilter() {

        mShowAvailableDeviceList.clear();
        if (TextUtils.isEmpty(mKeyword)) {
            mShowAvailableDeviceList.addAll(mAvailableDeviceList);
        } else {
            Iterator<BluetoothDevice> iterator = mAvailableDeviceList.iterator();

            mShowAvailableDeviceList.clear();
            while (iterator.hasNext()) {
                BluetoothDevice next = iterator.next();
                String name = next.getName();
                // Unnamed devices are treated as "", so they are hidden whenever the keyword is
                // non-empty and shown only when it is empty.
                if (name == null) {
                    name = "";
                }
                if (name.contains(mKeyword)) {
                    mShowAvailableDeviceList.add(next);
                }
            }
        }
    }

    private void onDeviceConnectSuccess(BluetoothDevice device) {
        // A repeat success for a device that is already recorded does nothing. A new device
        // replaces the previous entry, so only the latest connection is marked.
        if (!mConnectedDevInfoMap.keySet().contains(device)) {
            Utils.writeContent("===connect success device: " + device);

            mConnectedDevInfoMap.clear();
            mConnectedDevInfoMap.put(device, true);

            // The dialog is dismissed through the handler so it is touched on the main thread. The
            // list refresh 10 ms later updates the row labels.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
            mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_DEVICE_LIST, 10);
        }

    }

    /**
     * Closes this screen unless the name reported for the app's top activity contains
     * "BleActivity".
     */
    private void finishIfNeed() {
        String topClassName = Utils.getAppTopActivityName(this);
        Log.i(TAG, "topClassName: " + topClassName);
        if (!topClassName.contains("BleActivity")) {
            finish();
        }
    }

    /**
     * Empties all three device collections and refreshes, so the list is blank after Bluetooth is
     * switched off.
     */
    private void clearData() {
        mAvailableDeviceMap.clear();
        mAvailableDeviceList.clear();
        mConnectedDevInfoMap.clear();

        updateUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause.");
        Utils.writeContent("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop.");
        Utils.writeContent("onStop");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy.");
        Utils.writeContent("onDestroy");
        super.onDestroy();
        // Unregistering the receiver and unbinding the listener stop further broadcasts and
        // manager callbacks from reaching the destroyed activity.
        unregisterReceiver();
        BluetoothLeManager.getInstance().unBindBleListener(this);
    }

    /**
     * Listens for ACL link up/down and adapter on/off changes. The matching removal happens in
     * unregisterReceiver from onDestroy.
     */
    private void registerReceiver() {
        mStateReceiver = new BleStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); // 蓝牙连接
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // 蓝牙断开连接
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 蓝牙开关

        registerReceiver(mStateReceiver, filter);
    }

    private void unregisterReceiver() {
        // Skips the unregister call when registration never happened.
        if (mStateReceiver != null) {
            unregisterReceiver(mStateReceiver);
        }
    }

    /**
     * Serializes the list to JSON with Gson and stores it under KEY_HISTORY_DEVICES. commit writes
     * synchronously on the calling thread.
     */
    private void persistDataToSP(List<BluetoothDevice> devices) {
        Gson gson = new Gson();
        String s = gson.toJson(devices);
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_HISTORY_DEVICES, s);
        edit.commit();
    }

    /**
     * Called from HANDLER_SEARCH, so the synchronous commit runs on the main thread once per
     * typing pause.
     */
    private void saveKeyword() {
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_FILTER_KEYWORD, mKeyword);
        edit.commit();
    }

    private String getKeyword() {
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        // Defaults to "" when nothing was saved, so callers get an empty keyword rather than null.
        String keyword = sp.getString(KEY_FILTER_KEYWORD, "");
        return keyword;
    }

    /**
     * Trims the lists before a new scan so that only connected devices still present in the RSSI
     * map remain. For example, connected {A} and map {A:-50, B:-70} leave list [A] and map
     * {A:-50}.
     */
    private void clearDataIfReScan() {
        mAvailableDeviceList.clear();
        Map<BluetoothDevice, Integer> filterMap = new HashMap<>();
        Iterator<BluetoothDevice> deviceIterator = mConnectedDevInfoMap.keySet().iterator();
        while (deviceIterator.hasNext()) {
            BluetoothDevice next = deviceIterator.next();
            if (mAvailableDeviceMap.containsKey(next)) {
                filterMap.put(next, mAvailableDeviceMap.get(next));
                mAvailableDeviceList.add(next);
            }
        }
        mAvailableDeviceMap.clear();
        mAvailableDeviceMap.putAll(filterMap);
        updateUi();
    }

    @Override
    public void onLeScanStart() {
        Log.i(TAG, "onLeScanStart,开始扫描。");
        Utils.writeContent("onLeScanStart,开始扫描。");
        // Refreshes the search button shortly after the scan starts and restarts the 5 s auto-stop
        // timer.
        mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_SCAN_STATE, 10);

        mHandler.removeMessages(HANDLER_SCAN_BLE_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(HANDLER_SCAN_BLE_TIMEOUT, 5000);
    }

    @Override
    public void onLeScanStop() {
        Log.i(TAG, "onLeScanStop,停止扫描。");
        Utils.writeContent("onLeScanStop,停止扫描。");
        mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_SCAN_STATE, 10);

        // Cancels the auto-stop so a scan that already ended does not later show the "search
        // complete" toast or call stopScan again.
        mHandler.removeMessages(HANDLER_SCAN_BLE_TIMEOUT);
    }


    @Override
    public void onLeScanDevices(List<BluetoothDevice> devices) {
        Log.i(TAG, "onLeScanDevices,扫描得到新设备。size: " + devices.size());
        Utils.writeContent("onLeScanDevices,扫描得到新设备。size: " + devices.size());
        mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_DEVICE_LIST, 10);

    }

    @Override
    public void onConnected(BluetoothDevice device) {
        Log.i(TAG, "onConnected,设备连接成功，mCurDevice: " + device + " name: " + device.getName() + " addr: " + device.getAddress());
        Utils.writeContent("onConnected,设备连接成功，mCurDevice: " + device + " name: " + device.getName() + " addr: " + device.getAddress());
        // The connection is recorded first and then the screen finishes. The dismiss and refresh
        // messages that onDeviceConnectSuccess posted stay queued on mHandler.
        onDeviceConnectSuccess(device);
        finish() ;
    }

    @Override
    public void onVerifyChange() {

    }

    @Override
    public void onStrength(int rssi) {

    }

    @Override
    public void onModel(int model) {

    }

    @Override
    public void onDisConnected(BluetoothDevice mCurDevice) {
        Log.i(TAG, "onDisConnected,设备连接断开，mCurDevice: " + mCurDevice);
        Utils.writeContent("onDisConnected,设备连接断开，mCurDevice: " + mCurDevice);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A recorded device means an established link was lost, so it is unmarked. An
                // unrecorded device means a connect attempt failed, so the waiting dialog is
                // closed. Both cases refresh the rows.
                if (mConnectedDevInfoMap.keySet().contains(mCurDevice)) {
                    ToastUtils.getInstance(BleActivity.this).showToast(getString(R.string.str_disconnect));
                    mConnectedDevInfoMap.remove(mCurDevice);
                } else {
                    ToastUtils.getInstance(BleActivity.this).showToast(getString(R.string.str_connect_fail));
                    dismissProgressDialog();
                }
                updateUi();
            }
        });
    }

    @Override
    public void onConnecting(BluetoothDevice device) {
        Log.i(TAG, "onConnecting,设备正在连接，mCurDevice: " + device);
        Utils.writeContent("onConnecting,设备正在连接，mCurDevice: " + device);
    }

    @Override
    public void onDisConnecting(BluetoothDevice mCurDevice) {
        Log.i(TAG, "onDisConnecting,设备连接失败，mCurDevice: " + mCurDevice);
        Utils.writeContent("onDisConnecting,设备连接失败，mCurDevice: " + mCurDevice);

        // Closes the dialog directly here instead of posting it to mHandler.
        dismissProgressDialog();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toggle passes its current activated state to changeBleEnable. The wait dialog
        // appears only when Bluetooth is off, and HANDLER_UPDATE_BLE_SWITCH closes it after the
        // adapter-state broadcast arrives.
        if (id == R.id.llBleBtn) {
            // 蓝牙开关
            if (!mBleBtn.isActivated()) {
                getProgressDialog().showDialog();
            }
            BluetoothLeManager.getInstance().changeBleEnable(mBleBtn.isActivated());
        } else if (id == R.id.llSearchBleBtn) {
            // 开始搜索设备
            Log.i(TAG, "llSearchBleBtn " + "start." + "isScanning: " + BluetoothLeManager.getInstance().isScanning());
            if (BluetoothLeManager.getInstance().isScanning()) {
                BluetoothLeManager.getInstance().stopScan();
                // A manual stop also cancels the pending auto-stop.
                mHandler.removeMessages(HANDLER_SCAN_BLE_TIMEOUT);
            } else {
                // 开始扫描
                mHandler.removeMessages(HANDLER_SCAN_BLE_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(HANDLER_SCAN_BLE_TIMEOUT, 5000);
                BluetoothLeManager.mIsScanning = true;
                // Trims the lists before startScan, so the new results merge into a list that
                // holds only connected devices.
                clearDataIfReScan();
                BluetoothLeManager.getInstance().startScan();
            }
            Log.i(TAG, "llSearchBleBtn " + "end." + "isScanning: " + BluetoothLeManager.getInstance().isScanning());
            updateSearchBtn();
        } else if (id == R.id.ivHomeHouse) {
            onBackPressed();
        }
    }


    /**
     * 获取对话框，不存在时创建
     */
    protected CustomWaitProgressDialog getProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomWaitProgressDialog(this).createDialog();
        }
        return mProgressDialog;
    }

    /**
     * 对话框消失
     */
    protected void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is not showing, so callers can call it
        // without checking first.
        if (getProgressDialogIsShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 默认为false
     */
    protected boolean getProgressDialogIsShowing() {
        if (mProgressDialog == null) {
            return false;
        }
        return mProgressDialog.isShowing();
    }


    /**
     * Binds mShowAvailableDeviceList and acts as the click listener for every row. Each row's tag
     * carries its BluetoothDevice so onClick can find it.
     */
    class BleDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private LayoutInflater mInflater;

        public BleDeviceAdapter() {
            mInflater = LayoutInflater.from(BleActivity.this);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(mInflater.inflate(R.layout.item_ble_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BluetoothDevice device = mShowAvailableDeviceList.get(position);
            MyViewHolder deviceHolder = (MyViewHolder) holder;

            if (device != null) {
                // Devices missing from the RSSI map, such as those dropped by a rescan, get 0. The
                // RSSI value is only logged.
                Integer integer = mAvailableDeviceMap.get(device);
                int rssi = 0;
                if (integer != null) {
                    rssi = integer;
                }
                deviceHolder.tvDeviceName.setText(device.getName());

                deviceHolder.tvBleAddress.setText(device.getAddress());

                boolean hasConnect = mConnectedDevInfoMap.containsKey(device);
                // The label comes from key presence in mConnectedDevInfoMap, so it changes only
                // when the list is rebound.
                deviceHolder.mConnectBtn.setText(getString(hasConnect ? R.string.btn_disconnect : R.string.btn_connect));

                Log.i(TAG, "deviceName: " + device.getName() + " rssi: " + rssi + " address: " + device.getAddress() + " hasConnect: " + hasConnect + " size: " + mConnectedDevInfoMap.size() + " device: " + device);
                deviceHolder.itemView.setTag(device);
            }
        }

        @Override
        public int getItemCount() {
            return mShowAvailableDeviceList == null ? 0 : mShowAvailableDeviceList.size();
        }

        @Override
        public void onClick(View v) {
            // Taps act only when the inflated row's root view has the id itemView. An unconnected
            // device stops the scan, shows the wait dialog and connects; a connected one
            // disconnects. Later callbacks close the dialog.
            if (v.getId() == R.id.itemView) {
                // 连接
                BluetoothLeManager.getInstance().stopScan();
                BluetoothDevice device = (BluetoothDevice) v.getTag();
                if (!mConnectedDevInfoMap.keySet().contains(device)) {
                    BluetoothLeManager.getInstance().stopScan();
                    getProgressDialog().showDialog();
                    Log.i(TAG, "点击链接设备：deviceName = " + device.getName() + ", address = " + device.getAddress());
                    BluetoothLeManager.getInstance().connectBleDevice(device);
                } else {
                    // 断开
                    Log.i(TAG, "断开连接");
                    BluetoothLeManager.getInstance().disConnectDevice();
                }
            }
        }

        /**
         * Every row shares the enclosing adapter as its click listener, which sees the device
         * through itemView's tag.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvDeviceName;
            TextView tvBleAddress;
            Button mConnectBtn;//设置连接按钮（包括连接和断开）

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                tvDeviceName = itemView.findViewById(R.id.tv_device_name);
                tvBleAddress = itemView.findViewById(R.id.tv_ble_address);
                mConnectBtn = itemView.findViewById(R.id.btn_device_connect);

                itemView.setOnClickListener(BleDeviceAdapter.this);
            }
        }
    }


    /**
     * Starts the screen from the given activity with a plain explicit intent.
     */
    public static void launchActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BleActivity.class);
        activity.startActivity(intent);
    }

    public static void launchActivity(Activity activity, boolean finishActivity) {
        Intent intent = new Intent();
        intent.setClass(activity, BleActivity.class);
        // Same as the single-argument version but adds a boolean "FINISH" extra.
        intent.putExtra("FINISH", finishActivity);
        activity.startActivity(intent);
    }

    /**
     * Debounces filtering: each change cancels the pending HANDLER_SEARCH and posts a new one at
     * 500 ms. Typing "abc" quickly therefore runs one search, for "abc", 500 ms after the last
     * key.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mHandler.removeMessages(HANDLER_SEARCH);
            mHandler.sendEmptyMessageDelayed(HANDLER_SEARCH, 500);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread. An ACL connect refreshes
     * at once, an ACL disconnect re-merges the device map after 10 ms, and an adapter on/off
     * change re-runs updateBleBtn after 20 ms.
     */
    public class BleStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    Log.i(TAG, "ACL_CONNECTED");
                    updateUi();
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    Log.i(TAG, "ACL_DISCONNECTED");
                    mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_DEVICE_LIST, 10);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // -1 stands in when an extra is absent. Both values are only logged, and the
                    // switch state is read again from the manager.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                    Log.i(TAG, "ACTION_STATE_CHANGED = " + previousState + " -->" + state);

                    mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_BLE_SWITCH, 20);
                    break;
            }
        }
    }



}
