/*
 * Fills each row of a city list with the city's name, using the area-item layout shared with the
 * province and country lists.
 */
package com.galtedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.GaltedexBaseAdapter;
import com.galtedex.bean.CityBean;

import java.util.ArrayList;

/**
 * @Description 城市列表
 */
public class CityAdapter extends GaltedexBaseAdapter<CityBean> {

    public CityAdapter(Context context, ArrayList<CityBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused with only its text reset. A new one is inflated without a
        // parent.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.wc_area_item, null);
        }
        ((TextView) convertView.findViewById(R.id.area_name)).setText(datas.get(position).cityName);
        return convertView;
    }
}
