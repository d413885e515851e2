/*
 * Shows a titled confirm dialog with a message, a confirm button and an optional cancel button.
 * Setters can be called before or after show. Each one stores its value in a field and, once
 * createDialog has run from onCreate and found the views, also writes it to the view. createDialog
 * then replays the stored title, message, button texts, listeners and dismiss listener into the
 * newly inflated layout, and every setter returns the dialog so calls can be chained.
 */
package com.lordatia.blemodel.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lordatia.blemodel_jp2.R;

public class CustomAlertDialog extends Dialog {


    protected Context mContext = null;

    /**
     * if false the dialog cannot be cancelled
     */
    protected boolean m_isCancelable = true;

    private TextView m_tvTip = null;
    private TextView m_tvCancelReason = null;
    private Button m_btnEditCancel = null;
    private Button m_btnEditSure = null;
    private String strTip = "";
    private String strContent = "";
    private String strPos = "";
    private String strNeg = "";
    private View.OnClickListener listensPos = null;
    private View.OnClickListener listensNeg = null;
    /**
     * Separate from m_isCancelable: this only decides whether the cancel button is shown, while
     * m_isCancelable governs back-key cancelling.
     */
    private boolean cancelable = true;
    private DialogInterface.OnDismissListener onDismissListener = null;

    public CustomAlertDialog(Context context) {
        this(context, R.style.CustomBaseDialog);
    }

    private CustomAlertDialog(Context context, int theme) {

        super(context, theme);
        this.mContext = context;
        strPos = mContext.getString(R.string.str_btn_ok);
        strNeg = mContext.getString(R.string.str_btn_cancel);
    }

    /**
     * With cancelable false the cancel text stays empty and createDialog hides the cancel button.
     */
    public CustomAlertDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        this.mContext = context;
        strPos = mContext.getString(R.string.str_btn_ok);
        this.cancelable = cancelable;
        if(cancelable){
            strNeg = mContext.getString(R.string.str_btn_cancel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public CustomAlertDialog createDialog() {
        setContentView(R.layout.global_custom_alert_dialog);
        // Full-width window whose height follows its content.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(false);
        // Only the false case is applied, so leaving m_isCancelable true keeps whatever
        // cancelability the dialog already had.
        if (!m_isCancelable) {
            setCancelable(m_isCancelable);
        }

        m_tvTip = findViewById(R.id.id_tv_title);//标题
        m_tvCancelReason = findViewById(R.id.id_tv_cancel_reason);//原因
        m_btnEditCancel = findViewById(R.id.id_btn_edit_cancel);//关闭
        m_btnEditSure = findViewById(R.id.id_btn_edit_sure);//提交

        if (m_btnEditCancel != null) {
            if (!cancelable) {
                m_btnEditCancel.setVisibility(View.GONE);
            }
        }
        // The confirm button must exist in the layout, since it is used without a null check; it
        // takes initial focus.
        m_btnEditSure.setFocusable(true);
        m_btnEditSure.setFocusableInTouchMode(true);
        m_btnEditSure.requestFocus();

        // Replays values set before the views existed; each setter stores its argument again as it
        // goes.
        setTip(strTip);
        setCancelText(strContent);
        setPositiveButton(strPos, listensPos);
        setNegativeButton(strNeg, listensNeg);
        setDismissListener(onDismissListener);

        return this;
    }

    public void showDialog() {
        this.show();
    }

    /**
     * 消失监听
     */
    protected void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }
        onDismissListener = dismissListener;
    }

    public CustomAlertDialog setTip(String tip) {
        strTip = tip;
        if (m_tvTip != null) {
            m_tvTip.setText(tip);
        }
        return this;
    }

    /**
     * Looks the view up at call time, so the layout must already have been set by createDialog.
     */
    public CustomAlertDialog setTvContentInvisibility() {
        View tvContent = findViewById(R.id.tv_content);
        tvContent.setVisibility(View.GONE);
        return this;
    }

    /**
     * Unlike the text setters, the colour is not stored, so it only takes effect once the title
     * view exists.
     */
    public CustomAlertDialog setTipColor(int color) {
        if (m_tvTip != null) {
            m_tvTip.setTextColor(color);
        }
        return this;
    }

    public CustomAlertDialog setCancelText(String cancelText) {
        strContent = cancelText;
        if (m_tvCancelReason != null) {
            // Messages under 14 characters are centered; longer or null ones are left-aligned, so
            // "Connect failed", at exactly 14 characters, is left-aligned.
            if (cancelText != null && cancelText.length() < 14) {
                m_tvCancelReason.setGravity(Gravity.CENTER);
            } else {
                m_tvCancelReason.setGravity(Gravity.LEFT);
            }
            m_tvCancelReason.setText(cancelText);
        }
        return this;
    }

    /**
     * A null text keeps the button's current label and a null listener keeps its current click
     * handler, though both fields are still overwritten. Tag 1 marks the confirm button and tag 0
     * the cancel one.
     */
    public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        if (m_btnEditSure != null) {
            if (text != null) {
                m_btnEditSure.setText(text);
            }
            if (listener != null) {
                m_btnEditSure.setOnClickListener(listener);
                m_btnEditSure.setTag(1);
            }
        }
        this.strPos = text;
        this.listensPos = listener;
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        if (m_btnEditCancel != null) {
            if (text != null) {
                m_btnEditCancel.setText(text);
            }
            if (listener != null) {
                m_btnEditCancel.setOnClickListener(listener);
                m_btnEditCancel.setTag(0);
            }
        }
        this.strNeg = text;
        this.listensNeg = listener;
        return this;
    }
}
