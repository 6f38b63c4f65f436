/*
 * A dialog that shows a title and a message over the layout dia_message_info_alert. The cancel
 * button and the rlLayout area both close it, while the OK button gets no handler here and is
 * handed to the caller through getBtnOK. Every view field is first assigned in initView, so
 * setTitleAndMessage and the listeners depend on that having run.
 */
package com.galtedex.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.GaltedexBaseDialog;

/**
 * ************************************************
 * 文件描述：消息警告dialog
 * *********************************************
 */

public class MessageInfoAlertDialog extends GaltedexBaseDialog {

    private TextView tvTitle;
    private TextView tvMessageInfo;
    private Button btnOK;
    private Button btnCancel;
    private RelativeLayout rlLayout;

    public MessageInfoAlertDialog(Context context) {
        super(context, R.layout.dia_message_info_alert);
    }


    /**
     * The caller attaches its own OK action through this getter, which returns null until initView
     * has run.
     */
    public Button getBtnOK() {
        return btnOK;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMessageInfo = (TextView) findViewById(R.id.tvMessageInfo);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        rlLayout = (RelativeLayout) findViewById(R.id.rlLayout);

    }


    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageInfoAlertDialog.this.dismiss();
            }
        });

        // A tap anywhere on rlLayout dismisses the dialog, in the same way as the cancel button.
        rlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageInfoAlertDialog.this.dismiss();
            }
        });
    }


    /**
     * An empty or null title falls back to a fixed default string, whereas the message is passed
     * through as it is.
     */
    public void setTitleAndMessage(String title, String message) {
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText("提示");
        } else {
            tvTitle.setText(title);
        }

        tvMessageInfo.setText(message);
    }
}
