/*
 * Second level of an address picker: it lists the cities of a province passed in the "province"
 * extra and appends the chosen city to the text from the "address" extra. The combined text is
 * returned under "address" with result code 111, and the screen then closes. The back view closes
 * without setting a result.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.adapter.CityAdapter;
import com.galtedex.bean.CityBean;

import java.util.ArrayList;

/**
 * 城市选择
 *
 */
public class CityActivity extends GaltedexBaseActivity implements OnClickListener {
	private ListView my_city_list;// 城市列表
	private ArrayList<CityBean> mData;
	private CityAdapter mAdapter;
	private TextView back_tv;// 返回
	private String address;// 地址
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		}
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.wc_city;
	}

	@Override
	protected void initView() {
		my_city_list = (ListView) findViewById(R.id.my_city_list);
		back_tv = (TextView) findViewById(R.id.back_tv);
	}

	@Override
	protected void initData() {
		address = getIntent().getStringExtra("address");
		// The extra must hold an ArrayList of CityBean. The same list backs the adapter and the
		// click handler, so a clicked position maps straight to its city.
		mData = (ArrayList<CityBean>) getIntent().getSerializableExtra(
				"province");
		mAdapter = new CityAdapter(mContext, mData);
		my_city_list.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		back_tv.setOnClickListener(this);
		my_city_list .setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The city name is appended with no separator: an address of "A" plus city "B"
				// gives "AB".
				address+=mData.get(position).cityName;
				Intent i = new Intent();
				i.putExtra("address", address);
				setResult(111, i);
				finish();
			}
		});
	}
}
