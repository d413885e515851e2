/*
 * Shows the app version and build time and lets the user send a new 4-digit password to the
 * connected device. A click on the enter button sends the password through MediaOp.modifyPsw,
 * shows a progress dialog and schedules a 1500 ms timeout on mHandler. A MODIFY_PASSWORD reply in
 * onResultCallback posts the success message, which cancels the timeout. Success saves the
 * password and sets BaseApplication.sModifyPswDone, which keeps the button disabled from then on.
 * Each timeout resends by clicking the button again until RETRY_MAX_TIME retries have run, then
 * reports failure.
 */
package com.lordatia.blemodel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordatia.blemodel.BaseApplication;
import com.lordatia.blemodel.data.BluetoothLeManager;
import com.lordatia.blemodel.data.JNIMediaManager;
import com.lordatia.blemodel.data.MediaOp;
import com.lordatia.blemodel.data.ResultBean;
import com.lordatia.blemodel.data.Utils;
import com.lordatia.blemodel.sp.SPSettingsUtils;
import com.lordatia.blemodel.views.ToastUtils;
import com.lordatia.blemodel_jp2.BuildConfig;
import com.lordatia.blemodel_jp2.R;

public class BleSettingsActivity extends BaseActivity implements View.OnClickListener {
    private static final int HANDLER_MODIFY_PSW_SUCC = 1;
    private static final int HANDLER_MODIFY_PSW_TIMEOUT = 2;

    private static final int RETRY_MAX_TIME = 5;            // 重试最大次数
    /**
     * Counts resends after timeouts for the current attempt; it goes back to zero only when the
     * retry limit is reached.
     */
    private int mRetryTime = 0;

    private EditText mEtPsw;
    private Button mBtEnter;
    private Typeface mArialBlackTypeface;
    private TextView mTvVersion, mTvBuildTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_settings);
        mArialBlackTypeface = Typeface.createFromAsset(this.getAssets(), "ArialBlack.ttf");
        initView();
    }

    private void initView() {
        this.findViewById(R.id.ivBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvMenu)).setTypeface(mArialBlackTypeface);

        mTvVersion = findViewById(R.id.tvVersion);
        mTvBuildTime = findViewById(R.id.tvBuildTime);
        mEtPsw = findViewById(R.id.etPassword);
        String psw = SPSettingsUtils.loadPsw();
        // Falls back to "0000" when no password has been stored.
        mEtPsw.setText(TextUtils.isEmpty(psw) ? "0000" : psw);
        mEtPsw.setSelection(mEtPsw.getText().toString().length());
        // The watcher is added after setText, so the prefilled text does not fire it.
        mEtPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled only for exactly 4 characters and only while no change has succeeded
                // yet, using a static flag that lasts for the whole app process.
                mBtEnter.setEnabled(!BaseApplication.sModifyPswDone && (mEtPsw.getText().toString().length() == 4));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mTvVersion.setText(getApkVersionName() + "");

        mBtEnter = findViewById(R.id.btEnter);
        mBtEnter.setOnClickListener(this);
        // Starts disabled, so the user must edit the field before anything can be sent.
        mBtEnter.setEnabled(false);
        mTvBuildTime.setText(BuildConfig.BUILD_TIME);
    }

    @Override
    protected void onDestroy() {
        closeSoftKeyboard(this, mEtPsw);
        super.onDestroy();
    }

    @Override
    protected void onResultCallback(ResultBean resultBean) {
        String cmd = resultBean.cmd;
        switch (cmd) {
            case JNIMediaManager.MODIFY_PASSWORD:
                mHandler.sendEmptyMessage(HANDLER_MODIFY_PSW_SUCC);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBack) {
            onBackPressed();
        } else if (id == R.id.btEnter) {
            // The click does nothing unless the device password has already been verified.
            if (BluetoothLeManager.sPswVerifySuccess) {
                String psw = mEtPsw.getText().toString();
                // Parses the field as a decimal number (e.g. "1234" gives 1234) before
                // Utils.intToHexStr4Bit formats it for the command.
                MediaOp.modifyPsw(Utils.intToHexStr4Bit(Integer.valueOf(psw)));
                getProgressDialog().showDialog();
                // If no reply arrives within 1500 ms, handleMessage resends or gives up.
                mHandler.sendEmptyMessageDelayed(HANDLER_MODIFY_PSW_TIMEOUT, 1500);
            }
        }
    }

    /**
     * 获取版本号名称
     */
    public static String getApkVersionName() {
        // Returns null when there is no context or the package lookup fails.
        Context appCtx = BaseApplication.getContext().getApplicationContext();
        if (appCtx != null) {
            try {
                PackageInfo packageInfo = appCtx.getPackageManager().getPackageInfo(appCtx.getPackageName(), 0);
                if (packageInfo != null) {
                    return packageInfo.versionName + "";
                }
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取版本号
     */
    public static int getApkVersion() {
        Context appCtx = BaseApplication.getContext().getApplicationContext();
        if (appCtx != null) {
            try {
                PackageInfo packageInfo = appCtx.getPackageManager().getPackageInfo(appCtx.getPackageName(), 0);
                // Returns 0 when the context is missing or the lookup fails.
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 关闭软键盘
     */
    public static void closeSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm  = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS asks the system to hide the keyboard unless the user opened it
            // explicitly.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 开启
     */
    public static void launchActivity(Activity activity) {
        Intent intent = new Intent();
        // Uses an explicit intent with no extras, so the screen always opens in the same initial
        // state.
        intent.setClass(activity, BleSettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_MODIFY_PSW_SUCC:
                // Removes the pending timeout so a late timeout cannot resend a password that was
                // already accepted.
                mHandler.removeMessages(HANDLER_MODIFY_PSW_TIMEOUT);
                ToastUtils.getInstance(this).showToast(getString(R.string.str_psw_modify_succ));
                getProgressDialog().dismiss();
                mBtEnter.setEnabled(false);
                // Stores the field's current text, which initView shows again the next time the
                // screen opens.
                SPSettingsUtils.savePsw(mEtPsw.getText().toString());
                BaseApplication.sModifyPswDone = true;
                break;

            case HANDLER_MODIFY_PSW_TIMEOUT:
                // Trace: the first send leaves mRetryTime at 0, and each timeout raises it and
                // resends, 1 through 5. The next timeout sees 5 and fails, so there are six sends
                // over about 9 seconds.
                if (mRetryTime == RETRY_MAX_TIME) {      // 重试次数
                    ToastUtils.getInstance(this).showToast(getString(R.string.str_psw_modify_fail));
                    mRetryTime = 0;
                    getProgressDialog().dismiss();
                } else {
                    mRetryTime++;
                    // Resends through the same click path, which sends the command again and
                    // schedules a new timeout.
                    mBtEnter.performClick();
                }
                break;
        }
    }
}
