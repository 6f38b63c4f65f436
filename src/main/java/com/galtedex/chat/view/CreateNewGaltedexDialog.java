/*
 * Builds the dialog from the dia_create_new_galtedex layout and wires its two buttons. setListener
 * needs initView to have run first, because it attaches listeners to the buttons that initView
 * looks up.
 */
package com.galtedex.chat.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galtedex.R;
import com.galtedex.GaltedexBaseDialog;
import com.galtedex.chat.bean.event.CreateNewGaltedexEvent;

import de.greenrobot.event.EventBus;

/**
 * Two-button chooser that only announces the user's choice on the default EventBus and closes;
 * whoever subscribes to CreateNewGaltedexEvent decides what happens next.
 */
public class CreateNewGaltedexDialog  extends GaltedexBaseDialog {
    private Button btnCreateNewGaltedex;
    private Button btnGoRelatedGaltedex;

    public CreateNewGaltedexDialog(Context context) {
        super(context, R.layout.dia_create_new_galtedex);
    }

    @Override
    protected void initView() {
        btnCreateNewGaltedex = (Button) findViewById(R.id.btnCreateNewGaltedex);
        btnGoRelatedGaltedex = (Button) findViewById(R.id.btnGoRelatedGaltedex);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        //创建新的刺
        btnCreateNewGaltedex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button posts an event with its own Type, CREATE here and RELATED below.
                // dismiss runs after post returns, so the dialog closes whether or not anything
                // subscribes.
                EventBus.getDefault().post(new CreateNewGaltedexEvent(CreateNewGaltedexEvent.Type.CREATE));
                dismiss();
            }
        });
        //前往相关刺
        btnGoRelatedGaltedex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CreateNewGaltedexEvent(CreateNewGaltedexEvent.Type.RELATED));
                dismiss();
            }
        });
    }
}
