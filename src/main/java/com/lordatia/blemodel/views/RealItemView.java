/*
 * Displays one live reading as a 55dp row showing a title, a value and a unit. setRealBean keeps
 * the RealDataBean, which getRealDataBean returns, and copies its fields into the text views once.
 * Later changes to the bean are not shown until it is passed in again.
 */
package com.lordatia.blemodel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordatia.blemodel.data.RealDataBean;
import com.lordatia.blemodel.data.Utils;
import com.lordatia.blemodel_jp2.R;

public class RealItemView extends LinearLayout {

    private TextView mTvTitle;
    private TextView mTvData;
    private TextView mTvUnit;

    private RealDataBean mRealDataBean;
    private LinearLayout llRealDataItem;

    //构造方法
    public RealItemView(Context context) {
        this(context, null);
    }

    public RealItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        //转换布局
        View realDataItem = LayoutInflater.from(context).inflate(R.layout.item_real_layout2, null);
        //设置相关属性
        int height = Utils.dip2Px(context, 55.0F);
        // Inflated without a parent, so the row height has to be set explicitly.
        realDataItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));

        //获取相关View
        mTvTitle = realDataItem.findViewById(R.id.tvTitle);
        mTvData = realDataItem.findViewById(R.id.tvData);
        mTvUnit = realDataItem.findViewById(R.id.tvUnit);
        llRealDataItem = realDataItem.findViewById(R.id.llRealDataItem);

        addView(realDataItem);
    }

    public void setRealBean(RealDataBean realDataBean) {
        mRealDataBean = realDataBean;
        mTvTitle.setText(mRealDataBean.title);
        // Concatenating with "" makes a String, so a numeric value is shown as digits rather than
        // taken as a string resource id.
        mTvData.setText(mRealDataBean.data + "");
        mTvUnit.setText(mRealDataBean.unit);
    }

    /**
     * Colours the inner row container; nothing happens if the layout has no llRealDataItem.
     */
    public void setItemBackground(int resId){

        if(llRealDataItem!=null){
            llRealDataItem.setBackgroundResource(resId);

        }
    }
    public RealDataBean getRealDataBean() {
        return mRealDataBean;
    }
}
