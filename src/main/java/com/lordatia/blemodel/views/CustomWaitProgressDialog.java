package com.lordatia.blemodel.views;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordatia.blemodel_jp2.R;

/**
 * Waiting dialog shown while connecting, verifying and changing the password: the loading image
 * and the loading text, on the same base dialog style as CustomAlertDialog.
 */
public class CustomWaitProgressDialog extends Dialog {

    protected Context mContext = null;

    private TextView m_tvLoadingMsg = null;

    public CustomWaitProgressDialog(Context context) {
        super(context, R.style.CustomBaseDialog);
        this.mContext = context;
    }

    public CustomWaitProgressDialog createDialog() {
        setContentView(R.layout.global_custom_wait_progress_dialog);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(false);

        m_tvLoadingMsg = findViewById(R.id.id_tv_loadingmsg);
        m_tvLoadingMsg.setText(mContext.getString(R.string.str_loading_text));
        return this;
    }

    public void showDialog() {
        this.show();
    }
}
