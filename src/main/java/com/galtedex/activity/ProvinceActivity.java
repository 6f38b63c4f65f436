/*
 * One level of an address picker. It lists the provinces passed in the "country" extra and builds
 * on the partial address passed in "address". Tapping a province that has cities opens
 * CityActivity with request code 222. Tapping one without cities returns result code 111 with the
 * finished address. A 111 result from CityActivity is passed up unchanged, so the whole chain of
 * pickers closes back to the screen that started it.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.adapter.ProvinceAdapter;
import com.galtedex.bean.CityBean;
import com.galtedex.bean.ProvinceBean;

import java.util.ArrayList;

public class ProvinceActivity extends GaltedexBaseActivity implements View.OnClickListener {
    private TextView back_tv;
    private ListView my_province_list;
    private String address;
    private ArrayList<ProvinceBean<CityBean>> mData;
    private ProvinceAdapter mAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_province;
    }

    @Override
    protected void initView() {
        back_tv = (TextView) findViewById(R.id.back_tv);
        my_province_list = (ListView) findViewById(R.id.my_province_list);
    }

    @Override
    protected void initData() {
        address = getIntent().getStringExtra("address");
        // The "country" extra must be a serialized ArrayList of ProvinceBean<CityBean>; the cast
        // is unchecked.
        mData = (ArrayList<ProvinceBean<CityBean>>) getIntent().getSerializableExtra("country");
        mAdapter = new ProvinceAdapter(mContext, mData);
        my_province_list.setAdapter(mAdapter);

    }

    @Override
    protected void setListener() {
        back_tv.setOnClickListener(this);
        my_province_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For an address of "A " and a province named "B": with cities, CityActivity gets
                // "A B " with a trailing space for the next level; with none, the result is "A B".
                if (mData.get(position).cities.size() > 0) {
                    startActivityForResult(new Intent().setClass(mContext, CityActivity.class).putExtra("province", mData.get(position).cities).putExtra("address", address + mData.get(position).provinceName + " ")
                            , 222);
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("address", address + mData.get(position).provinceName);
                    setResult(111, resultIntent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 222:
                // Only result 111 is forwarded; any other result from CityActivity leaves this
                // list open to pick again.
                if (resultCode == 111) {

                    setResult(111, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
