/*
 * Shows a list of keywords in one of two modes, chosen by the "type" intent extra. With "1" it
 * builds one read-only row inside other_galtedex for each KeyWordBean in the "guiji" extra and
 * hides the clean button. With any other value it loads the viewer's own words from NI.Owner()
 * into the ListView through MyWcAdapter. Clearing all words, quitting a keyword and changing a
 * keyword's status each send a GET; when the server reports error 0, each calls getWord again so
 * the list is redrawn from a fresh response. setListener relies on mAdapter, which initData
 * creates.
 */
package com.galtedex.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.R;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.adapter.MyWcAdapter;
import com.galtedex.bean.KeyWordBean;
import com.galtedex.bean.MyWord;
import com.galtedex.bean.MyWordBean;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.ToastAlone;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 我的微词Activity
 */
public class MyGalteDexActivity extends GaltedexBaseActivity implements View.OnClickListener {
    private ListView my_wc_list;  //我的微词列表
    private TextView back_tv;  //返回
    private TextView clean_btn;  //夷平
    private MyWcAdapter mAdapter;  //适配器
    /**
     * Replaced as a whole by each getWord response. The adapter callbacks look up keyword ids in
     * it by row position, so it must hold the same list the adapter was last given.
     */
    private MyWordBean<MyWord> mData;
    private LinearLayout other_galtedex;
    /**
     * Raw "type" extra; only the exact string "1" selects the read-only track mode.
     */
    private String type;
    /**
     * Filled only in track mode; it stays null in the owner's mode.
     */
    private ArrayList<KeyWordBean> guiji;

    @Override
    protected int getContentViewResId() {
        return R.layout.wc_my_wc;
    }

    @Override
    public void onClick(View v) {
        // Ids other than back_tv and clean_btn are ignored.
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.clean_btn:
                clean_all();
                break;
        }

    }

    @Override
    protected void initView() {
        my_wc_list = (ListView) findViewById(R.id.my_wc_list);
        back_tv = (TextView) findViewById(R.id.back_tv);
        clean_btn = (TextView) findViewById(R.id.clean_btn);
        other_galtedex = (LinearLayout) findViewById(R.id.other_galtedex);
    }

    //夷平微词
    public void clean_all() {
        // Asks the server to remove all of the viewer's words. On error "0" it shows a toast and
        // reloads; any other code, including "20", leaves the list as it is.
        NetRequest.getInstance().get(mContext, NI.clean_all(), new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                    JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                    if ("0".equals(jsonObject.get("error").getAsString())) {
                        ToastAlone.show("清除成功");
                        getWord();
                    } else if ("20".equals(jsonObject.get("error").getAsString())) {
                    }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void initData() {
        // The adapter is bound to an empty bean first, so the list exists before any response
        // arrives; getWord swaps in the server data later.
        mData = new MyWordBean<MyWord>();
        mAdapter = new MyWcAdapter(mContext, mData.getValues());
        my_wc_list.setAdapter(mAdapter);

        // A missing extra leaves type null. "1".equals(type) is then false, and the owner's mode
        // runs.
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            // When type is "1", the "guiji" extra must be present. Each entry becomes one inflated
            // row in other_galtedex, and the clean button is hidden because these words are not the
            // viewer's own.
            guiji = (ArrayList<KeyWordBean>) getIntent().getSerializableExtra("guiji");
            clean_btn.setVisibility(View.GONE);
            for (int i = 0; i < guiji.size(); i++) {
                View v = View.inflate(getApplicationContext(), R.layout.other_galtedex, null);
                TextView word_name = (TextView) v.findViewById(R.id.word_name);
                TextView date_tv = (TextView) v.findViewById(R.id.date_tv);
                word_name.setText("#" + guiji.get(i).keywordName + "#");
                // createTime is turned into text with + "" and parsed back as epoch milliseconds
                // in formatDate.
                date_tv.setText(formatDate(guiji.get(i).createTime + ""));
                other_galtedex.addView(v);
            }
            // Shown every time this mode opens, whatever the length of the list.
            ToastAlone.show("当前版本只支持查看最近当前三个轨迹");
        } else {
            getWord();
            clean_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty input gives the fixed text "时间为空". Otherwise the text must be a whole number
     * of milliseconds, or Long.parseLong throws NumberFormatException. The pattern "M月d日" gives
     * only month and day, with no year and no zero padding, in the device time zone.
     */
    private String formatDate(String dateTime) {
        String result;
        if (dateTime == null || dateTime.length() == 0) {
            result = "时间为空";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("M月d日", Locale.CHINA);
            result = format.format(new Date(Long.parseLong(dateTime)));
        }
        return result;
    }

    @Override
    protected void setListener() {
        back_tv.setOnClickListener(this);
        clean_btn.setOnClickListener(this);
        // Both callbacks receive the row position and read that row's keyword id from mData.
        mAdapter.setExitGaltedexListener(new MyWcAdapter.ExitGaltedexListener() {
            @Override
            public void exit(int pos) {
                String id = mData.getValues().get(pos).getKeywordId();
                // Quits the keyword; only error 0 shows a toast and reloads the list.
                NetRequest.getInstance().get(mContext, NI.Owner_Keyword_Quit(id), new RequestHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                        // Here error is read as a number, whereas clean_all compares it as a
                        // string.
                        int error = jsonObject.get("error").getAsInt();
                        if (error == 0) {
                            ToastAlone.show("成功退出群组");
                            getWord();
                        }

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }

            @Override
            public void isGk(int flag, int pos) {
                String id = mData.getValues().get(pos).getKeywordId();
                // flag is passed through unchanged; on error 0 the list reloads with no toast.
                NetRequest.getInstance().get(mContext, NI.Owner_Keyword_status(id, flag), new RequestHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                        int error = jsonObject.get("error").getAsInt();
                        if (error == 0) {
                            getWord();
                        }

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
    }

    /**
     * Fetches the viewer's words and hands them to the adapter; the response is parsed without
     * checking its error field.
     */
    public void getWord() {
        NetRequest.getInstance().get(mContext, NI.Owner(), new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                // A TypeToken keeps the MyWord type argument that Java erases at runtime, so Gson
                // builds MyWord elements rather than generic maps.
                Type type = new TypeToken<MyWordBean<MyWord>>() {
                }.getType();
                mData = gson.fromJson(response, type);
                mAdapter.setDatas(mData.getValues());

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
