/*
 * Runs a firmware upgrade of a connected device from this screen. The user first loads a hex file,
 * either from local storage or by downloading it from a URL built out of the device version
 * string. After a confirmation the screen takes the device through three steps: bootloader entry,
 * an update-start handshake, and a packet-by-packet data transfer. Device replies arrive in
 * onResultCallback and are turned into work on the main-thread EventHandler, which also runs the
 * timeouts and retries for each step. The fields mFileData, updateGroupPkgList, mCurGroupIndex and
 * mState carry progress between the callbacks, the handler and the click listener. Enabling and
 * disabling buttons decides which step the user can start next.
 */
package com.lordatia.blemodel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordatia.blemodel.BaseApplication;
import com.lordatia.blemodel.data.BluetoothLeManager;
import com.lordatia.blemodel.data.JNIMediaManager;
import com.lordatia.blemodel.data.MediaOp;
import com.lordatia.blemodel.data.ResultBean;
import com.lordatia.blemodel.data.Utils;
import com.lordatia.blemodel.download.DownloadManager;
import com.lordatia.blemodel.views.CustomAlertDialog;
import com.lordatia.blemodel.views.DownloadProgressView;
import com.lordatia.blemodel.views.ToastUtils;
import com.lordatia.blemodel.views.UpdateProgressView;
import com.lordatia.blemodel_jp2.R;

