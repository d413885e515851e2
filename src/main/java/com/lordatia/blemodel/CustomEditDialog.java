/*
 * Shows a centred dialog with a title, an editable text field and two buttons, built from a layout
 * in onCreate. Each chainable setter stores its value in a field and, once the views exist, also
 * applies it to them. createDialog replays every stored value onto the newly found views, so
 * settings made before show() are kept.
 */
package com.lordatia.blemodel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordatia.blemodel_jp2.R;

import java.util.Objects;

/**
 * @Description 通用EditDialog,支持设置提示语、两个按钮
 */
public class CustomEditDialog extends Dialog {

    private Context m_Context = null;
    private TextView m_tvTip = null;
    private EditText m_tvCancelReason = null;
    private Button m_btnEditCancel = null;
    private Button m_btnEditSure = null;

    private boolean m_isCancelable = true;

    private String strTip = "";
    private String strNeg = "";
    private String strPos = "";
    private String strContent = "";

    private View.OnClickListener listensPos = null;
    private View.OnClickListener listensNeg = null;
    private DialogInterface.OnDismissListener onDismissListener = null;

    public CustomEditDialog(Context context) {
        this(context, R.style.CustomBaseDialog);
    }

    /**
     * Defaults the positive label to empty and the negative label to Cancel; createDialog applies
     * them after the layout is inflated.
     */
    private CustomEditDialog(Context context, int theme) {
        super(context, theme);
        m_Context = context;
        strPos = "";
        strNeg = "Cancel";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public CustomEditDialog createDialog() {

        setContentView(R.layout.global_custom_edit_dialog);
        // 设置布局
        Objects.requireNonNull(this.getWindow()).getAttributes().gravity = Gravity.CENTER;
        this.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Touches outside never dismiss the dialog; the back key still can unless m_isCancelable
        // is false.
        setCanceledOnTouchOutside(false);
        if (!m_isCancelable) {
            setCancelable(m_isCancelable);
        }

        m_tvTip = findViewById(R.id.id_tv_title);
        m_tvCancelReason = findViewById(R.id.id_tv_cancel_reason);
        m_btnEditCancel = findViewById(R.id.id_btn_edit_cancel);
        m_btnEditSure = findViewById(R.id.id_btn_edit_sure);
        // The views are null until this point, so every earlier setter only stored its value;
        // these calls push those values onto the views.
        setTip(strTip);
        setCancelText(strContent);
        setPositiveButton(strPos, listensPos);
        setNegativeButton(strNeg, listensNeg);
        setDismissListener(onDismissListener);

        return this;
    }

    /**
     * @Description 展示Dialog
     */
    public void showDialog() {
        this.show();
    }

    /**
     * A null listener is stored but not passed on, so a listener already set on the dialog stays
     * in effect.
     */
    private void setDismissListener(DialogInterface.OnDismissListener listener) {
        if (null != listener) {
            this.setOnDismissListener(listener);
        }
        this.onDismissListener = listener;
    }

    /**
     * @Description 设置提示语
     */
    public CustomEditDialog setTip(String strTip) {
        this.strTip = strTip;
        if (null != m_tvTip) {
            m_tvTip.setText(strTip);
        }
        return this;
    }

    public CustomEditDialog setCancelText(String str) {
        this.strContent = str;
        if (null != m_tvCancelReason) {
            // Texts under 14 characters are centred, and longer or null ones are left-aligned; for
            // example "Wrong code" has 10 characters and is centred.
            if (null != str && str.length() < 14) {
                m_tvCancelReason.setGravity(Gravity.CENTER);
            } else {
                m_tvCancelReason.setGravity(Gravity.LEFT);
            }
            m_tvCancelReason.setText(str);
        }
        return this;
    }


    /**
     * @Description 设置确定按钮
     */
    public CustomEditDialog setPositiveButton(String text, View.OnClickListener listener) {
        if (null != m_btnEditSure) {
            // A null text keeps whatever label the view already shows; the tag 1 is set only
            // together with a listener and marks this as the positive button, against the 0 used
            // by setNegativeButton.
            if (null != text) {
                m_btnEditSure.setText(text);
            }
            if (null != listener) {
                m_btnEditSure.setOnClickListener(listener);
                m_btnEditSure.setTag(1);
            }
        }
        strPos = text;
        listensPos = listener;
        return this;
    }

    /**
     * @Description 设置取消按钮
     */
    public CustomEditDialog setNegativeButton(String text, View.OnClickListener listener) {
        if (null != m_btnEditCancel) {
            if (null != text) {
                m_btnEditCancel.setText(text);
            }
            if (null != listener) {
                m_btnEditCancel.setOnClickListener(listener);
                m_btnEditCancel.setTag(0);
            }
        }
        strNeg = text;
        listensNeg = listener;
        return this;
    }

    /**
     * Returns null until onCreate has run, since the view is looked up there.
     */
    public EditText getEditText() {
        return m_tvCancelReason;
    }
}
