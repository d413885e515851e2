/*
 * Base screen that listens for Bluetooth LE and result events and reacts to connection loss.
 * onCreate sets up a full-screen window, registers a Bluetooth broadcast receiver, binds itself as
 * listener on the BluetoothLeManager and JNIMediaManager singletons and creates a Handler;
 * onDestroy undoes the receiver and listener bindings. Most callbacks are empty hooks for
 * subclasses.
 */
package com.lordatia.blemodel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lordatia.blemodel.data.BluetoothLeManager;
import com.lordatia.blemodel.data.JNIMediaManager;
import com.lordatia.blemodel.data.ResultBean;
import com.lordatia.blemodel.views.CustomWaitProgressDialog;

import java.util.List;

public class BaseActivity extends Activity implements BluetoothLeManager.BleListener, JNIMediaManager.IBleResultListener {

    private BleStateReceiver mStateReceiver;
    protected CustomWaitProgressDialog mProgressDialog;
    protected EventHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to come before any content view is set, since the title feature cannot be changed
        // once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Lays the content out behind the status bar while keeping insets stable, and the added
        // flag lets the window paint the bar background itself.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        Log.i("BaseActivity", "onCreate " + this);
        registerReceiver();
        BluetoothLeManager.getInstance().setBleListener(this);
        JNIMediaManager.getInstance().setIBleResultListener(this);
        // Created on the thread running onCreate, so messages are handled on that thread's Looper
        // and forwarded to handleMessage below.
        mHandler = new EventHandler();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        Log.i("BaseActivity", "onDestroy " + this);

        BluetoothLeManager.getInstance().unBindBleListener(this);
        JNIMediaManager.getInstance().unBindBleListener(this);
    }

    private void registerReceiver() {
        mStateReceiver = new BleStateReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mStateReceiver, mFilter);
    }

    private void unregisterReceiver() {
        // Skips unregistering when no receiver was created.
        if (mStateReceiver != null) {
            unregisterReceiver(mStateReceiver);
        }
    }

    @Override
    public void onResultChange(ResultBean resultBean) {
        // Forwards JNIMediaManager results to onResultCallback, which subclasses override; the
        // base version ignores them.
        onResultCallback(resultBean);
    }

    protected void onResultCallback(ResultBean resultBean) {
    }


    @Override
    public void onLeScanDevices(List<BluetoothDevice> mLeDevices) {

    }

    @Override
    public void onLeScanStart() {

    }

    @Override
    public void onLeScanStop() {

    }

    @Override
    public void onConnecting(BluetoothDevice device) {
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        // Connecting, disconnecting and disconnected all clear these static flags, marking
        // category, parameter and real-time data as not yet loaded for the next connection.
        WorkActivity.mCategoryLoadComplete = false;
        WorkActivity.mParamLoadComplete = false;
        RealActivity.mGetRealDataComplete = false;
    }

    @Override
    public void onDisConnecting(BluetoothDevice device) {
        WorkActivity.mCategoryLoadComplete = false;
        WorkActivity.mParamLoadComplete = false;
        RealActivity.mGetRealDataComplete = false;
    }

    @Override
    public void onDisConnected(BluetoothDevice device) {
        WorkActivity.mCategoryLoadComplete = false;
        WorkActivity.mParamLoadComplete = false;
        RealActivity.mGetRealDataComplete = false;
        // Any disconnect, including one reported by the broadcast receiver with a null device,
        // closes this screen.
        finish();
    }

    @Override
    public void onVerifyChange() {

    }

    @Override
    public void onModel(int model) {

    }


    @Override
    public void onStrength(int strength) {

    }

    protected CustomWaitProgressDialog getProgressDialog() {
        if (mProgressDialog == null) {
            // Created lazily on first use and reused after that, so one dialog exists per
            // activity.
            mProgressDialog = new CustomWaitProgressDialog(this).createDialog();
        }
        return mProgressDialog;
    }

    protected void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is not showing.
        if (getProgressDialogIsShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected boolean getProgressDialogIsShowing() {
        if (mProgressDialog == null) {
            return false;
        }
        return mProgressDialog.isShowing();
    }

    protected void handleMessage(Message msg) {

    }

    public class BleStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    // An ACL disconnect of any Bluetooth device, not only the LE device, is
                    // treated as a disconnect and finishes the activity; connect and adapter state
                    // broadcasts are ignored.
                    BaseActivity.this.onDisConnected(null);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    break;
                default:
                    break;
            }
        }
    }


    @SuppressLint("HandlerLeak")
    class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    }
}
