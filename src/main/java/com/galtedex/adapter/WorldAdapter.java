/*
 * Adapter for keyword-group cells. Each cell shows the keyword name, read through getKeywordName,
 * wrapped in # marks.
 */
package com.galtedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.GaltedexBaseAdapter;
import com.galtedex.bean.WorldBean;

import java.util.ArrayList;

/**
 * @Description 发现页的微词格子
 */
public class WorldAdapter extends GaltedexBaseAdapter<WorldBean> {

    public WorldAdapter(Context context, ArrayList<WorldBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when offered. Example: keyword food shows as #food#.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.wc_world_item, null);
        }
        ((TextView) convertView.findViewById(R.id.world_name)).setText("#" + datas.get(position).getKeywordName() + "#");
        return convertView;
    }
}
