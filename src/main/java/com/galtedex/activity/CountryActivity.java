/*
 * Lets the user pick an address by going from a list of countries into ProvinceActivity, then
 * saves the chosen text to the server. initData parses the bundled area JSON into nested country,
 * province and city beans and shows the countries. Tapping one passes its provinces and a name
 * prefix to ProvinceActivity under request code 222. When that screen returns result 111, the
 * "address" extra it carries goes through submit. submit posts it as the ADDRESS field and, on
 * success, also stores it locally as the user location before closing.
 */
package com.galtedex.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.C;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.adapter.CountryAdapter;
import com.galtedex.bean.CityBean;
import com.galtedex.bean.CountryBean;
import com.galtedex.bean.ProvinceBean;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.SPUtil;
import com.galtedex.utils.ToastAlone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class CountryActivity extends GaltedexBaseActivity implements View.OnClickListener{

	private TextView add_text;
	private TextView back_tv;
	private CountryAdapter mAdapter;
	private ListView my_country_list;
	/**
	 * Countries parsed from the raw area resource, replaced wholesale in initData and indexed by
	 * list position in the item click handler, so its order must match the adapter's rows.
	 */
	private ArrayList<CountryBean<ProvinceBean<CityBean>>> mData;
	/**
	 * type and typename are fixed to "ADDRESS" and "address" in initData and are sent with every
	 * update request that submit makes.
	 */
	private String type;
	private String typename;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_tv:
				finish();
				break;
			case R.id.add_text:
			   // Resubmits the address currently cached under "sp_add", so tapping the header
			   // text saves the existing value again without walking the list.
			   String values=SPUtil.getInstance().getString(C.SP.address,"");
			   submit(values);
				break;
		}
	}

private void submit(final String values) {
	// Only error "0" counts as success: the value is cached under USER_LOCATION and the screen
	// closes. "2" shows a parameter-error toast, and any other code, including "20", leaves the
	// screen open with no message.
	NetRequest.getInstance().post(mContext, NI.Update_info(type,typename,values), new RequestHandler() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String content) {
			JsonObject jsonObject = new Gson().fromJson(content, JsonObject.class);
			if ("0".equals(jsonObject.get("error").getAsString())) {
				ToastAlone.show("修改成功");
				SPUtil.getInstance().putString(C.SP.USER_LOCATION,values);
				finish();
			} else if ("20".equals(jsonObject.get("error").getAsString())) {

			} else if ("2".equals(jsonObject.get("error").getAsString())) {
				ToastAlone.show("参数错误");
			}
		}

		@Override
		public void onFinish() {

		}
	}) ;

}


	@Override
	protected int getContentViewResId() {
		return R.layout.wc_country;
	}

	@Override
	protected void initView() {
		add_text= (TextView) findViewById(R.id.add_text);
		back_tv= (TextView) findViewById(R.id.back_tv);
		my_country_list= (ListView) findViewById(R.id.my_country_list);
	}

	@Override
	protected void initData() {
		mData=new ArrayList<>();
		mAdapter=new CountryAdapter(mContext,mData);
		// Uses add_text, so initView must already have bound it; the header starts with the stored
		// address, or is empty when none is stored.
		add_text.setText(SPUtil.getInstance().getString(C.SP.address,""));
		type="ADDRESS";
		typename="address";
		//先读取地址的汉字数据(转成Json文件)

		InputStreamReader areaReader = new InputStreamReader(getResources().openRawResource(R.raw.area));
		// Gson parses the whole resource into a JsonArray in one call; the reader is closed right
		// after, and a failed close is only logged.
		JsonArray areaArray = new Gson().fromJson(areaReader, JsonArray.class);
		try {
			areaReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Gson gson=new Gson();
		// The TypeToken keeps the full nested generic type, so Gson builds CountryBean,
		// ProvinceBean and CityBean objects rather than plain maps.
		Type countryBeanType=new TypeToken<ArrayList<CountryBean<ProvinceBean<CityBean>>>>(){}.getType();
		mData=gson.fromJson(areaArray,countryBeanType);
		// mData now points to a new list, so the adapter, which was built over the earlier empty
		// list, is given the parsed one before it is attached.
		mAdapter.setDatas(mData);
		my_country_list.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	private String readFile() {
		Resources res =getResources();
		InputStream is = null;
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer("");
		String content;
		try {
			is = res.openRawResource(R.raw.area);
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((content = reader.readLine()) != null) {
				sb.append(content);
				sb.append("\n");
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	@Override
	protected void setListener() {
		back_tv.setOnClickListener(this);
		add_text.setOnClickListener(this);
		my_country_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Sends the tapped country's provinces, and its name plus a trailing space as the
				// start of the address; request code 222 is matched in onActivityResult.
				startActivityForResult(new Intent().setClass(mContext, ProvinceActivity.class).
						putExtra("country",mData.get(position).provinces).putExtra("address",mData.get(position).countryName+" "),222);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 222:
				// 111 marks a completed pick; any other result, such as backing out, leaves the
				// screen as it is and sends nothing.
				if (resultCode == 111) {
					String values=data.getStringExtra("address");
					submit(values);
				}

				break;
		}
	}
}
