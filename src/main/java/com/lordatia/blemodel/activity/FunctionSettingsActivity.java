/*
 * Hub screen shown after a Bluetooth LE connection. When connected, it shows a progress dialog,
 * sends a verify request after 800 ms, and then runs a handler-driven retry timer and a repeating
 * failure toast until a result arrives. onResultCallback turns device replies into handler
 * messages. handleMessage then shows the firmware version, enables the function icons or asks for
 * a password. State is shared with the static flags sPswVerifySuccess and sDevicePsw in
 * BluetoothLeManager and with mVerifySuc, mVerifyFail and mRetryCount. Leaving takes two back
 * presses within 2 s, and disconnecting a verified device takes two button clicks within 1 s.
 */
package com.lordatia.blemodel.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatia.blemodel.CustomEditDialog;
import com.lordatia.blemodel.PermissionManager;
import com.lordatia.blemodel.data.BluetoothLeManager;
import com.lordatia.blemodel.data.FunctionItem;
import com.lordatia.blemodel.data.JNIMediaManager;
import com.lordatia.blemodel.data.MediaOp;
import com.lordatia.blemodel.data.ResultBean;
import com.lordatia.blemodel.data.Utils;
import com.lordatia.blemodel.sp.SPSettingsUtils;
import com.lordatia.blemodel.views.ToastUtils;
import com.lordatia.blemodel_jp2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the inherited mHandler, getProgressDialog and dismissProgressDialog. It receives link
 * events through the overridden onConnected, onDisConnected, onVerifyChange and onResultCallback,
 * and handler messages through handleMessage.
 */
