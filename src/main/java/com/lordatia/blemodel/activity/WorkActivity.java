/*
 * Android screen that loads a device's parameter categories and then its parameters one frame at a
 * time through MediaOp, shows them as ParamItemView rows grouped by category, and sends edited or
 * factory-default values back. Loading runs in two phases: categories are requested by
 * mReqParamCategoryIndex, then parameters by mReqParamIndex, and mReqParamIndex at -1 marks the
 * first phase. Each reply reaching onResultCallback is forwarded as a handler message to
 * handleMessage, which stores it, requests the next index and re-arms a 1500 ms timeout. The
 * loaded maps and completion flags are static, so a later instance of the screen rebuilds its rows
 * without asking the device again. Writes and resets share one 3000 ms timeout, and
 * mIsModifyDefault decides which request a retry repeats.
 */
package com.lordatia.blemodel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordatia.blemodel.data.JNIMediaManager;
import com.lordatia.blemodel.data.MediaOp;
import com.lordatia.blemodel.data.ParamBean;
import com.lordatia.blemodel.data.ParamCategoryBean;
import com.lordatia.blemodel.data.ResultBean;
import com.lordatia.blemodel.data.Utils;
import com.lordatia.blemodel.views.CustomAlertDialog;
import com.lordatia.blemodel.views.ParamItemView;
import com.lordatia.blemodel.views.ToastUtils;
import com.lordatia.blemodel_jp2.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WorkActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "TAG_WorkActivity";
	//设备返回的参数类别
	private static LinkedHashMap<Integer, ParamCategoryBean> mParamCategoryList = new LinkedHashMap<>();
	//参数项
	private static LinkedHashMap<Integer, ParamBean> mParamList = new LinkedHashMap<>();
	/**
	 * Set true in onResultCallback on the category-end frame; onCreate reads it to skip the
	 * category phase.
	 */
	public static boolean mCategoryLoadComplete;
	public static boolean mParamLoadComplete;
	private Typeface mTypeface;
	private Typeface mArialBlackTypeface;
	private List<ParamItemView> mItemViewList = new ArrayList<>();
	
	/**
	 * Index of the next category frame to request; readData starts it at 0 and each new category
	 * advances it by one.
	 */
	private int mReqParamCategoryIndex = -1;
	/**
	 * Index of the next parameter frame to request. At -1 the category phase is still running,
	 * which is how the timeout handler chooses between reqParaCategory and sendReqParaStart.
	 */
	private int mReqParamIndex = -1;
	/**
	 * Counts consecutive timeouts and error frames for the current load request. Both phases share
	 * it, and each accepted frame resets it to 0. At 10 the load stops, so with the 1500 ms timer
	 * a silent device is given about 15 s.
	 */
	private int mRetryReqParamTime = 0;
	private static final int REQ_PARAM_TIMEOUT_TIME = 1500;
	private final int mReqParamMaxRetryCount = 10;
	
	/**
	 * Counts modify timeouts. The fifth one ends the attempt, so a silent device gets the first
	 * send plus four resends, 5 × 3000 ms = 15 s in all.
	 */
	private int mRetryModifyParamTime = 0;
	private final int mModifyParamMaxRetryCount = 5;
	
	/**
	 * True while a factory reset is in flight and false for a write. It picks which request a
	 * modify timeout repeats and which button setBtnEnable(false) disables.
	 */
	private boolean mIsModifyDefault = false;
	private static final int HANDLER_MODIFY_PARAM_SUCC = 3;
	private static final int HANDLER_RET_PARAM_CATEGORY_SUCC = 4;
	private static final int HANDLER_RET_PARAM_CATEGORY_END = 5;
	private static final int HANDLER_RET_PARAM_SUCC = 6;
	private static final int HANDLER_RET_PARAM_END = 7;
	private static final int HANDLER_RET_PARAM_TIMEOUT = 8;
	private static final int HANDLER_GET_REAL_COUNT = 9;
	private static final int HANDLER_MODIFY_PARAM_TIMEOUT = 257;
	
	private LinearLayout mIvSwitchLeft,mIvSwitchRight;
	//参数项
	private LinearLayout mLlParam;
	//参数类别
	private LinearLayout mLlCategory;
	//底部参数类别名
	private TextView mTvCategory;

	//模式
	private SHOW_MODE mShowMode = SHOW_MODE.TITLE_MODE;
	//参数类别标题页面
	private LinearLayout mLlCategoryTitle,mLlCategoryContent;
	//参数类别标题tv
	private TextView mTvCategoryName1,mTvCategoryName2,mTvCategoryName3,mTvCategoryName4,mTvCategoryName5;
	//回归设定
	private Button mBtReset;
	//保存按钮
	private Button mBtWrite;
	private RelativeLayout mRlCategoryTitle;
	private TextView mTvTopCategoryTitle;
	//当前显示的参数类别
	private int mCurParamCategory = 0;
	//类别颜色值表
	private List<Integer> mCategoryColor = new ArrayList<>();
	private ProgressBar mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_work);
		
		mTypeface = Typeface.createFromAsset(getAssets(), "FranklinGothicHeavy.ttf"); 
		mArialBlackTypeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
		initCategoryColor();
		initView();

		setBtnEnable(false);
		// Cached categories and parameters are rebuilt from the static maps with no device
		// traffic; cached categories alone restart only the parameter phase; otherwise everything
		// is cleared and readData starts from category 0.
		if(mCategoryLoadComplete){
			Log.i(TAG, "参数类别已加载完成。");
			mLlCategory.setVisibility(View.VISIBLE);
			if(mParamLoadComplete){
				Log.i(TAG, "参数项已加载完成，直接显示界面");
				for(ParamBean bean : mParamList.values()){
					addParamView(bean);
				}
				updateCategoryTitle();
				addEmptyView();
				setBtnEnable(true);
				updateStep(true, false, false);
			}else{
				Log.i(TAG, "参数项未加载，获取参数项");
				updateStep(false, false, false);
				mParamList.clear();
				// Reuses the category-end case of handleMessage, which sets mReqParamIndex to 0
				// and sends the first parameter request.
				mHandler.obtainMessage(HANDLER_RET_PARAM_CATEGORY_END).sendToTarget();
			}
		}else{
			updateStep(false, false, false);
			mParamCategoryList.clear();
			mParamList.clear();
			mParamLoadComplete = false;
			readData();
		}

	}
	
	/**
	 * Binds views, fonts and click listeners, then applies mShowMode, which starts as TITLE_MODE
	 * so the category title page is shown first.
	 */
	private void initView(){
		TextView tvGrandMenu = findViewById(R.id.tvGrandMenu);
		tvGrandMenu.setTypeface(mArialBlackTypeface);
		
		mLlCategoryTitle = findViewById(R.id.llCategoryTitle);
		mLlCategoryContent = findViewById(R.id.llCategoryContent);
		mTvCategoryName1 = findViewById(R.id.tvCategoryName1);
		mTvCategoryName2 = findViewById(R.id.tvCategoryName2);
		mTvCategoryName3 = findViewById(R.id.tvCategoryName3);
		mTvCategoryName4 = findViewById(R.id.tvCategoryName4);
		mTvCategoryName5 = findViewById(R.id.tvCategoryName5);
		mTvCategoryName1.setOnClickListener(this);
		mTvCategoryName2.setOnClickListener(this);
		mTvCategoryName3.setOnClickListener(this);
		mTvCategoryName4.setOnClickListener(this);
		mTvCategoryName5.setOnClickListener(this);
		mTvCategoryName1.setTypeface(mTypeface);
		mTvCategoryName2.setTypeface(mTypeface);
		mTvCategoryName3.setTypeface(mTypeface);
		mTvCategoryName4.setTypeface(mTypeface);
		mTvCategoryName5.setTypeface(mTypeface);

		findViewById(R.id.ivHomeHouse).setOnClickListener(this);
		mRlCategoryTitle = findViewById(R.id.rlCategoryTitle);
		findViewById(R.id.ivHouse).setOnClickListener(this);
		mTvTopCategoryTitle = findViewById(R.id.tvTopCategoryTitle);
		mTvTopCategoryTitle.setTypeface(mTypeface);

		mBtReset = findViewById(R.id.btReset);
		mBtWrite = findViewById(R.id.btWrite);
		mBtReset.setTypeface(mTypeface);
		mBtWrite.setTypeface(mTypeface);
		
		mProgressBar = findViewById(R.id.progressBar);
		mLlParam = findViewById(R.id.llParam);
		mLlCategory = findViewById(R.id.llCategory);
		mIvSwitchLeft = findViewById(R.id.ivSwitchLeft);
		mIvSwitchRight = findViewById(R.id.ivSwitchRight);
		mTvCategory = findViewById(R.id.tvCategory);
		mBtReset.setOnClickListener(this);
		mBtWrite.setOnClickListener(this);
		mIvSwitchLeft.setOnClickListener(this);
		mIvSwitchRight.setOnClickListener(this);
		
		changeViewByShowMode();
	}
	
	/**
	 * Position n holds the colour for category n, as read by updateTopCategoryTitleView.
	 */
	private void initCategoryColor(){
		mCategoryColor.add(R.color.category_color_1);
		mCategoryColor.add(R.color.category_color_2);
		mCategoryColor.add(R.color.category_color_3);
		mCategoryColor.add(R.color.category_color_4);
		mCategoryColor.add(R.color.category_color_5);
	}

	/**
	 * Looks the map up by keys 0 to 4, so titles appear only for categories numbered in that
	 * range. With three categories keyed 0..2, title buttons 4 and 5 are not touched.
	 */
	private void updateCategoryTitle(){
		int categorySize = mParamCategoryList.size();
		if(categorySize > 0){
			mTvCategoryName1.setVisibility(View.VISIBLE);
			mTvCategoryName1.setText(mParamCategoryList.get(0).name);
			if(categorySize > 1){
				mTvCategoryName2.setVisibility(View.VISIBLE);
				mTvCategoryName2.setText(mParamCategoryList.get(1).name);
				if(categorySize > 2){
					mTvCategoryName3.setVisibility(View.VISIBLE);
					mTvCategoryName3.setText(mParamCategoryList.get(2).name);
					if(categorySize > 3){
						mTvCategoryName4.setVisibility(View.VISIBLE);
						mTvCategoryName4.setText(mParamCategoryList.get(3).name);
						if(categorySize > 4){
							mTvCategoryName5.setVisibility(View.VISIBLE);
							mTvCategoryName5.setText(mParamCategoryList.get(4).name);
						}
					}
				}
			}
		}
	}

	/**
	 * Recolours the top bar, category strip and both buttons for mCurParamCategory; the name is
	 * set only when the map has that key.
	 */
	private void updateTopCategoryTitleView() {
		// mCategoryColor has five entries, so any category past the fourth gets the fifth colour, as
		// it gets the fifth set of backgrounds in the chain below.
		mRlCategoryTitle.setBackgroundColor(getResources().getColor(mCategoryColor.get(Math.min(mCurParamCategory, mCategoryColor.size() - 1))));
		ParamCategoryBean bean =  mParamCategoryList.get(mCurParamCategory);
		if(bean != null){
			mTvTopCategoryTitle.setText(bean.name);
		}

		if(mCurParamCategory == 0){
			mLlCategory.setBackgroundResource(R.drawable.settings_title_bg_cagetory_1);
			mBtReset.setBackgroundResource(R.drawable.main_def_btn_category_1);
			mBtWrite.setBackgroundResource(R.drawable.main_save_btn_category_1);
		}else if(mCurParamCategory == 1){
			mLlCategory.setBackgroundResource(R.drawable.settings_title_bg_cagetory_2);
			mBtReset.setBackgroundResource(R.drawable.main_def_btn_category_2);
			mBtWrite.setBackgroundResource(R.drawable.main_save_btn_category_2);
		}else if(mCurParamCategory == 2){
			mLlCategory.setBackgroundResource(R.drawable.settings_title_bg_cagetory_3);
			mBtReset.setBackgroundResource(R.drawable.main_def_btn_category_3);
			mBtWrite.setBackgroundResource(R.drawable.main_save_btn_category_3);
		}else if(mCurParamCategory == 3){
			mLlCategory.setBackgroundResource(R.drawable.settings_title_bg_cagetory_4);
			mBtReset.setBackgroundResource(R.drawable.main_def_btn_category_4);
			mBtWrite.setBackgroundResource(R.drawable.main_save_btn_category_4);
		}else{
			mLlCategory.setBackgroundResource(R.drawable.settings_title_bg_cagetory_5);
			mBtReset.setBackgroundResource(R.drawable.main_def_btn_category_5);
			mBtWrite.setBackgroundResource(R.drawable.main_save_btn_category_5);
		}
	}

	/**
	 * Shows the title page in TITLE_MODE and the parameter content page in CONTENT_MODE.
	 */
	private void changeViewByShowMode() {
		if(mShowMode == SHOW_MODE.TITLE_MODE){
			mLlCategoryTitle.setVisibility(View.VISIBLE);
			mLlCategoryContent.setVisibility(View.GONE);
		}else{
			mLlCategoryTitle.setVisibility(View.GONE);
			mLlCategoryContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the progress bar when the step is done and shows it otherwise. For writes
	 * (isWriteParam) "done" means isWriteComplete, and for loads it means isNextStep. So (false,
	 * true, false) shows the bar and (true, false, false) hides it.
	 */
	private void updateStep(boolean isNextStep, boolean isWriteParam, boolean isWriteComplete){
		if(isWriteParam){
			if(isWriteComplete){
				mProgressBar.setVisibility(View.INVISIBLE);
			}else{
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}else{
			if(isNextStep){
				mProgressBar.setVisibility(View.INVISIBLE);
			}else{
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Starts a full reload: it resets both indices (the parameter index at -1 marks the category
	 * phase), drops cached data and rows, hides the category strip, requests category 0 and arms
	 * the timeout that drives retries.
	 */
	private void readData(){
		mReqParamIndex = -1;
		mReqParamCategoryIndex = 0;
		mCurParamCategory = 0;
		mParamCategoryList.clear();
		mItemViewList.clear();
		mLlParam.removeAllViews();
		mParamList.clear();
		setBtnEnable(false);
		mLlCategory.setVisibility(View.GONE);
		MediaOp.reqParaCategory(mReqParamCategoryIndex);
		mHandler.sendEmptyMessageDelayed(HANDLER_RET_PARAM_TIMEOUT, REQ_PARAM_TIMEOUT_TIME);
	}
	
	/**
	 * Enabling, or any call while no parameters are loaded, sets both buttons to "parameters exist
	 * and enable". Disabling with parameters loaded turns off only the button of the running
	 * operation: Reset when mIsModifyDefault is true, otherwise Write.
	 */
	private void setBtnEnable(boolean enable){
		if(enable || mParamList.size()<=0){
			mBtReset.setEnabled(mParamList.size()>0 && enable);
			mBtWrite.setEnabled(mParamList.size()>0 && enable);
		}else{
			if(mIsModifyDefault){
				mBtReset.setEnabled(mParamList.size()>0 && enable);
			}else{
				mBtWrite.setEnabled(mParamList.size()>0 && enable);
			}
		}
	}

	/**
	 * Every parameter gets a row kept in mItemViewList, but the row is attached to mLlParam only
	 * when its category is the one on screen; switchShowParams attaches the others later.
	 */
	private void addParamView(ParamBean bean){
		ParamItemView itemView = new ParamItemView(this);
		itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		itemView.setParamBean(bean);
		mItemViewList.add(itemView);
		if(mCurParamCategory == bean.category){
			mLlParam.addView(itemView);
		}
	}
	
	/**
	 * Re-attaches, in their stored order, only the rows whose bean category equals index, then
	 * adds the filler and recolours the headers.
	 */
	private void switchShowParams(int index){
		mLlParam.removeAllViews();
		for(ParamItemView view : mItemViewList){
			if(index == view.getParamBean().category){
				mLlParam.addView(view);
			}
		}
		addEmptyView();
		updateTopCategoryTitleView();
	}
	
	/**
	 * Appends a blank layout half as tall as the second value from Utils.getScreenSize(). Callers
	 * add it after the rows, so it sits at the bottom of mLlParam.
	 */
	private void addEmptyView(){
		int[] screenSize = Utils.getScreenSize();
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenSize[1]/2));
		mLlParam.addView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the result listener and dropping both timeout messages keeps late replies and
		// pending retries from reaching this finished screen.
		JNIMediaManager.getInstance().setIBleResultListener(null);
		dismissProgressDialog();
		mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
		mHandler.removeMessages(HANDLER_MODIFY_PARAM_TIMEOUT);
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while the progress bar is visible and Write is disabled, that is, during
		// a load or a write.
		if(mBtWrite.isEnabled() || mProgressBar.getVisibility() == View.INVISIBLE){
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btReset) {
			setDefaultDialogAsk();
		} else if (id == R.id.btWrite) {
			// Builds the payload by concatenating Utils.intToHexStr of each preparGear, looking
			// keys up as 0..size-1. The order is therefore paramIndex order, and it relies on the
			// keys being exactly that range.
			updateStep(false, true, false);
			mIsModifyDefault = false;
			String hexStr = "";
			for(int i = 0; i < mParamList.size(); i++){
				hexStr += Utils.intToHexStr(mParamList.get(i).preparGear);
			}
			setBtnEnable(false);
			MediaOp.modifyParam(hexStr);
			// Only one modify timer runs. It resends until HANDLER_MODIFY_PARAM_SUCC cancels it.
			mHandler.removeMessages(HANDLER_MODIFY_PARAM_TIMEOUT);
			mHandler.sendEmptyMessageDelayed(HANDLER_MODIFY_PARAM_TIMEOUT, 3000);
		} else if (id == R.id.ivSwitchLeft) {
			// Both arrows wrap. With 3 categories, left from 0 gives 2 and right from 2 gives 0.
			if(mCurParamCategory <= 0){
				mCurParamCategory = mParamCategoryList.size()-1;
			}else{
				mCurParamCategory--;
			}
			switchShowParams(mCurParamCategory);
		} else if (id == R.id.ivSwitchRight) {
			if(mCurParamCategory >= mParamCategoryList.size()-1){
				mCurParamCategory = 0;
			}else{
				mCurParamCategory++;
			}
			switchShowParams(mCurParamCategory);
		} else if (id == R.id.tvCategoryName1) {
			// Each title button enters content mode and shows its fixed category, 0 to 4.
			mShowMode = SHOW_MODE.CONTENT_MODE;
			changeViewByShowMode();
			mCurParamCategory = 0;
			switchShowParams(mCurParamCategory);
			updateTopCategoryTitleView();
		} else if (id == R.id.tvCategoryName2) {
			mShowMode = SHOW_MODE.CONTENT_MODE;
			changeViewByShowMode();
			mCurParamCategory = 1;
			switchShowParams(mCurParamCategory);
			updateTopCategoryTitleView();
		} else if (id == R.id.tvCategoryName3) {
			mShowMode = SHOW_MODE.CONTENT_MODE;
			changeViewByShowMode();
			mCurParamCategory = 2;
			switchShowParams(mCurParamCategory);
			updateTopCategoryTitleView();
		} else if (id == R.id.tvCategoryName4) {
			mShowMode = SHOW_MODE.CONTENT_MODE;
			changeViewByShowMode();
			mCurParamCategory = 3;
			switchShowParams(mCurParamCategory);
			updateTopCategoryTitleView();
		} else if (id == R.id.tvCategoryName5) {
			mShowMode = SHOW_MODE.CONTENT_MODE;
			changeViewByShowMode();
			mCurParamCategory = 4;
			switchShowParams(mCurParamCategory);
			updateTopCategoryTitleView();
		} else if (id == R.id.ivHouse) {
			// Returns to the title page; mCurParamCategory and the attached rows are kept.
			mShowMode = SHOW_MODE.TITLE_MODE;
			changeViewByShowMode();
		} else if (id == R.id.ivHomeHouse) {
			onBackPressed();
		}
	}

	@Override
	public void onResultCallback(ResultBean resultBean) {
		Log.i(TAG, "onResultChange cmd: "+resultBean.cmd);
		if(resultBean != null){
			switch (resultBean.cmd) {
			//参数类别
			case JNIMediaManager.RET_PARAM_CATEGORY_CMD:
				// A frame with isComplete false stores nothing; it only restarts the 1500 ms wait,
				// so the request is not resent while the reply is still arriving.
				if(resultBean.isComplete){
					ParamCategoryBean bean = (ParamCategoryBean) resultBean.obj;
					// An error frame counts toward the same limit as a timeout. Below 10 the same
					// category index is requested again; at 10 loading stops with the bar hidden
					// and the buttons enabled.
					if(bean.error){
						mRetryReqParamTime ++;
						if(mRetryReqParamTime == mReqParamMaxRetryCount){
							mRetryReqParamTime = 0;
							mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
							setBtnEnable(true);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgressBar.setVisibility(View.INVISIBLE);
								}
							});
						}else{
							MediaOp.reqParaCategory(mReqParamCategoryIndex);
							mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
							mHandler.sendEmptyMessageDelayed(HANDLER_RET_PARAM_TIMEOUT, REQ_PARAM_TIMEOUT_TIME);
						}

					}else{
						mHandler.obtainMessage(HANDLER_RET_PARAM_CATEGORY_SUCC, resultBean.obj).sendToTarget();
					}
				}else{
					mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
					mHandler.sendEmptyMessageDelayed(HANDLER_RET_PARAM_TIMEOUT, REQ_PARAM_TIMEOUT_TIME);
				}
				break;
			//参数类别结束
			case JNIMediaManager.RET_PARAM_CATEGORY_END_CMD:
				// Set before the message is posted, so a screen created after this point skips the
				// category phase.
				mCategoryLoadComplete = true;
				mHandler.obtainMessage(HANDLER_RET_PARAM_CATEGORY_END).sendToTarget();
				break;
			//参数项
			case JNIMediaManager.RET_PARAM_CMD:
				if(resultBean.isComplete){
					ParamBean bean = (ParamBean) resultBean.obj;
					// Same retry rule as for category frames, but giving up also shows the
					// parameter error toast.
					if(bean.error){
						mRetryReqParamTime ++;
						if(mRetryReqParamTime == mReqParamMaxRetryCount){
							mRetryReqParamTime = 0;
							mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
							setBtnEnable(true);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgressBar.setVisibility(View.INVISIBLE);
									ToastUtils.getInstance(WorkActivity.this).showToast(getString(R.string.str_ret_param_error));
								}
							});
						}else{
							MediaOp.sendReqParaStart(mReqParamIndex);
							mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
							mHandler.sendEmptyMessageDelayed(HANDLER_RET_PARAM_TIMEOUT, REQ_PARAM_TIMEOUT_TIME);
						}
					}else{
						mHandler.obtainMessage(HANDLER_RET_PARAM_SUCC, resultBean.obj).sendToTarget();
					}
				}else{
					mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
					mHandler.sendEmptyMessageDelayed(HANDLER_RET_PARAM_TIMEOUT, REQ_PARAM_TIMEOUT_TIME);
				}
				break;
			//参数项结束
			case JNIMediaManager.RET_PARAM_END_CMD:
				// Lets a later instance of this screen rebuild from mParamList without reloading.
				mParamLoadComplete = true;
				mHandler.obtainMessage(HANDLER_RET_PARAM_END).sendToTarget();
				
				break;
			//修改参数应答
			case JNIMediaManager.MODIFY_PARAM_SUC_CMD:
				mHandler.obtainMessage(HANDLER_MODIFY_PARAM_SUCC, resultBean.obj).sendToTarget();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_MODIFY_PARAM_SUCC:
			// Commits the sent values: each preparGear becomes curIndex, every row refreshes, and
			// the modify counter and timeout are cleared. After a reset, the preparGear values are
			// the defIndex values set in the dialog.
			updateStep(false, true, true);
			setBtnEnable(true);
			for(int i = 0; i < mParamList.size(); i++){
				ParamBean bean = mParamList.get(i);
				bean.curIndex = bean.preparGear;
			}
			for (int i = 0; i < mItemViewList.size(); i++) {
				ParamItemView itemView = mItemViewList.get(i);
				itemView.updateCurGear(true);
			}
			mRetryModifyParamTime = 0;
			mHandler.removeMessages(HANDLER_MODIFY_PARAM_TIMEOUT);
			ToastUtils.getInstance(WorkActivity.this).showToast(getString(R.string.str_modify_param_succ));
			break;
		case HANDLER_RET_PARAM_CATEGORY_SUCC:
			mRetryReqParamTime = 0;
			ParamCategoryBean paramCategory = (ParamCategoryBean) msg.obj;
			Log.i(TAG, "收到一帧参数类别，category: "+paramCategory+" mReqParamCategoryIndex: "+mReqParamCategoryIndex);
			// A duplicate category leaves the index and timer untouched, so the pending timeout
			// resends the current request.
			if(!mParamCategoryList.containsKey(paramCategory.category)){
				mParamCategoryList.put(paramCategory.category, paramCategory);
				mReqParamCategoryIndex++;
				MediaOp.reqParaCategory(mReqParamCategoryIndex);
				mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
				mHandler.sendEmptyMessageDelayed(HANDLER_RET_PARAM_TIMEOUT, REQ_PARAM_TIMEOUT_TIME); 
			}
			break;
		case HANDLER_RET_PARAM_CATEGORY_END:
			Log.i(TAG, "参数类别获取完成，共有"+mParamCategoryList.size()+"类别。");
			mLlCategory.setVisibility(View.VISIBLE);
			// The category arrows stay disabled until the parameter-end case enables them again.
			mIvSwitchLeft.setEnabled(false);
			mIvSwitchRight.setEnabled(false);
			mReqParamIndex = 0;
			MediaOp.sendReqParaStart(mReqParamIndex);
			mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
			mHandler.sendEmptyMessageDelayed(HANDLER_RET_PARAM_TIMEOUT, REQ_PARAM_TIMEOUT_TIME);
			break;
		case HANDLER_RET_PARAM_SUCC:
			mRetryReqParamTime = 0;
			ParamBean param = (ParamBean) msg.obj;
			Log.i(TAG, "收到一帧参数，param: "+param+" mReqParamIndex: "+mReqParamIndex);
			// A new parameter is stored, gets its row, refreshes the title page and triggers the
			// next request. A duplicate is dropped like a duplicate category.
			if(!mParamList.containsKey(param.paramIndex)){
				mParamList.put(param.paramIndex, param);
				addParamView(param);
				updateCategoryTitle();
				mReqParamIndex++;
				MediaOp.sendReqParaStart(mReqParamIndex);
				mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
				mHandler.sendEmptyMessageDelayed(HANDLER_RET_PARAM_TIMEOUT, REQ_PARAM_TIMEOUT_TIME); 
			}
			break;
		case HANDLER_RET_PARAM_END:
			// Ends loading: it cancels the load timer, unlocks the arrows, hides the bar and adds
			// the filler below the last row.
			mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
			mIvSwitchLeft.setEnabled(true);
			mIvSwitchRight.setEnabled(true);
			updateStep(true, false, false);
			setBtnEnable(true);
			ToastUtils.getInstance(WorkActivity.this).showToast(getString(R.string.str_ret_param_endd));
			addEmptyView();
			break;
		case HANDLER_RET_PARAM_TIMEOUT:
			// One timeout case serves both phases, and mReqParamIndex == -1 picks the category
			// request and toast. For example, if the device stops after parameter 7,
			// mReqParamIndex stays 8 and sendReqParaStart(8) is resent every 1500 ms until the
			// tenth timeout shows the parameter timeout toast.
			mRetryReqParamTime ++;
			if(mRetryReqParamTime == mReqParamMaxRetryCount){
				mRetryReqParamTime = 0;
				setBtnEnable(true);
				mProgressBar.setVisibility(View.INVISIBLE);
				if(mReqParamIndex == -1){
					ToastUtils.getInstance(this).showToast(getString(R.string.str_ret_param_category_timeout));
				}else{
					ToastUtils.getInstance(WorkActivity.this).showToast(getString(R.string.str_ret_param_timeout));
				}
			}else{
				if(mReqParamIndex == -1){
					MediaOp.reqParaCategory(mReqParamCategoryIndex);
				}else{
					MediaOp.sendReqParaStart(mReqParamIndex);
				}
				mHandler.removeMessages(HANDLER_RET_PARAM_TIMEOUT);
				mHandler.sendEmptyMessageDelayed(HANDLER_RET_PARAM_TIMEOUT, REQ_PARAM_TIMEOUT_TIME);
			}
			break;
		case HANDLER_GET_REAL_COUNT:
			// Requests real-time data from the device and opens RealActivity.
			Log.i(TAG, "获取实时数据项成功。");
			MediaOp.getRealData();
			RealActivity.launchActivity(this);
			break;
		case HANDLER_MODIFY_PARAM_TIMEOUT:
			// A retry repeats the operation in flight. A reset rebuilds mParamList from the rows
			// with preparGear set to defIndex and sends resetDef again; a write rebuilds the hex
			// string in mItemViewList order.
			mRetryModifyParamTime ++;
			if(mRetryModifyParamTime == mModifyParamMaxRetryCount){
				mRetryModifyParamTime = 0;
				updateStep(false, true, true);
				setBtnEnable(true);
				ToastUtils.getInstance(WorkActivity.this).showToast(getString(R.string.str_modify_param_timeout));
			}else{
				String hexStr = "";
				if(mIsModifyDefault){
					mParamList.clear();
					for(int i = 0; i < mItemViewList.size(); i++){
						ParamBean bean = mItemViewList.get(i).getParamBean();
						mParamList.put(bean.paramIndex, bean);
						bean.preparGear = bean.defIndex;
					}
					MediaOp.resetDef();
				}else{
					for(int i = 0; i < mItemViewList.size(); i++){
						hexStr += Utils.intToHexStr(mItemViewList.get(i).getParamBean().preparGear);
					}
					MediaOp.modifyParam(hexStr);
				}
				mHandler.removeMessages(HANDLER_MODIFY_PARAM_TIMEOUT);
				mHandler.sendEmptyMessageDelayed(HANDLER_MODIFY_PARAM_TIMEOUT, 3000);
			}
			
			break;
		}
	}
	
	/**
	 * Kept in a field so the button listeners can dismiss the dialog they belong to.
	 */
	private CustomAlertDialog mCustomAlertDialog;
	
	/**
	 * Asks before a factory reset. Only the positive button starts it; cancel just closes the
	 * dialog.
	 */
	private void setDefaultDialogAsk(){
		String okText = getString(R.string.str_btn_ok);
		String cancelText = getString(R.string.str_btn_cancel);
		mCustomAlertDialog = new CustomAlertDialog(WorkActivity.this)
		.createDialog()
		.setPositiveButton(okText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomAlertDialog.dismiss();
				updateStep(false, true, false);
				// Setting mIsModifyDefault before setBtnEnable(false) makes only Reset disabled,
				// and tells a later timeout to resend resetDef.
				mIsModifyDefault = true;
				setBtnEnable(false);
				// mParamList is rebuilt from the rows, so it holds the same bean objects the rows
				// display.
				mParamList.clear();
				for(int i = 0; i < mItemViewList.size(); i++){
					ParamBean bean = mItemViewList.get(i).getParamBean();
					bean.preparGear = bean.defIndex;
					mParamList.put(bean.paramIndex, bean);
				}
				MediaOp.resetDef();
				mHandler.removeMessages(HANDLER_MODIFY_PARAM_TIMEOUT);
				mHandler.sendEmptyMessageDelayed(HANDLER_MODIFY_PARAM_TIMEOUT, 3000);
			}
		})
		.setNegativeButton(cancelText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomAlertDialog.dismiss();
			}
		})
		.setCancelText("Reset all the settings to factory default?")
		.setTvContentInvisibility();
		mCustomAlertDialog.show();
	}
	
	/**
	 * TITLE_MODE shows the category title page and CONTENT_MODE the parameter rows;
	 * changeViewByShowMode applies the choice.
	 */
	private enum SHOW_MODE{
		TITLE_MODE, CONTENT_MODE
	}
	
	/**
	 * Starts this screen from the given activity with an explicit intent.
	 */
	public static void launchActivity(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, WorkActivity.class);
		activity.startActivity(intent);
	}

}