import java.io.File;
import java.util.List;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener, DownloadManager.IDownloadListener {
    private static final String TAG = "TAG_UpgradeActivity";

    /**
     * Static and not final, because onCreate rewrites it from the SDK level and storage state; the
     * value then stays for later instances of the screen.
     */
    private static String BASE_LOCAL_FILE_PATH = "/sdcard/";

    /**
     * Appended to BASE_LOCAL_FILE_PATH when the user reads a local file.
     */
    private static String LOCAL_FILE_PATH = "freeesc.hex";
    /**
     * initView appends the trimmed first line of the device version to this prefix to form
     * mDownloadUrl.
     */
    private static final String BASE_URL = "http://api.firmware.example/container-hex/renren-fast/api/query/";

    private static final int HANDLER_ENTER_BOOTLOADER = 0x11;

    private static final int HANDLER_READ_FILE_COMPLETE = 1;
    private static final int HANDLER_ENTERBOOT_TIMEOUT = 0x102;
    private static final int HANDLER_UPDATE_START_TIMEOUT = 3;
    private static final int HANDLER_SEND_DATA_TIMEOUT = 4;
    /**
     * Shared limit for both the update-start counter and the send-data counter. Each step is sent
     * once and then resent after timeouts 1 to 4; the fifth timeout declares failure.
     */
    private static final int RETRY_UPDATE_MAX_TIME = 5;
    private static final int HANDLER_UPDATE_COMPLETE = 2;
    /**
     * Created in onCreate on the main thread, so every message and posted runnable here runs on
     * the UI thread.
     */
    private EventHandler mHandler;
    private Button mBtnEnter, mBtnStart, mBtnUpdateStart, mBtnExist;
    private TextView mTvFileName, mTvUpdateStatus, mTvFirmareState;
    /**
     * Written by the reader thread in readFile, then checked on the main thread once
     * HANDLER_READ_FILE_COMPLETE arrives.
     */
    private StringBuilder mFileData = null;
    /**
     * Filled from mFileData when the device accepts the update start; mCurGroupIndex is the
     * position of the packet currently awaiting an acknowledgement.
     */
    private List<String> updateGroupPkgList = null;
    private ProgressBar mUpdateProgress;
    private UpdateProgressView mUpdateProgress2;
    private ProgressBar mDlProgress;
    private DownloadProgressView mDlProgress2;
    private TextView tvUpdateFinish;
    private TextView mTvUpdateProgress;
    private TextView mTvVersion;
    private Button mBtDownload, mBtReadLocal;
    private Typeface mArialBlackTypeface;

    private boolean mReadingFile = false;
    private boolean mUpdating = false;
    private int mRetryUpdateTime = 0;
    private int mRetrySendDataTime = 0;

    private PowerManager.WakeLock wakeLock = null;
    private PowerManager powerManager = null;
    /**
     * IDLE after the user confirms, BOOTING while start or data exchange is in progress, TIMEOUT
     * once retries run out, COMPLETE after the device reports the update finished. Back navigation
     * and the exit button branch on it.
     */
    enum BOOT_STATE {
        IDLE, BOOTING, TIMEOUT, COMPLETE
    }
    private BOOT_STATE mState = BOOT_STATE.IDLE;

    private CustomAlertDialog mCustomAlertDialog;
    private DownloadManager mDownloadManager;
    private TextView mTvDlStatus;
    private TextView mTvDlProgress;
    private FrameLayout mFlDlProgress;
    /**
     * Stays empty when the version string has fewer than three lines; the download button is
     * disabled in that case.
     */
    private String mDownloadUrl = "";
    private String dlFileName = "";
    private String dlSavePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "com.lordatia.Upgrade");
        // With reference counting off, the single release in onDestroy undoes the acquire, no
        // matter how often acquire has run.
        wakeLock.setReferenceCounted(false);
        // Acquired with no timeout, so the screen stays bright until onDestroy releases the lock.
        wakeLock.acquire();
        mArialBlackTypeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");

        // Above API 28 the first app-specific external media directory is used, falling back to
        // the app's "file" directory. Below that the shared /sdcard/ root is used. If storage is
        // not mounted on newer versions, the previous static value is kept.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File[] files = BaseApplication.getContext().getExternalMediaDirs();
                for (File file : files) {
                    Log.i(TAG, "dir name=" + file.getName() + " path=" + file.getPath());
                }
                if (files != null && files.length > 0) {
                    BASE_LOCAL_FILE_PATH = files[0].getPath() + "/";
                } else {
                    BASE_LOCAL_FILE_PATH = BaseApplication.getContext().getExternalFilesDir("file").getPath() + "/";
                }
            }
        }else{
            BASE_LOCAL_FILE_PATH = "/sdcard/";
        }

        setContentView(R.layout.activity_upgrade);
        // Must exist before this activity registers as download listener, because
        // onDownloadChanged posts to mHandler.
        mHandler = new EventHandler();

        mDownloadManager = DownloadManager.getInstance();
        mDownloadManager.setDownloadListener(this);
        initView();
    }

    private void initView() {
        TextView tvVersionTitle = findViewById(R.id.tvMenu);
        tvVersionTitle.setTypeface(mArialBlackTypeface);
        mBtReadLocal = findViewById(R.id.readLocal);
        mBtReadLocal.setOnClickListener(this);

        mBtDownload = findViewById(R.id.download);
        mBtDownload.setTypeface(mArialBlackTypeface);
        mBtDownload.setOnClickListener(this);
        mTvDlStatus = findViewById(R.id.tvDlStatus);
        mFlDlProgress = findViewById(R.id.flDlProgress);
        mDlProgress = findViewById(R.id.dlProgress);
        mDlProgress2 = findViewById(R.id.dlProgress2);
        mTvDlProgress = findViewById(R.id.tvDlProgress);

        mTvFileName = findViewById(R.id.tvFileName);
        mTvFirmareState = findViewById(R.id.tvFirmareState);
        mTvUpdateStatus = findViewById(R.id.tvUpdateStatus);
        mUpdateProgress = findViewById(R.id.updateProgress);
        mUpdateProgress2 = findViewById(R.id.updateProgress2);
        mTvUpdateProgress = findViewById(R.id.tvUpdateProgress);
        tvUpdateFinish = findViewById(R.id.tvUpdateFinish);
        findViewById(R.id.ivBack).setOnClickListener(this);

        mTvVersion = findViewById(R.id.tvVersion);
        // The version string is treated as newline-separated lines: the first names the firmware,
        // and the first three are shown together.
        String version = JNIMediaManager.sDeviceVersion;
        Log.i(TAG, "sDeviceVersion2: " + version + " containEnter：" + version.contains("\n"));
        if (TextUtils.isEmpty(version)) {
            mTvVersion.setVisibility(View.INVISIBLE);
        } else {
            String[] lines = version.split("\n");
            mTvVersion.setVisibility(View.VISIBLE);
            if (lines.length >= 3) {
                Log.w(TAG, " len: " + lines.length + " str0: " + lines[0] + " str1: " + lines[1] + " str2: " + lines[2]);
            }
            if ((lines != null) && (lines.length >= 3)) {
                StringBuilder versionText = new StringBuilder();
                String fileName = lines[0];
                // Names longer than three characters lose their last two characters before
                // becoming the download name; for example "ABCDE12" (length 7) becomes "ABCDE".
                // Shorter names are used as they are.
                if(fileName.length() > 3){
                    dlFileName = fileName.substring(0, fileName.length() - 2);
                }else{
                    dlFileName = fileName;
                }
                mDownloadUrl = BASE_URL + dlFileName;
                versionText.append(fileName).append("\n").append(lines[1]).append("\n").append(lines[2]);
                mTvVersion.setText(versionText.toString());
            } else {
                mTvVersion.setVisibility(View.INVISIBLE);
                mBtDownload.setEnabled(false);
            }
        }

        mBtnEnter = findViewById(R.id.btEnter);
        mBtnStart = findViewById(R.id.btStart);
        mBtnExist = findViewById(R.id.btExist);
        mBtnUpdateStart = findViewById(R.id.btUpdateStart);
        mBtnUpdateStart.setTypeface(mArialBlackTypeface);

        mBtnStart.setOnClickListener(this);
        mBtnEnter.setOnClickListener(this);
        mBtnExist.setOnClickListener(this);
        mBtnUpdateStart.setOnClickListener(this);

        // Until a file is loaded, only Exit is usable among the upgrade buttons;
        // HANDLER_READ_FILE_COMPLETE enables Enter and Update Start on success.
        mBtnEnter.setEnabled(false);
        mBtnStart.setEnabled(false);
        mBtnExist.setEnabled(true);
        mBtnUpdateStart.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the DownloadManager singleton so later progress callbacks do not reach
        // this finished activity.
        mDownloadManager.setDownloadListener(null);
        // Drops pending timeouts and posted runnables so nothing resends data or touches views
        // after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (wakeLock != null) {
            //释放wakeLock锁
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Reads on a new thread to keep file I/O off the UI thread. The result goes back through
     * mFileData and a HANDLER_READ_FILE_COMPLETE message handled on the main thread.
     */
    private void readFile(String path) {
        mUpdating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                mFileData = Utils.readLocalFile(path);
                mHandler.sendEmptyMessage(HANDLER_READ_FILE_COMPLETE);
            }
        }).start();
    }

    public void sendPkg() {
        // Cancels the previous packet's timeout first, so at most one send timeout is pending at a
        // time.
        mHandler.removeMessages(HANDLER_SEND_DATA_TIMEOUT);
        // An index equal to the list size means every packet has been acknowledged. The device is
        // told the transfer ended, and its UPDATE_COMPLETE_CMD reply finishes the flow.
        if (mCurGroupIndex == updateGroupPkgList.size()) {
            Log.i(TAG, "升级数据发送完成。");
            MediaOp.upgradeComplete();

        } else {
            Log.i(TAG, "当前发送第" + mCurGroupIndex + "组升级数据。", new Throwable());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int totalCount = updateGroupPkgList.size();
                    // Example with 10 packets: index 3 shows (3+1)*100/10 = 40%. The last packet
                    // (index 9) is skipped here, so the bar holds at 90% until
                    // HANDLER_UPDATE_COMPLETE sets 100%.
                    if (mCurGroupIndex < totalCount - 1) {
                        int progress = (mCurGroupIndex + 1) * 100 / totalCount;
                        mUpdateProgress2.setProgress(progress);
                        mTvUpdateProgress.setText(progress + "%");
                    }
                }
            });
            MediaOp.generalPkg("22", updateGroupPkgList.get(mCurGroupIndex));
            // If no UPDATE_DATA_CMD acknowledgement arrives within 3 s, HANDLER_SEND_DATA_TIMEOUT
            // resends the same packet.
            mHandler.sendEmptyMessageDelayed(HANDLER_SEND_DATA_TIMEOUT, 3000);
        }
    }

    private int mCurGroupIndex = 0;

    @Override
    protected void onResultCallback(ResultBean result) {
        switch (result.cmd) {
            case JNIMediaManager.BOOTLOADER_CMD:
                mHandler.obtainMessage(HANDLER_ENTER_BOOTLOADER).sendToTarget();
                Log.i(TAG, "准备进入升级模式。");
                break;
            case JNIMediaManager.BOOTLOADER_START_CMD:
                // The device accepted the update start, so the 2 s start retry loop stops here.
                mHandler.removeMessages(HANDLER_UPDATE_START_TIMEOUT);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The loaded file is split into packets only after the device accepts the
                        // start. A new transfer therefore always begins from packet 0 with a fresh
                        // retry budget.
                        updateGroupPkgList = MediaOp.sendUpgradeData(mFileData);
                        mCurGroupIndex = 0;
                        mRetrySendDataTime = 0;
                        tvUpdateFinish.setText(R.string.str_upgrade_ing);
                        tvUpdateFinish.setVisibility(View.VISIBLE);
                        mTvUpdateStatus.setText(R.string.str_upgrade_ing);
                        sendPkg();
                        mState = BOOT_STATE.BOOTING;
                        mBtnExist.setEnabled(false);
                        mBtReadLocal.setEnabled(false);
                        mBtDownload.setEnabled(false);
                    }
                },500);
                break;
            case JNIMediaManager.UPDATE_DATA_CMD:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An UPDATE_DATA_CMD reply acknowledges the current packet. The index
                        // advances, and the retry counter resets so each packet gets its own
                        // budget of RETRY_UPDATE_MAX_TIME attempts.
                        mCurGroupIndex++;
                        mRetrySendDataTime = 0;
                        sendPkg();
                        mState = BOOT_STATE.BOOTING;
                        mBtnExist.setEnabled(false);
                    }
                });
                break;
            case JNIMediaManager.UPDATE_COMPLETE_CMD:
                mHandler.obtainMessage(HANDLER_UPDATE_COMPLETE).sendToTarget();
                break;
        }
    }

    @Override
    public void onDownloadChanged(final int progress) {
        // Posted to the main thread because the callback runs the view updates below.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // -1 signals a failed download
                if (progress == -1) {
                    mTvDlStatus.setText(R.string.str_download_fail);
                    ToastUtils.getInstance(UpgradeActivity.this).showToast(R.string.str_download_fail);
                    mBtDownload.setEnabled(true);
                    mBtReadLocal.setEnabled(true);
                    mBtnEnter.setEnabled(false);
                    mBtnStart.setEnabled(false);
                    mBtnExist.setEnabled(true);
                    mBtnUpdateStart.setEnabled(false);
                    mTvFileName.setVisibility(View.INVISIBLE);
                } else if (progress >= 100) {
                    mTvDlStatus.setText(R.string.str_download_succ);
                    ToastUtils.getInstance(UpgradeActivity.this).showToast(R.string.str_download_succ);
                    readFile(DownloadManager.BASE_PATH + DownloadManager.sRealFileName);
                    mDlProgress2.setProgress(100);
                    mTvDlProgress.setText("100%");
                    mTvFileName.setVisibility(View.VISIBLE);
                    // The shown name is cut at the first dot, so "abc.v2.hex" is displayed as
                    // "abc".
                    String fileName = DownloadManager.sRealFileName.substring(0, DownloadManager.sRealFileName.indexOf("."));
                    mTvFileName.setText(getString(R.string.str_download_succ)+"\n" + fileName+"\nFirmware is available,please start the upgrade");
                } else {
                    // While the download runs, both load buttons stay disabled so no second read
                    // or download can start.
                    mBtDownload.setEnabled(false);
                    mBtReadLocal.setEnabled(false);
                    mDlProgress2.setProgress(progress);
                    mTvDlProgress.setText(progress + "%");
                }
            }
        });

    }

    /**
     * Asks for confirmation before putting the device into its bootloader. mCustomAlertDialog is
     * assigned from the builder chain before either button can be clicked, so the listeners can
     * dismiss it.
     */
    private void startUpdateDialogAsk() {
        final String ok = getString(R.string.str_btn_ok);
        final String cancel = getString(R.string.str_btn_cancel);
        final CustomAlertDialog dialog = new CustomAlertDialog(this).createDialog();
        mCustomAlertDialog=dialog.setPositiveButton(ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomAlertDialog.dismiss();
                mBtnEnter.setEnabled(false);
                mBtnUpdateStart.setEnabled(false);
                //发送升级指令。
                MediaOp.enterBootloader();
                mHandler.removeMessages(HANDLER_ENTERBOOT_TIMEOUT);
                // If no BOOTLOADER_CMD reply cancels this within 3 s, HANDLER_ENTERBOOT_TIMEOUT
                // re-enables Enter so the user can try again.
                mHandler.sendEmptyMessageDelayed(HANDLER_ENTERBOOT_TIMEOUT, 3000);
                mState = BOOT_STATE.IDLE;
            }
        }).setNegativeButton(cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomAlertDialog.dismiss();
            }
        }).setCancelText("Are you sure?").setTvContentInvisibility();
        mCustomAlertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a transfer is BOOTING or a download is running; after TIMEOUT,
        // COMPLETE or IDLE with no download, the screen closes.
        if (mState != BOOT_STATE.BOOTING && !mDownloadManager.isDownloading()) {
            finish();
        } else if (mState == BOOT_STATE.COMPLETE) {
            BluetoothLeManager.getInstance().disConnectDevice();
            mBtnExist.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
                onBackPressed();
        } else if (id == R.id.readLocal) {
                mBtReadLocal.setEnabled(false);
                mBtDownload.setEnabled(false);
                // Both load buttons stay disabled until HANDLER_READ_FILE_COMPLETE re-enables
                // them, whether the read succeeds or fails.
                readFile(BASE_LOCAL_FILE_PATH+LOCAL_FILE_PATH);
                mTvFileName.setVisibility(View.INVISIBLE);
                // The path is set but kept hidden; the file-complete handler shows it only when
                // the read produced data.
                mTvFileName.setText(BASE_LOCAL_FILE_PATH+LOCAL_FILE_PATH);
        } else if (id == R.id.download) {
                mBtReadLocal.setEnabled(false);
                mBtDownload.setEnabled(false);
                mBtnEnter.setEnabled(false);
                mBtnStart.setEnabled(false);
                mBtnExist.setEnabled(false);
                mTvDlStatus.setVisibility(View.VISIBLE);
                mFlDlProgress.setVisibility(View.VISIBLE);
                // Progress and completion come back through onDownloadChanged, which restores the
                // buttons on failure.
                mDownloadManager.startDownload(mDownloadUrl);

        } else if (id == R.id.btUpdateStart || id == R.id.btEnter) {
                startUpdateDialogAsk();
        } else if (id == R.id.btStart) {
                // Manually restarts the update-start handshake, with the same 2 s retry loop that
                // HANDLER_ENTER_BOOTLOADER arms.
                MediaOp.updateStart();
                mRetryUpdateTime = 0;
                mHandler.removeMessages(HANDLER_UPDATE_START_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_START_TIMEOUT, 2000);
                mBtnStart.setEnabled(false);
                mBtnExist.setEnabled(false);
                mState = BOOT_STATE.BOOTING;
        } else if (id == R.id.btExist) {
                // After a finished upgrade, Exit disconnects the device instead of leaving the
                // screen; otherwise it behaves like Back.
                if (mState == BOOT_STATE.COMPLETE) {
                    BluetoothLeManager.getInstance().disConnectDevice();
                    mBtnExist.setEnabled(false);
                } else {
                    onBackPressed();
                }
        }
    }

    /**
     * Runs on the main looper and carries out the protocol steps, file-load results and every
     * timeout and retry.
     */
    class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ENTER_BOOTLOADER:
                    mBtnEnter.setEnabled(false);
                    mBtnStart.setEnabled(true);
                    mBtnExist.setEnabled(true);
                    mBtnUpdateStart.setEnabled(false);
                    // Stops the bootloader-entry timeout, then immediately begins the update-start
                    // handshake. Start is enabled and disabled again in the same pass, so the user
                    // never has to press it on this path.
                    mHandler.removeMessages(HANDLER_ENTERBOOT_TIMEOUT);
                    tvUpdateFinish.setText(R.string.str_enter_bootloader);
                    tvUpdateFinish.setVisibility(View.VISIBLE);

                    MediaOp.updateStart();
                    mRetryUpdateTime = 0;
                    mHandler.removeMessages(HANDLER_UPDATE_START_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_START_TIMEOUT, 2000);
                    mBtnStart.setEnabled(false);
                    mBtnExist.setEnabled(false);
                    mState = BOOT_STATE.BOOTING;
                    
                    break;
                case HANDLER_READ_FILE_COMPLETE:
                    // An empty result counts as a failed read just like null. The UI returns to
                    // the "load a file" state and shows the folder where the local file is
                    // expected.
                    if (mFileData == null || mFileData.length() == 0) {
                        Log.i(TAG, "读取升级文件出错。");
                        mBtDownload.setEnabled(true);
                        mBtReadLocal.setEnabled(true);
                        mBtnEnter.setEnabled(false);
                        mBtnStart.setEnabled(false);
                        mBtnExist.setEnabled(true);
                        mBtnUpdateStart.setEnabled(false);
                        mTvFileName.setVisibility(View.INVISIBLE);
                        mTvFirmareState.setText(getString(R.string.str_pls_loading_firmare)+"\n"+BASE_LOCAL_FILE_PATH);
                        ToastUtils.getInstance(UpgradeActivity.this).showToast(getString(R.string.str_read_upgrade_file_err));
                    } else {
                        Log.i(TAG, "升级文件读取完成，mFileData len: " + mFileData.length());
                        mTvFileName.setVisibility(View.VISIBLE);
                        mTvFirmareState.setText(R.string.str_firmware_load_finish);
                        mBtDownload.setEnabled(true);
                        mBtReadLocal.setEnabled(true);
                        // Enter and Update Start both open the confirmation dialog, so either one
                        // can begin the upgrade once a file is loaded.
                        mBtnEnter.setEnabled(true);
                        mBtnStart.setEnabled(false);
                        mBtnExist.setEnabled(true);
                        mBtnUpdateStart.setEnabled(true);
                    }

                    break;
                case HANDLER_UPDATE_COMPLETE:
                    Log.i(TAG, "升级完成。 ");
                    mTvUpdateStatus.setText(R.string.str_upgrade_success);
                    tvUpdateFinish.setText(R.string.str_upgrade_success);
                    tvUpdateFinish.setVisibility(View.VISIBLE);
                    ToastUtils.getInstance(UpgradeActivity.this).showToast(R.string.str_upgrade_success);
                    mUpdateProgress2.setProgress(100);
                    mTvUpdateProgress.setText("100%");
                    mBtnExist.setEnabled(true);
                    mBtnUpdateStart.setEnabled(false);
                    mBtReadLocal.setEnabled(true);
                    mBtDownload.setEnabled(true);
                    // COMPLETE changes Back and Exit into disconnecting the device.
                    mState = BOOT_STATE.COMPLETE;
                    break;
                case HANDLER_UPDATE_START_TIMEOUT:
                    // Trace: the first send schedules timeout 1; timeouts 1 to 4 each resend and
                    // reschedule 2 s later; at timeout 5 the upgrade is marked failed, roughly 10
                    // s after the first attempt.
                    mRetryUpdateTime++;
                    mHandler.removeMessages(HANDLER_UPDATE_START_TIMEOUT);
                    if (mRetryUpdateTime == RETRY_UPDATE_MAX_TIME) {
                        ToastUtils.getInstance(UpgradeActivity.this).showToast(getString(R.string.str_update_fail));
                        mState = BOOT_STATE.TIMEOUT;
                        mBtnExist.setEnabled(true);
                        // After a failed handshake both load buttons stay disabled; Exit is the
                        // only way out.
                        mBtReadLocal.setEnabled(false);
                        mBtDownload.setEnabled(false);
                        mTvUpdateStatus.setText(R.string.str_upgrade_fail);
                    } else {
                        MediaOp.updateStart();
                        mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_START_TIMEOUT, 2000);
                    }
                    break;
                case HANDLER_SEND_DATA_TIMEOUT:

                    // This counter is reset by each acknowledgement, so only consecutive timeouts
                    // on the same packet count toward failure; that failure comes about 15 s after
                    // the packet was first sent.
                    mRetrySendDataTime++;
                    if (mRetrySendDataTime == RETRY_UPDATE_MAX_TIME) {
                        ToastUtils.getInstance(UpgradeActivity.this).showToast(getString(R.string.str_update_fail));
                        mState = BOOT_STATE.TIMEOUT;
                        mBtnExist.setEnabled(true);

                        mTvUpdateStatus.setText(R.string.str_upgrade_fail);
                        mBtReadLocal.setEnabled(false);
                        mBtDownload.setEnabled(false);
                    } else {
                        Log.i(TAG, "当前发送第" + mCurGroupIndex + "组升级数据。", new Throwable());
                        // Resends the packet at the current index without advancing it; only an
                        // acknowledgement moves to the next packet.
                        MediaOp.generalPkg("22", updateGroupPkgList.get(mCurGroupIndex));
                        mHandler.sendEmptyMessageDelayed(HANDLER_SEND_DATA_TIMEOUT, 3000);
                    }

                    break;
                case HANDLER_ENTERBOOT_TIMEOUT:
                    // Enter was disabled when the dialog was confirmed; re-enabling it lets the
                    // user ask the device to enter the bootloader again.
                    mBtnEnter.setEnabled(true);
                    ToastUtils.getInstance(UpgradeActivity.this).showToast(getString(R.string.str_enter_bootloader_timeout));
                    break;
            }
        }
    }


    /**
     * Starts this screen with an explicit intent from the given activity.
     */
    public static void launchActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UpgradeActivity.class);
        activity.startActivity(intent);
    }
}