public class FunctionSettingsActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "TAG_FunctionSettings";

    /**
     * Distinct message what codes, each handled by one case in handleMessage; being distinct lets
     * removeMessages cancel one kind of pending message without touching the others.
     */
    private static final int HANDLER_VERIFY_TIMEOUT = 1;
    private static final int HANDLER_VERIFY_SUC = 2;
    private static final int HANDLER_VERIFY_FAIL = 16;
    private static final int HANDLER_CLICK_TIMEOUT = 17;
    private static final int HANDLER_TOAST_VERIFY_TIMEOUT = 256;

    /**
     * Milliseconds to wait for a verify reply before HANDLER_VERIFY_TIMEOUT fires and a resend is
     * considered.
     */
    private static final int VERIFY_TIMEOUT_TIME = 1500;

    private static final int RETRY_VERIFY_MAX_COUNT = 4;
    /**
     * Counts resends within the current handshake; onConnected zeroes it before the first request,
     * and it is zeroed again when retries run out.
     */
    private int mRetryCount = 0;
    /**
     * Set on the first onConnected so a repeated connected callback does not start a second
     * handshake; only onDisConnected clears it.
     */
    private boolean mRequestVerifying = false;//是否正在验证密码

    /**
     * Back-press counter for the double-press exit; a runnable posted 2 s after the first press
     * puts it back to 0.
     */
    private int mClickCount = 0;
    private Typeface mArialBlackTypeface;

    /**
     * Parallel to mTitleArr: initData pairs them by index, so both arrays must have the same
     * length (4 here).
     */
    private int[] mIconArr = {R.drawable.ic_func_settings_selector, R.drawable.ic_func_data_selector, R.drawable.ic_func_firmware_selector, R.drawable.ic_func__bluetooth_selector};
    private String[] mTitleArr;

    /**
     * Filled once by initData and read by MyAdapter for both binding and the item count.
     */
    private List<FunctionItem> mFunctionItems = new ArrayList<>();
    private MyAdapter mAdapter;
    private TextView mTvVersion;
    private Button mDisconnectBtn;
    private ImageView mIvSettings;
    private ImageView mIvData;
    private ImageView mIvFirmware;
    private ImageView mIvBluetooth;

    /**
     * mVerifySuc is set only by the HANDLER_VERIFY_SUC case when the password check has passed,
     * and it gates the settings entry. mVerifyFail is set by HANDLER_VERIFY_FAIL;
     * updateFuncBtnEnable then leaves only the firmware icon enabled.
     */
    private boolean mVerifySuc = false;
    private boolean mVerifyFail = false;
    private boolean mIsEnterBootloader = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before initView, because initView applies this typeface to the version text and
        // the disconnect button.
        mArialBlackTypeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        setContentView(R.layout.activity_function_settings);
        Log.i(TAG, "onCreate.");
        Utils.writeContent("onCreate。");
        initData();
        initView();

        // The GPS hint is shown only once permissions are granted; otherwise onResume asks for
        // them and onActivityResult checks again.
        if (PermissionManager.hasAllOpenPermission(FunctionSettingsActivity.this)) {
            toastOpenGpsIfNeed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the permission request repeats until all
        // permissions are granted.
        if (!PermissionManager.hasAllOpenPermission(FunctionSettingsActivity.this)) {
            PermissionManager.requestPermissions(FunctionSettingsActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after any returning activity, including the permission flow, to either show the GPS
        // hint or request again.
        if (PermissionManager.hasAllOpenPermission(FunctionSettingsActivity.this)) {
            toastOpenGpsIfNeed();
        } else {
            PermissionManager.requestPermissions(FunctionSettingsActivity.this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent.");
        Utils.writeContent("onNewIntent。");
    }

    private void initView() {
        mTvVersion = findViewById(R.id.tvVersion);
        mTvVersion.setTypeface(mArialBlackTypeface);

        mDisconnectBtn = findViewById(R.id.disconnectBtn);
        mDisconnectBtn.setOnClickListener(this);
        mDisconnectBtn.setTypeface(mArialBlackTypeface);

        mIvSettings = findViewById(R.id.ivSettings);
        mIvData = findViewById(R.id.ivData);
        mIvFirmware = findViewById(R.id.ivFirmware);
        mIvBluetooth = findViewById(R.id.ivBluetooth);

        mIvSettings.setOnClickListener(this);
        mIvData.setOnClickListener(this);
        mIvFirmware.setOnClickListener(this);
        mIvBluetooth.setOnClickListener(this);

        // Sets the initial enabled state: all four icons stay disabled until the link is connected
        // and sPswVerifySuccess is true.
        updateFuncBtnEnable();
    }

    private void initData() {
        mTitleArr = new String[]{getString(R.string.str_func_settings), getString(R.string.str_func_data), getString(R.string.str_func_firmware), getString(R.string.str_func_bluetooth)};

        for (int i = 0; i < mIconArr.length; i++) {
            FunctionItem item = new FunctionItem(mTitleArr[i], mIconArr[i]);
            mFunctionItems.add(item);
        }
    }

    private void updateFuncBtnEnable() {
        // Both conditions must hold. After a firmware-fail reply (mVerifyFail), only the firmware
        // icon is enabled; with neither condition met, everything is disabled.
        if (BluetoothLeManager.getInstance().isConnected() && BluetoothLeManager.sPswVerifySuccess) {
            mIvSettings.setEnabled(!mVerifyFail);
            mIvData.setEnabled(!mVerifyFail);
            mIvFirmware.setEnabled(true);
            mIvBluetooth.setEnabled(!mVerifyFail);
        } else {
            mIvSettings.setEnabled(false);
            mIvData.setEnabled(false);
            mIvFirmware.setEnabled(false);
            mIvBluetooth.setEnabled(false);
        }
    }

    private void updateConnectBtn() {
        // Deferred through mHandler instead of run inline. The text follows sPswVerifySuccess as
        // read when the runnable runs, not when it was posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mDisconnectBtn) {
                    mDisconnectBtn.setText(BluetoothLeManager.sPswVerifySuccess ? R.string.str_device_verify_suc : R.string.str_device_verify_not);
                }
            }
        });
    }

    private void toastOpenGpsIfNeed() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. A device with GPS turned off gets a toast but is not
        // blocked.
        boolean gpsIsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsIsEnable) {
            ToastUtils.getInstance(this).showToast("Please turn on GPS.");
        }
    }

    //双击退出逻辑
    @Override
    public void onBackPressed() {
        // Example: the first press sets mClickCount to 1 and shows a hint. A second press within 2
        // s disconnects a connected device and finishes; after 2 s the posted runnable resets the
        // count and the next press counts as a first press again.
        if (mClickCount >= 1) {
            boolean isConnected = BluetoothLeManager.getInstance().isConnected();
            Log.i(TAG, "onBackPressed isConnected: " + isConnected);
            Utils.writeContent("onBackPressed isConnected: " + isConnected);
            if (isConnected) {
                BluetoothLeManager.getInstance().disConnectDevice();
            }
            finish();
            mClickCount = 0;
        } else {
            ++mClickCount;
            ToastUtils.getInstance(FunctionSettingsActivity.this).showToast(getString(R.string.str_double_click_finish));
            //启动2秒计时
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mClickCount = 0;
                }
            }, 2 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy.");
        Utils.writeContent("onDestory");
        super.onDestroy();
        // Pending verify retries, failure toasts and fail messages are cancelled so none of them
        // fire after the screen is gone.
        mHandler.removeMessages(HANDLER_VERIFY_TIMEOUT);
        mHandler.removeMessages(HANDLER_TOAST_VERIFY_TIMEOUT);
        mHandler.removeMessages(HANDLER_VERIFY_FAIL);
        dismissProgressDialog();
        // Clears the load-complete flags of WorkActivity and RealActivity so they reload on their
        // next connection, then tears down the shared BluetoothLeManager.
        WorkActivity.mCategoryLoadComplete = false;
        WorkActivity.mParamLoadComplete = false;
        RealActivity.mGetRealDataComplete = false;
        BluetoothLeManager.deInit();
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        super.onConnected(device);
        Log.i(TAG, "onConnected======mRequestVerifying: " + mRequestVerifying);
        Utils.writeContent("onConnected======mRequestVerifying: " + mRequestVerifying);
        // Handshake start: the dialog is shown at once, and 800 ms later the 1500 ms retry timer
        // and the 8 s failure-toast timer are armed, retries are zeroed and the first verify
        // request is sent.
        if (!mRequestVerifying) {
            mRequestVerifying = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getProgressDialog().show();
                }
            });
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "发送握手包。");
                    Utils.writeContent("发送握手包。");
                    mHandler.sendEmptyMessageDelayed(HANDLER_VERIFY_TIMEOUT, VERIFY_TIMEOUT_TIME);

                    mHandler.sendEmptyMessageDelayed(HANDLER_TOAST_VERIFY_TIMEOUT, 8 * 1000);// 8秒后要么是连接成功，要么是验证密码失败，要么连接失败

                    mRetryCount = 0;
                    MediaOp.sendVerifyReq();
                }
            }, 800);
        }
    }

    @Override
    public void onDisConnected(BluetoothDevice device) {
        // On a link drop, the cached load flags and the verifying guard are reset. The retry timer
        // is cancelled so it does not resend over a dead link, then the icons, the version text
        // and the button text are refreshed.
        WorkActivity.mCategoryLoadComplete = false;
        WorkActivity.mParamLoadComplete = false;
        RealActivity.mGetRealDataComplete = false;
        Log.i(TAG, "onDisConnected======mRequestVerifying: " + mRequestVerifying);
        Utils.writeContent("onDisConnected======mRequestVerifying: " + mRequestVerifying);
        mRequestVerifying = false;
        mHandler.removeMessages(HANDLER_VERIFY_TIMEOUT);
        mHandler.removeMessages(HANDLER_TOAST_VERIFY_TIMEOUT);
        mHandler.removeMessages(HANDLER_VERIFY_FAIL);
        dismissProgressDialog();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateFuncBtnEnable();
                mTvVersion.setText("");
                updateConnectBtn();
            }
        });
    }

    @Override
    public void onVerifyChange() {
        // Only re-evaluates the icon enabled state, through mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateFuncBtnEnable();
            }
        });
    }

    /**
     * 验证密码弹窗
     *
     * @param psw 提示文字
     */
    private void verifyPasswordDialog(String psw) {
        // Checks the typed text against BluetoothLeManager.sDevicePsw. On a match, the password is
        // saved, the success flag is set and HANDLER_VERIFY_SUC is posted with
        // JNIMediaManager.sDeviceVersion, so the normal success path shows the version. Cancel
        // disconnects the device.
        final CustomEditDialog keyDialog = new CustomEditDialog(FunctionSettingsActivity.this);
        keyDialog.setTip(psw);

        keyDialog.setPositiveButton("OK", new View.OnClickListener() {
            public void onClick(View view) {
                final EditText et = keyDialog.getEditText();
                String password = et.getText().toString();
                if (BluetoothLeManager.sDevicePsw.equals(password)) {
                    SPSettingsUtils.savePsw(password);
                    BluetoothLeManager.sPswVerifySuccess = true;
                    // By the time handleMessage sees this message, sPswVerifySuccess is already
                    // true, so it takes the success branch instead of prompting again.
                    mHandler.obtainMessage(HANDLER_VERIFY_SUC, JNIMediaManager.sDeviceVersion).sendToTarget();
                    onVerifyChange();

                    closeSoftKeyboard(FunctionSettingsActivity.this, et);
                } else {
                    // On a mismatch, a fresh dialog with an empty tip opens, and the dismiss below
                    // closes this one, so each wrong entry replaces the dialog.
                    verifyPasswordDialog("");
                }

                keyDialog.dismiss();
            }
        });

        keyDialog.setNegativeButton("Cancel", new View.OnClickListener() {
            public void onClick(View v) {
                keyDialog.dismiss();
                BluetoothLeManager.getInstance().disConnectDevice();
            }
        });
        keyDialog.show();
    }

    /**
     * 关闭软键盘
     *
     * @param context 上下文
     * @param editor  输入框
     **/
    private static void closeSoftKeyboard(Context context, EditText editor) {
        InputMethodManager softKeyboard = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so hiding is skipped in that case.
        if (softKeyboard != null) {
            softKeyboard.hideSoftInputFromWindow(editor.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResultCallback(ResultBean bean) {
        Log.i(TAG, "onResultChange cmd: " + bean.cmd);
        Utils.writeContent("onResultChange cmd: " + bean.cmd);
        if (null != bean) {
            // Both verify replies first cancel the retry timer. A complete reply with a non-empty
            // version is forwarded to handleMessage; an empty version triggers a resend; an
            // incomplete reply only rearms the 1500 ms timer.
            switch (bean.cmd) {
                case JNIMediaManager.VERIFY_CMD: {
                    mHandler.removeMessages(HANDLER_VERIFY_TIMEOUT);
                    if (bean.isComplete) {
                        String version = (String) bean.obj;
                        if (TextUtils.isEmpty(version)) {
                            Log.i(TAG, "获取版本号为空，重新获取。");
                            Utils.writeContent("获取版本号为空，重新获取。");
                            // An empty version counts as no answer: the request is resent and the
                            // timer rearmed. mRetryCount is not increased on this path.
                            MediaOp.sendVerifyReq();
                            mHandler.sendEmptyMessageDelayed(HANDLER_VERIFY_TIMEOUT, VERIFY_TIMEOUT_TIME);
                        } else {
                            mHandler.obtainMessage(HANDLER_VERIFY_SUC, version).sendToTarget();
                        }
                    } else {
                        mHandler.removeMessages(VERIFY_TIMEOUT_TIME);
                        // Rearms the timer so the rest of a partial reply has 1500 ms to arrive
                        // before a resend.
                        mHandler.sendEmptyMessageDelayed(HANDLER_VERIFY_TIMEOUT, VERIFY_TIMEOUT_TIME);
                    }
                    break;
                }
                case JNIMediaManager.VERIFY_FAIL_CMD: {
                    mHandler.removeMessages(HANDLER_VERIFY_TIMEOUT);
                    if (bean.isComplete) {
                        String version = (String) bean.obj;
                        if (TextUtils.isEmpty(version)) {
                            MediaOp.sendVerifyReq();
                            mHandler.sendEmptyMessageDelayed(HANDLER_VERIFY_TIMEOUT, VERIFY_TIMEOUT_TIME);
                        } else {
                            // The firmware-fail reply carries the version too, so the version text
                            // can still be shown.
                            mHandler.obtainMessage(HANDLER_VERIFY_FAIL, version).sendToTarget();
                        }
                    } else {
                        mHandler.removeMessages(VERIFY_TIMEOUT_TIME);
                        mHandler.sendEmptyMessageDelayed(HANDLER_VERIFY_TIMEOUT, VERIFY_TIMEOUT_TIME);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_VERIFY_TIMEOUT: {
                // Both the retry timer and the 8 s failure-toast timer are cleared here, and only
                // the retry timer is rearmed below.
                mHandler.removeMessages(HANDLER_VERIFY_TIMEOUT);
                mHandler.removeMessages(HANDLER_TOAST_VERIFY_TIMEOUT);
                if (!BluetoothLeManager.sPswVerifySuccess) {
                    Log.i(TAG, "超时未收到握手结果。");
                    Utils.writeContent("超时未收到握手结果。");
                    // Up to RETRY_VERIFY_MAX_COUNT resends follow the first request, so at most 5
                    // verify requests go out about 1500 ms apart before the link is dropped.
                    // mRetryCount is cleared when a connection's first request goes out.
                    if (mRetryCount < RETRY_VERIFY_MAX_COUNT) {
                        mHandler.sendEmptyMessageDelayed(HANDLER_VERIFY_TIMEOUT, VERIFY_TIMEOUT_TIME);
                        MediaOp.sendVerifyReq();
                        mRetryCount++;
                    } else {
                        // Retries are used up: the dialog is closed, the counter reset and the
                        // link dropped. onDisConnected then does the rest of the cleanup.
                        dismissProgressDialog();
                        mRetryCount = 0;
                        BluetoothLeManager.getInstance().disConnectDevice();
                    }
                } else {
                    Log.i(TAG, "已连接验证密码成功，不需重新握手。");
                    Utils.writeContent("已连接验证密码成功，不需重新握手。");
                }
                break;
            }
            case HANDLER_VERIFY_SUC: {
                mHandler.removeMessages(HANDLER_VERIFY_TIMEOUT);
                mHandler.removeMessages(HANDLER_TOAST_VERIFY_TIMEOUT);
                Log.i(TAG, "获取到握手数据，sPswVerifySuccess： " + BluetoothLeManager.sPswVerifySuccess);
                Utils.writeContent("获取到握手数据，sPswVerifySuccess： " + BluetoothLeManager.sPswVerifySuccess);
                // sPswVerifySuccess is not set in this file except by the password dialog. If it
                // is false when a version arrives, the user is asked for the password instead.
                if (BluetoothLeManager.sPswVerifySuccess) {
                    mVerifySuc = true;
                    mVerifyFail = false;
                    dismissProgressDialog();
                    //版本信息以换行分隔，多于三段时只显示第四段
                    String version = (String) msg.obj;
                    String[] str = version.split("\n");
                    if (null != str && str.length > 3) {
                        mTvVersion.setText(str[3]);
                    } else {
                        mTvVersion.setText(version);
                    }

                    ToastUtils.getInstance(FunctionSettingsActivity.this).showToast(getString(R.string.str_connect_success));

                } else {
                    Log.i(TAG, "password is incorrect.pls enter password again.");
                    Utils.writeContent("password is incorrect.pls enter password again.");
                    dismissProgressDialog();
                    verifyPasswordDialog("");
                }
                // Runs in both branches so the button text always reflects the verify flag after a
                // handshake.
                updateConnectBtn();
                break;
            }
            case HANDLER_VERIFY_FAIL: {
                Log.i(TAG, "单片机固件异常，请升级。");
                Utils.writeContent("单片机固件异常，请升级。");
                ToastUtils.getInstance(FunctionSettingsActivity.this).showToast(getString(R.string.str_connect_success));

                // Marks the firmware-fail state. updateFuncBtnEnable below then disables every
                // icon except firmware while the link stays connected and verified.
                mVerifySuc = false;
                mVerifyFail = true;
                dismissProgressDialog();

                mHandler.removeMessages(HANDLER_TOAST_VERIFY_TIMEOUT);
                mHandler.removeMessages(HANDLER_VERIFY_TIMEOUT);

                String version = (String) msg.obj;
                // Example: "A\nB\nC\nD" splits into four parts and shows "D"; "A\nB" has only two
                // parts, so the whole string is shown.
                String[] str = version.split("\n");
                if (null != str && str.length > 3) {
                    mTvVersion.setText(str[3]);
                } else {
                    mTvVersion.setText(version);
                }
                updateFuncBtnEnable();
                updateConnectBtn();
                break;
            }
            case HANDLER_CLICK_TIMEOUT: {
                // Fires 1 s after the first disconnect-button click, so a second click after that
                // counts as a new first click.
                firstClickTime = 0;
                break;
            }
            case HANDLER_TOAST_VERIFY_TIMEOUT: {
                // Repeats itself: first fires 8 s after the handshake starts, then every 5 s (13
                // s, 18 s…) until a timeout, success, fail, disconnect or destroy removes it.
                ToastUtils.getInstance(this).showToast(getString(R.string.str_connect_fail));

                mHandler.removeMessages(HANDLER_TOAST_VERIFY_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(HANDLER_TOAST_VERIFY_TIMEOUT, 5 * 1000);
                break;
            }
        }
    }

    /**
     * 0 means no first click is pending on the disconnect button; otherwise it holds the time of
     * that click.
     */
    private long firstClickTime = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the settings entry also checks mVerifySuc. The other entries rely on
        // updateFuncBtnEnable: a disabled view does not deliver clicks.
        if (id == R.id.ivSettings) {
                if (mVerifySuc) {
                    Utils.writeContent("start work activity.");
                    WorkActivity.launchActivity(this);
                }
        } else if (id == R.id.ivData) {
                Utils.writeContent("start real activity.");
                RealActivity.launchActivity(this);
        } else if (id == R.id.ivFirmware) {
                Utils.writeContent("start firmware activity.");
                UpgradeActivity.launchActivity(this);
        } else if (id == R.id.ivBluetooth) {
                Utils.writeContent("start blesettings activity.");
                BleSettingsActivity.launchActivity(this);
        } else if (id == R.id.disconnectBtn) {
                // When verified, the first click records the time and schedules
                // HANDLER_CLICK_TIMEOUT; a second click within 1 s disconnects. When not verified,
                // the button opens BleActivity instead.
                if (BluetoothLeManager.sPswVerifySuccess) {
                    if (firstClickTime > 0) {
                        Log.i(TAG, "disconnected ble.");
                        Utils.writeContent("disconnected ble.");
                        BluetoothLeManager.getInstance().disConnectDevice();
                        mDisconnectBtn.setText(R.string.str_device_verify_not);
                    } else if (firstClickTime == 0) {
                        firstClickTime = System.currentTimeMillis();
                        mHandler.sendEmptyMessageDelayed(HANDLER_CLICK_TIMEOUT, 1 * 1000);
                        Log.i(TAG, "first click.");
                        Utils.writeContent("first click.");
                    }
                } else {
                    Utils.writeContent("start ble activity.");
                    BleActivity.launchActivity(this);
                }
        }
    }

    /**
     * Static entry point used by other screens to open this activity.
     */
    public static void launchActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FunctionSettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Adds a fixed 60 px gap below each row of a RecyclerView.
     */
    class MyItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = 60;
        }
    }

    /**
     * Binds mFunctionItems to item_function_layout rows. Each row view is tagged with its
     * FunctionItem, so onClick identifies the tapped function by the item's icon resource.
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private LayoutInflater mInflater = LayoutInflater.from(FunctionSettingsActivity.this);

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(mInflater.inflate(R.layout.item_function_layout, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder itemHolder = (MyViewHolder) holder;
            FunctionItem item = mFunctionItems.get(position);

            itemHolder.itemView.setOnClickListener(this);
            // Same connected-and-verified rule as updateFuncBtnEnable: without both conditions,
            // the row, its icon and its title are all disabled.
            if (BluetoothLeManager.getInstance().isConnected() && BluetoothLeManager.sPswVerifySuccess) {
                if (item.icon != R.drawable.ic_func_firmware) {
                    itemHolder.itemView.setEnabled(!mVerifyFail);
                    itemHolder.icon.setEnabled(!mVerifyFail);
                    itemHolder.tvTitle.setEnabled(!mVerifyFail);
                } else {
                    itemHolder.itemView.setEnabled(true);
                    itemHolder.icon.setEnabled(true);
                    itemHolder.tvTitle.setEnabled(true);
                }
            } else {
                itemHolder.itemView.setEnabled(false);
                itemHolder.icon.setEnabled(false);
                itemHolder.tvTitle.setEnabled(false);
            }
            // The tag is what the adapter's onClick reads back to find the item.
            itemHolder.itemView.setTag(item);
            itemHolder.icon.setImageResource(item.icon);
            itemHolder.tvTitle.setText(item.title);
        }

        @Override
        public int getItemCount() {
            return mFunctionItems.size();
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the row view whose id is itemView are handled, and only the settings
            // entry also requires mVerifySuc.
            if (v.getId() == R.id.itemView) {
                int icon = ((FunctionItem) v.getTag()).icon;
                if (icon == R.drawable.ic_func_settings) {
                    if (mVerifySuc) {
                        Utils.writeContent("start work activity.");
                        WorkActivity.launchActivity(FunctionSettingsActivity.this);
                    }
                } else if (icon == R.drawable.ic_func_data) {
                    Utils.writeContent("start real activity.");
                    RealActivity.launchActivity(FunctionSettingsActivity.this);
                } else if (icon == R.drawable.ic_func_firmware) {
                    Utils.writeContent("start firmware activity.");
                    UpgradeActivity.launchActivity(FunctionSettingsActivity.this);
                } else if (icon == R.drawable.ic_func__bluetooth) {
                    Utils.writeContent("start blesettings activity.");
                    BleSettingsActivity.launchActivity(FunctionSettingsActivity.this);
                }
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView tvTitle;

            /**
             * Looks up the icon and title views once per holder so binding does not search the row
             * again.
             */
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.ivIcon);
                tvTitle = itemView.findViewById(R.id.tvTitle);
            }
        }
    }
}
