/*
 * Displays one adjustable parameter row: its title, the label of its chosen value and a drop-down
 * list of every choice. The row changes the caller's ParamBean in place. Picking from the list
 * only sets preparGear, a pending index, and the label follows it. updateCurGear(true) then
 * commits it to curIndex, while updateCurGear(false) drops it and shows curIndex again. The list
 * opens only once WorkActivity.mParamLoadComplete is set.
 */
package com.lordatia.blemodel.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordatia.blemodel.activity.WorkActivity;
import com.lordatia.blemodel.data.ParamBean;
import com.lordatia.blemodel.data.SpinnerItem;
import com.lordatia.blemodel.data.Utils;
import com.lordatia.blemodel_jp2.R;

import java.util.ArrayList;
import java.util.List;

public class ParamItemView extends LinearLayout implements View.OnClickListener, SpinerPopWindow.OnSpinnerItemListener {

    private TextView mTvTitle;
    private ParamBean mParamBean;
    private Typeface mTypeface;

    //用户下拉可选参数
    private List<String> mGearList = new ArrayList<String>();

    private TextView mSpinnerLabel;
    private LinearLayout mSpinnerBtn;

    //弹出的下拉窗口
    private SpinerPopWindow mSpinerPopWindow;

    //下拉可选参数组装
    private List<SpinnerItem> mSpinnerItemList = new ArrayList<>();

    private LinearLayout mLlContentView;

    //构造方法
    public ParamItemView(Context context) {
        this(context, null);
    }

    public ParamItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParamItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        //斜体字体设置
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "FranklinGothicHeavy.ttf");

        //转换布局
        View paramItemView = LayoutInflater.from(context).inflate(R.layout.item_param_layout, null);
        //设置相关属性
        int height = Utils.dip2Px(context, 55.0F);
        // The layout was inflated without a parent, so its XML layout parameters are dropped and
        // the 55dp row height is set here.
        paramItemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));

        //创建下拉窗口
        mSpinerPopWindow = new SpinerPopWindow(context, this);
        //获取相关View
        mSpinnerBtn = paramItemView.findViewById(R.id.spinnerBtn);
        mTvTitle = paramItemView.findViewById(R.id.tvTitle);
        mLlContentView = paramItemView.findViewById(R.id.llContentView);
        //添加点击事件
        mSpinnerBtn.setOnClickListener(this);

        mSpinnerLabel = paramItemView.findViewById(R.id.spinnerLabel);

        addView(paramItemView);
    }

    //设置ParamBean数据
    public void setParamBean(ParamBean paramBean) {
        mParamBean = paramBean;
        // Both branches append every gearList entry in order, so the result is the same whatever
        // the multiplier.
        if (mParamBean.multiplier == -1) {
            mGearList.addAll(mParamBean.gearList);
        } else {
            for (String value : mParamBean.gearList) {
                mGearList.add(value);
            }
        }

        for (int i = 0; i < mGearList.size(); i++) {
            // Item ids are list positions as strings, "0", "1" and so on, which onSpinnerChanged
            // parses back into an index.
            SpinnerItem spinnerItem = new SpinnerItem(i + "", mGearList.get(i));
            mSpinnerItemList.add(spinnerItem);
        }

        mTvTitle.setText(mParamBean.title);

        updateCurGear(false);
        // Categories 0 to 3 each pick their own row background, list background and divider; any
        // other value uses the fifth set.
        if (paramBean.category == 0) {
            mLlContentView.setBackgroundResource(R.drawable.settings_item_bg_cagetory_1);
            mSpinerPopWindow.setListViewBg(R.drawable.settings_item_bg_cagetory_1);
            mSpinerPopWindow.setListviewDivider(R.drawable.listview_divider_line_category1);
        } else if (paramBean.category == 1) {
            mLlContentView.setBackgroundResource(R.drawable.settings_item_bg_cagetory_2);
            mSpinerPopWindow.setListViewBg(R.drawable.settings_item_bg_cagetory_2);
            mSpinerPopWindow.setListviewDivider(R.drawable.listview_divider_line_category2);
        } else if (paramBean.category == 2) {
            mLlContentView.setBackgroundResource(R.drawable.settings_item_bg_cagetory_3);
            mSpinerPopWindow.setListViewBg(R.drawable.settings_item_bg_cagetory_3);
            mSpinerPopWindow.setListviewDivider(R.drawable.listview_divider_line_category3);
        } else if (paramBean.category == 3) {
            mLlContentView.setBackgroundResource(R.drawable.settings_item_bg_cagetory_4);
            mSpinerPopWindow.setListViewBg(R.drawable.settings_item_bg_cagetory_4);
            mSpinerPopWindow.setListviewDivider(R.drawable.listview_divider_line_category4);
        } else {
            mLlContentView.setBackgroundResource(R.drawable.settings_item_bg_cagetory_5);
            mSpinerPopWindow.setListViewBg(R.drawable.settings_item_bg_cagetory_5);
            mSpinerPopWindow.setListviewDivider(R.drawable.listview_divider_line_category5);
        }
    }

    /**
     * E.g. with curIndex 2 and a pick of 4, preparGear is 4; passing false resets preparGear to 2
     * and shows entry 2, while passing true sets curIndex to 4 and shows entry 4.
     */
    public void updateCurGear(boolean commit) {
        if (commit) {
            mParamBean.curIndex = mParamBean.preparGear;
        } else {
            mParamBean.preparGear = mParamBean.curIndex;
        }

        mSpinnerLabel.setText(mGearList.get(mParamBean.curIndex));
    }

    //显示弹出窗口的相关设置
    private void showSpinnerPop(View paramView, List<SpinnerItem> spinnerList, int currentIndex) {
        // The pop-up receives preparGear as its current index rather than curIndex, and is given
        // the button's width.
        mSpinerPopWindow.setData(spinnerList, currentIndex);
        mSpinerPopWindow.setWidth(paramView.getWidth());
        mSpinerPopWindow.showAsDropDown(paramView);
    }

    //点击事件回调
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.spinnerBtn) {
                //参数加载完成后才允许弹出下拉窗口
                if (WorkActivity.mParamLoadComplete) {
                    showSpinnerPop(mSpinnerBtn, mSpinnerItemList, mParamBean.preparGear);
                }
        }
    }

    @Override
    public void onSpinnerChanged(SpinnerItem spinnerItem) {
        //临时修改参数
        int currentGear = Integer.valueOf(spinnerItem.id);
        mParamBean.preparGear = currentGear;
        mSpinnerLabel.setText(mGearList.get(mParamBean.preparGear));
    }

    public ParamBean getParamBean() {
        return mParamBean;
    }
}
