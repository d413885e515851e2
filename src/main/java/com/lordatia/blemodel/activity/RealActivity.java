/*
 * Shows live telemetry values read from a device through MediaOp, in two phases. First it requests
 * parameter items one index at a time with MediaOp.getRealDataCount, storing each in the static
 * mRealDataList and adding a RealItemView per item; a START_GET_REAL_DATA_CMD result then switches
 * to MediaOp.getRealData, whose values are written into those beans and views. Results reach
 * onResultCallback, which forwards successes as handler messages to handleMessage. Every request
 * arms a 300 ms timeout message, and failures and timeouts share one retry counter capped at five.
 * The static list and completion flag outlive the activity, so a later visit skips straight to the
 * value phase.
 */
package com.lordatia.blemodel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordatia.blemodel.data.JNIMediaManager;
import com.lordatia.blemodel.data.MediaOp;
import com.lordatia.blemodel.data.RealDataBean;
import com.lordatia.blemodel.data.ResultBean;
import com.lordatia.blemodel.views.RealItemView;
import com.lordatia.blemodel.views.ToastUtils;
import com.lordatia.blemodel_jp2.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 实时数据页
 **/
public class RealActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TAG_RealActivity";

    private static final int HANDLER_GET_REAL_INFO = 1;//读取遥测信息
    private static final int HANDLER_GET_REAL_DATA = 2;//读取实时数据

    /**
     * Timeout codes are kept apart from the result codes 1 and 2 because all four are dispatched
     * by the same switch in handleMessage.
     */
    private static final int HANDLER_GET_REAL_INFO_TIMEOUT = 256;//读取遥测信息超时
    private static final int HANDLER_GET_REAL_DATA_TIMEOUT = HANDLER_GET_REAL_INFO_TIMEOUT + 1;//读取实时数据超时

    //请求超时时间：毫秒
    private static final int GET_REAL_TIMEOUT_TIME = 300;
    //重试最大次数
    private static final int RETRY_MAX_COUNT = 5;

    /**
     * Index of the item requested next; it advances only after a new item is stored, so every
     * retry re-requests the same index.
     */
    private int mReqIndex = 0;
    /**
     * Keyed by each bean's own index field and iterated in arrival order. Being static, it
     * survives this activity and is used to rebuild the views on a later visit.
     */
    public static LinkedHashMap<Integer, RealDataBean> mRealDataList = new LinkedHashMap<>();//存储遥测数据
    /**
     * Set when START_GET_REAL_DATA_CMD arrives and never cleared in this class, so later onCreate
     * calls take the rebuild branch instead of reading items again.
     */
    public static boolean mGetRealDataComplete = false;//是否已成功获取了遥测数据

    private LinearLayout mLlParam;
    private ProgressBar mProgressBar;
    private TextView mTvStep;
    private Typeface mArialBlackTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "com.lordatia.Upgrade");
        // Not reference-counted, so the single release in onDestroy drops the lock however many
        // times it was acquired.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        setContentView(R.layout.activity_real_data);
        mArialBlackTypeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        initView();
        // Rebuilds one view per stored bean in map order, so mItemViewList positions line up with
        // the map, then requests values directly.
        if (mGetRealDataComplete) {//实时数据已接收完
            Log.i(TAG, "实时数据已存在。");
            for (RealDataBean bean : mRealDataList.values()) {
                addParamView(bean);
            }
            updateStep(false, false);
            MediaOp.getRealData();
            mHandler.removeMessages(HANDLER_GET_REAL_DATA_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_DATA_TIMEOUT, GET_REAL_TIMEOUT_TIME);
        } else {//实时数据未接收完
            // Items are re-read from index 0, because mReqIndex starts at 0 in each new instance.
            mRealDataList.clear();//重头开始
            MediaOp.getRealDataCount(mReqIndex);
            updateStep(true, false);
            mHandler.removeMessages(HANDLER_GET_REAL_INFO_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_INFO_TIMEOUT, GET_REAL_TIMEOUT_TIME);
        }
    }

    /**
     * Must run after setContentView and before addParamView or updateStep, which use mLlParam,
     * mProgressBar and mTvStep.
     */
    private void initView() {
        TextView tvDataInfo = findViewById(R.id.tvDataInfo);
        tvDataInfo.setTypeface(mArialBlackTypeface);

        findViewById(R.id.ivBack).setOnClickListener(this);
        mTvStep = findViewById(R.id.tvStep);
        findViewById(R.id.ivHouse).setOnClickListener(this);
        mProgressBar = findViewById(R.id.progressBar);
        mLlParam = findViewById(R.id.llParam);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here ends the screen-on hold taken in onCreate.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * show true displays the progress bar and hides the step text; show false hides both. Either
     * value of animation gives the same visibility.
     */
    private void updateStep(boolean show, boolean animation) {
        if (show) {
            if (animation) {
                mProgressBar.setVisibility(View.VISIBLE);
                mTvStep.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mTvStep.setVisibility(View.GONE);
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            mTvStep.setVisibility(View.GONE);
        }
    }


    /**
     * One counter for both phases, bumped by error results and by timeouts, and reset to 0 on
     * success or when it reaches RETRY_MAX_COUNT.
     */
    private int mRetryReqRealTime;

    //动态添加参数布局
    private void addParamView(RealDataBean bean) {
        // Each item gets a fresh RealItemView appended to mLlParam; mItemViewList grows in step so
        // the same position finds it later.
        RealItemView realItemView = new RealItemView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        realItemView.setLayoutParams(lp);
        realItemView.setRealBean(bean);
        mLlParam.addView(realItemView);

        // The colour depends on the list size before this view is added, by integer division.
        // Sizes 0–1 give red, 2–3 green, 4–5 blue, 6–7 yellow, and 8 or more purple; for example,
        // size 5 gives 5/2=2 and 5/4=1, then 5/6=0, so blue.
        if (mItemViewList.size() / 2 == 0) {
            realItemView.setItemBackground(R.drawable.bg_real_data_item_red);
        } else if (mItemViewList.size() / 4 == 0) {
            realItemView.setItemBackground(R.drawable.bg_real_data_item_green);
        } else if (mItemViewList.size() / 6 == 0) {
            realItemView.setItemBackground(R.drawable.bg_real_data_item_blue);
        } else if (mItemViewList.size() / 8 == 0) {
            realItemView.setItemBackground(R.drawable.bg_real_data_item_yello);
        } else {
            realItemView.setItemBackground(R.drawable.bg_real_data_item_purple);
        }
        mItemViewList.add(realItemView);
    }

    private List<RealItemView> mItemViewList = new ArrayList<>();


    @Override
    protected void onResultCallback(ResultBean bean) {
        Log.i(TAG, "onResultChange cmd: " + bean.cmd);
        if (null == bean) {
            return;
        }
        switch (bean.cmd) {
            case JNIMediaManager.REQ_REAL_DATA_COUNT_CMD://获取实时信息标志
                // isComplete true means a finished reply; an error flag or a null obj counts as a
                // failed try.
                if (bean.isComplete) {//读取到准确的遥测数据
                    if (null != bean.obj) {
                        RealDataBean realDataBean = (RealDataBean) bean.obj;
                        if (realDataBean.error) {
                            mRetryReqRealTime++;
                            if (mRetryReqRealTime == RETRY_MAX_COUNT) {
                                mRetryReqRealTime = 0;
                                // UI work is posted to mHandler instead of being done in the
                                // callback. On the fifth failure the loop stops: no new request or
                                // timeout is armed, and hiding the progress bar lets back
                                // navigation work again.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.getInstance(RealActivity.this).showToast(getString(R.string.str_get_real_data_timeout));
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateStep(true, true);
                                    }
                                });
                                MediaOp.getRealDataCount(mReqIndex);
                                mHandler.removeMessages(HANDLER_GET_REAL_INFO_TIMEOUT);
                                mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_INFO_TIMEOUT, GET_REAL_TIMEOUT_TIME);
                            }
                        } else {
                            // Success goes to HANDLER_GET_REAL_INFO; the pending timeout is not
                            // cancelled here but is replaced when that case sends the next
                            // request.
                            mHandler.obtainMessage(HANDLER_GET_REAL_INFO, bean.obj).sendToTarget();
                        }
                    } else {
                        mRetryReqRealTime++;
                        if (mRetryReqRealTime == RETRY_MAX_COUNT) {
                            mRetryReqRealTime = 0;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.getInstance(RealActivity.this).showToast(getString(R.string.str_get_real_data_timeout));
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateStep(true, true);
                                }
                            });
                            MediaOp.getRealDataCount(mReqIndex);
                            mHandler.removeMessages(HANDLER_GET_REAL_INFO_TIMEOUT);
                            mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_INFO_TIMEOUT, GET_REAL_TIMEOUT_TIME);
                        }
                    }
                } else {

                    // An incomplete reply only restarts the 300 ms wait and does not count as a
                    // retry.
                    mHandler.removeMessages(HANDLER_GET_REAL_INFO_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_INFO_TIMEOUT, GET_REAL_TIMEOUT_TIME);
                }
                break;
            case JNIMediaManager.START_GET_REAL_DATA_CMD://开始读取实时数据
                // Switches to the value phase. The info timeout is cancelled so it cannot
                // re-request items after the switch.
                mGetRealDataComplete = true;
                mRetryReqRealTime = 0;
                MediaOp.getRealData();//读取实时数据
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStep(false, false);
                    }
                });
                mHandler.removeMessages(HANDLER_GET_REAL_INFO_TIMEOUT);

                mHandler.removeMessages(HANDLER_GET_REAL_DATA_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_DATA_TIMEOUT, GET_REAL_TIMEOUT_TIME);
                break;
            case JNIMediaManager.GET_REAL_DATA_CMD://实时数据结果
                if (bean.isComplete) {//获取准确的实时数据
                    if (null != bean.obj) {
                        // Cancelled before forwarding so a late timeout does not count a retry for
                        // data that already arrived.
                        mHandler.removeMessages(HANDLER_GET_REAL_DATA_TIMEOUT);
                        mHandler.obtainMessage(HANDLER_GET_REAL_DATA, bean.obj).sendToTarget();
                    } else {
                        mRetryReqRealTime++;
                        if (mRetryReqRealTime == RETRY_MAX_COUNT) {
                            mRetryReqRealTime = 0;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.getInstance(RealActivity.this).showToast(getString(R.string.str_get_real_timeout));
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            MediaOp.getRealData();//读取实时数据
                            mHandler.removeMessages(HANDLER_GET_REAL_DATA_TIMEOUT);
                            mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_DATA_TIMEOUT, GET_REAL_TIMEOUT_TIME);
                        }
                    }
                } else {
                    // As in the item phase, a partial reply only extends the wait.
                    mHandler.removeMessages(HANDLER_GET_REAL_DATA_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_DATA_TIMEOUT, GET_REAL_TIMEOUT_TIME);
                }
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_GET_REAL_INFO_TIMEOUT:
                // Example: starting at 0, timeouts 1 to 4 each re-send the same index, and the
                // fifth reaches 5, resets to 0 and stops retrying.
                mRetryReqRealTime++;
                if (mRetryReqRealTime == RETRY_MAX_COUNT) {
                    mRetryReqRealTime = 0;
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    updateStep(true, true);
                    MediaOp.getRealDataCount(mReqIndex);
                    mHandler.removeMessages(HANDLER_GET_REAL_INFO_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_INFO_TIMEOUT, GET_REAL_TIMEOUT_TIME);
                }
                break;
            case HANDLER_GET_REAL_DATA_TIMEOUT:
                mRetryReqRealTime++;
                if (mRetryReqRealTime == RETRY_MAX_COUNT) {
                    // The value phase gives up with no message and no new request; the progress
                    // bar is already hidden in this phase.
                    mRetryReqRealTime = 0;
                } else {
                    MediaOp.getRealData();
                    mHandler.removeMessages(HANDLER_GET_REAL_DATA_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_DATA_TIMEOUT, GET_REAL_TIMEOUT_TIME);
                }
                break;
            case HANDLER_GET_REAL_INFO:
                mRetryReqRealTime = 0;
                RealDataBean bean = (RealDataBean) msg.obj;
                Log.i(TAG, "收到实时参数项bean: " + bean + " mReqIndex: " + mReqIndex + " mRealDataList.size: " + mRealDataList.size());

                //已存在的参数项不再重复添加
                if (!mRealDataList.containsKey(bean.index)) {
                    // A known index skips this whole block, so no next request is sent and any
                    // info timeout still pending retries the same mReqIndex. A new item triggers
                    // the request for the following index.
                    mRealDataList.put(bean.index, bean);
                    addParamView(bean);
                    mReqIndex++;
                    MediaOp.getRealDataCount(mReqIndex);
                    updateStep(true, false);
                    mHandler.removeMessages(HANDLER_GET_REAL_INFO_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(HANDLER_GET_REAL_INFO_TIMEOUT, GET_REAL_TIMEOUT_TIME);
                }
                break;
            case HANDLER_GET_REAL_DATA://收到实时数据
                mRetryReqRealTime = 0;
                List<Float> data = (List<Float>) msg.obj;
                // Values are copied before the loop, so the loop works on its own list.
                List<Float> newData = new ArrayList<>();
                newData.addAll(data);
                int size = newData.size();

                Log.i(TAG, "收到实时数据，content: " + msg.obj + " size: " + size);

                // Values beyond the number of stored items are ignored.
                for (int i = 0; i < size; i++) {
                    if (i < mRealDataList.size()) {
                        // get(i) looks up by key while mItemViewList.get(i) goes by position.
                        // Value i lands on the bean whose index is i, and the two agree when items
                        // arrived with indexes 0, 1, 2 and so on in order.
                        RealDataBean realDataBean = mRealDataList.get(i);
                        realDataBean.data = newData.get(i);
                        mItemViewList.get(i).setRealBean(realDataBean);
                    }
                }
                // No new value request is sent here; only the timeout is cleared.
                mHandler.removeMessages(HANDLER_GET_REAL_DATA_TIMEOUT);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the progress bar shows, that is while items are still being read
        // or retried.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        finish();
    }

    /**
     * Starts this page from the given activity with no extras, since all state comes from the
     * static fields and MediaOp.
     */
    public static void launchActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RealActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons go through onBackPressed, so they are also blocked while loading.
        if (id == R.id.ivBack || id == R.id.ivHouse) {
                onBackPressed();
        }
    }

    /**
     * Created in onCreate and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock = null;
    private PowerManager powerManager = null;

}
