/*
 * Shows countries by name. Each item also carries its provinces and their cities, which stay
 * untouched in the data returned by getItem.
 */
package com.galtedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.GaltedexBaseAdapter;
import com.galtedex.bean.CityBean;
import com.galtedex.bean.CountryBean;
import com.galtedex.bean.ProvinceBean;

import java.util.ArrayList;

/**
 * @Description 国家列表
 */
public class CountryAdapter extends GaltedexBaseAdapter<CountryBean<ProvinceBean<CityBean>>> {

    public CountryAdapter(Context context, ArrayList<CountryBean<ProvinceBean<CityBean>>> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null parent, the row root's own layout params are dropped and the list's defaults
        // apply.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.wc_area_item, null);
        }
        ((TextView) convertView.findViewById(R.id.area_name)).setText(datas.get(position).countryName);
        return convertView;
    }
}
