/*
 * Lists provinces by name in the shared area-item row. Each item's cities stay in the data
 * returned by getItem.
 */
package com.galtedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.GaltedexBaseAdapter;
import com.galtedex.bean.CityBean;
import com.galtedex.bean.ProvinceBean;

import java.util.ArrayList;

/**
 * @Description 省份列表
 */
public class ProvinceAdapter extends GaltedexBaseAdapter<ProvinceBean<CityBean>> {

    public ProvinceAdapter(Context context, ArrayList<ProvinceBean<CityBean>> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered. Otherwise it overwrites the old row's
        // text.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.wc_area_item, null);
        }
        ((TextView) convertView.findViewById(R.id.area_name)).setText(datas.get(position).provinceName);
        return convertView;
    }
}
