/*
 * Shows a grid of keywords under four tabs (hot, xq, nearly and my), a search box that joins a
 * keyword by name, and a once-a-day reward icon. Tab clicks go through getWord, which picks an
 * endpoint and calls requestKeywords. That parses the reply into mData and, when isRefresh is
 * true, hides the loading indicator and calls setView to push the list into the adapter and attach
 * the grid and search listeners. The field type holds the underlined tab, and it is the tab that
 * faslsh and onResume reload. Login state decides which of ys_tv and the my tab is shown. The
 * stored today_data string decides whether the daily icon appears.
 */
package com.galtedex.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galtedex.R;
import com.galtedex.GaltedexBaseFragment;
import com.galtedex.activity.HomeActivity;
import com.galtedex.activity.LoginActivity;
import com.galtedex.activity.RegisterActivity;
import com.galtedex.activity.XYActivity;
import com.galtedex.adapter.WorldAdapter;
import com.galtedex.bean.WorldBean;
import com.galtedex.bean.WorldListBean;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.net.UrlParamsBean;
import com.galtedex.utils.CMGroupInfoManager;
import com.galtedex.utils.KeywordManage;
import com.galtedex.utils.SPUtil;
import com.galtedex.utils.ToastAlone;
import com.galtedex.utils.UserUtil;
import com.galtedex.view.GalteDexGridView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FoundFragment extends GaltedexBaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView sun_tv, faslsh, ys_tv;
    private ImageView sun_red, sun_img;
    private TextView world_hot, world_xq, world_nearly, world_my;
    /**
     * Index 0 to 3 of the selected tab. It starts at 0 to match the hot tab that initData
     * underlines.
     */
    private int type = 0;
    private GalteDexGridView gd;
    /**
     * Replaced wholesale by each keyword response. It starts as an empty WorldListBean whose
     * values back the adapter until the first reply.
     */
    private WorldListBean<WorldBean> mData;
    private WorldAdapter mAdapter;
    private String search_name;
    private EditText word_search;
    /**
     * Holds the list from the latest response requested with keywordType 3.
     */
    public ArrayList<WorldBean> myWords;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wc_home_found, null, false);
        return rootView;
    }

    @Override
    protected void initView() {
        // getView() is non-null only after onCreateView has returned, so these lookups depend on
        // that order.
        this.sun_tv = (TextView) getView().findViewById(R.id.sun_tv);
        this.ys_tv = (TextView) getView().findViewById(R.id.ys_tv);
        this.sun_red = (ImageView) getView().findViewById(R.id.sun_red);
        this.sun_img = (ImageView) getView().findViewById(R.id.sun_img);
        this.world_hot = (TextView) getView().findViewById(R.id.world_hot);
        this.world_xq = (TextView) getView().findViewById(R.id.world_xq);
        this.world_nearly = (TextView) getView().findViewById(R.id.world_nearly);
        this.world_my = (TextView) getView().findViewById(R.id.world_my);
        this.gd = (GalteDexGridView) getView().findViewById(R.id.body_grid);
        this.word_search = (EditText) getView().findViewById(R.id.word_search);
        this.faslsh = (TextView) getView().findViewById(R.id.faslsh);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are set only after initData, so the first resume before setup skips the request;
        // later resumes reload the selected tab's list.
        if (mAdapter != null && gd != null) {
            getWord(type);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void initData() {
        myWords = new ArrayList<WorldBean>();
        // The hot tab starts highlighted to match type = 0, which is the tab selectType resets
        // first on the next switch.
        this.world_hot.setTextColor(getResources().getColor(R.color.white));
        this.world_hot.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mData = new WorldListBean<>();
        // initData sends no request, so the grid stays empty until a response reaches setView.
        mAdapter = new WorldAdapter(mContext, mData.getValues());
        gd.setAdapter(mAdapter);
        word_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        word_search.setInputType(InputType.TYPE_CLASS_TEXT);
        // The current time in milliseconds is passed as text. A match with the stored today_data
        // means the reward was already handled today, so the icon and its red dot are hidden.
        String today_data = (formatDate(System.currentTimeMillis() + ""));
        if (today_data.equals(SPUtil.getInstance().getString("today_data", ""))) {
            sun_img.setVisibility(View.GONE);
            sun_red.setVisibility(View.GONE);
        } else {
            sun_img.setVisibility(View.VISIBLE);
            sun_red.setVisibility(View.VISIBLE);
        }
        showIsLoginUI();
    }
    private void setView() {
        // Runs after each refreshing response. It pushes mData's values into the adapter when
        // present, and a null list leaves the old data shown. Each call also re-registers the grid
        // and search listeners, and each setter replaces the previous listener.
        if (mAdapter != null && gd != null) {
            if (mData != null && mData.getValues() != null)
                mAdapter.setDatas(mData.getValues());
            gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // 取格子正显示的列表：mData 可能已被不刷新界面的“我的”请求换掉
                    KeywordManage.joinKeyword(getActivity(), mAdapter.getItem(position).getKeywordId(), mAdapter.getItem(position).getKeywordName(), null);
                }
            });
            //我的刺中的搜索按钮  键盘事件
            word_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Accepts either IME_ACTION_SEARCH or a hardware Enter key; event is null for
                    // soft-keyboard actions.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // Trimmed text that is empty does nothing. A logged-out user who has typed
                        // text is sent to registration instead of searching.
                        search_name = word_search.getText().toString().trim();
                        if (search_name.length() > 0) {
                            if (!UserUtil.isLogin()) {
                                startActivity(new Intent(mContext, RegisterActivity.class));
                            } else {
                                search_word(search_name);
                            }
                        }
                    }
                    // Returning false leaves the action unconsumed, so the default editor handling
                    // still runs.
                    return false;
                }
            });
        }
    }

    @Override
    protected void setListener() {
        this.world_my.setOnClickListener(this);
        this.world_nearly.setOnClickListener(this);
        this.world_xq.setOnClickListener(this);
        this.world_hot.setOnClickListener(this);
        this.faslsh.setOnClickListener(this);
        this.sun_img.setOnClickListener(this);
        this.ys_tv.setOnClickListener(this);
    }


    //我的刺中的搜索按钮
    public void search_word(final String _name) {
        NetRequest.getInstance().get(mContext, NI.Search(_name), new RequestHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                // The "error" code picks the path. "0" joins the keyword id and name the server
                // returned; "20" joins with an empty id under the search_name field; "22" shows a
                // toast; other codes do nothing.
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                if ("0".equals(jsonObject.get("error").getAsString())) {
                    KeywordManage.joinKeyword(getActivity(), jsonObject.get("keywordId").getAsString(), jsonObject.get("keywordName").getAsString(), new SuccessFailedListener() {
                        @Override
                        public void success() {
                            // Refreshing the host's message list is posted to the UI thread, and
                            // it is skipped when the host is not HomeActivity.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() instanceof HomeActivity) {
                                        final HomeActivity homeActivity = (HomeActivity) getActivity();
                                        homeActivity.mMessageFragment.requestData();
                                    }
                                }
                            });
                        }

                        @Override
                        public void failed() {

                        }
                    });
                } else if ("20".equals(jsonObject.get("error").getAsString())) {
                    // search_name is set by the editor listener just before it calls search_word,
                    // so on that path it holds the same text as _name.
                    KeywordManage.joinKeyword(getActivity(), "", search_name, null);
                } else if ("22".equals(jsonObject.get("error").getAsString())) {
                    ToastAlone.show("关键词包含敏感词汇");
                }

            }

            @Override
            public void onFinish() {

            }
        });
    }



    @Override
    public void onClick(View v) {
        // faslsh reloads the selected tab without moving the underline. For tab clicks the request
        // goes out before selectType, and the order does not matter because getWord takes the
        // index as an argument.
        switch (v.getId()) {
            case R.id.faslsh:
                getWord(type);
                break;
            case R.id.sun_img:
                // Claiming the reward requires login; otherwise the login screen opens.
                if (UserUtil.isLogin()) {
                    getSun();
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.world_hot: //热门
                getWord(0);
                selectType(0);
                break;
            case R.id.world_xq: //线圈
                getWord(1);
                selectType(1);
                break;
            case R.id.world_nearly: //附近
                getWord(2);
                selectType(2);
                break;
            case R.id.world_my: //我的
                getWord(3);
                selectType(3);
                break;
            case R.id.ys_tv:
                startActivity(new Intent().setClass(mContext, XYActivity.class));
                break;
            default:
                break;
        }
    }

    public void showIsLoginUI() {
        // Swaps ys_tv and the my tab by login state. initData calls it once, so it reflects the
        // state at setup unless it is called again.
        if (!UserUtil.isLogin()) {
            ys_tv.setVisibility(View.VISIBLE);
            world_my.setVisibility(View.GONE);
        } else {
            ys_tv.setVisibility(View.GONE);
            world_my.setVisibility(View.VISIBLE);
        }
    }

    //每天登陆
    public void getSun() {
        NetRequest.getInstance().post(mContext, NI.get_sun(), new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                if ("0".equals(jsonObject.get("error").getAsString())) {
                    // The Handler binds to the looper of the thread running onSuccess. The label
                    // made visible just below is hidden again 5000 ms later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            sun_tv.setVisibility(View.GONE);
                        }
                    }, 5000);
                    sun_tv.setVisibility(View.VISIBLE);
                    sun_red.setVisibility(View.GONE);
                    sun_img.setVisibility(View.GONE);
                } else if ("14".equals(jsonObject.get("error").getAsString())) {
                    // Code "14" hides the label, the red dot and the icon, and shows a toast
                    // instead of the label.
                    sun_tv.setVisibility(View.GONE);
                    sun_red.setVisibility(View.GONE);
                    sun_img.setVisibility(View.GONE);
                    ToastAlone.show("您今天已经领过了");
                }
                // Stored after every parsed response whatever its code, so the next initData on
                // the same day hides the icon.
                SPUtil.getInstance().putString("today_data", (formatDate(System.currentTimeMillis() + "")));
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private String formatDate(String times) {
        String dateString = "";
        if (times.length() == 0 && times == null) {
            dateString = "时间为空";
        } else {
            // The pattern gives a two-digit year with unpadded month and day in the device time
            // zone. The text is only compared for equality with the stored value. A non-numeric
            // input makes Long.parseLong throw NumberFormatException.
            SimpleDateFormat sf = new SimpleDateFormat("yy-M-d",
                    Locale.CHINA);
            dateString = sf.format(new Date(Long.parseLong(times)));
        }
        return dateString;
    }

    //点击类别设置下滑线
    private void selectType(int index) {
        // The index must be 0 to 3 in the order hot, xq, nearly, my, matching getWord's cases. The
        // old tab is reset first, so re-selecting the current tab keeps it underlined.
        TextView[] showType = new TextView[]{world_hot, world_xq, world_nearly, world_my};
        showType[type].setTextColor(getResources().getColor(R.color.home_body_tv));
        showType[type].getPaint().setFlags(0); //下划线
        showType[index].setTextColor(getResources().getColor(R.color.white));
        showType[index].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        type = index;
    }

    //根据type类型获取World详情列表
    public void getWord(int _type) {
        // Loading is shown before the switch. An index outside 0 to 3 matches no case and sends no
        // request, so nothing here dismisses the indicator.
        showLoading();
        switch (_type) {
            case 0: //热门
                // Tabs 0 to 2 use the short overload with keywordType -1, so only tab 3 updates
                // myWords and saves group info.
                requestKeywords(NI.Keyword_hot());
                break;
            case 1: //线圈
                requestKeywords(NI.Keyword_xq());
                break;
            case 2: //附近
                requestKeywords(NI.Keyword_nearly());
                break;
            case 3: //我的
                requestKeywords(NI.Keyword_my(), 3,true);
                break;
        }
    }

    public void requestKeywords(UrlParamsBean url) {
        requestKeywords(url, -1,true);
    }

    public void requestKeywords(UrlParamsBean urlParamsBean, final int keywordType, final boolean isRefresh) {
        NetRequest.getInstance().get(mContext, urlParamsBean, new RequestHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                // A local reflection Type that shadows the int field type within this method. The
                // TypeToken lets Gson keep the WorldBean element type of the generic list.
                Type type = new TypeToken<WorldListBean<WorldBean>>() {
                }.getType();
                mData = gson.fromJson(response, type);
                if (3 == keywordType) { //我的wc
                    myWords = mData.getValues();
                    // For the my tab, the keyword ids of the reply become the list passed to
                    // CMGroupInfoManager.saveGroupInfo with false. An empty values list saves an
                    // empty id list.
                    ArrayList<String> gIds = new ArrayList<>();
                    for (WorldBean b : myWords) {
                        gIds.add(b.getKeywordId());
                    }
                    CMGroupInfoManager.saveGroupInfo(false, gIds);
                }
                // Without isRefresh, mData still changes but the grid and the loading indicator
                // are left alone. Every call made from getWord passes true.
                if (isRefresh){
                    dismissLoading();
                    setView();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
    /**
     * Works like the three-argument version, and also calls the listener's success() when
     * keywordType is 3. That call comes after myWords is updated and before group info is saved.
     * For other types, or with a null listener, success() is never called.
     */
    public void requestKeywords(UrlParamsBean urlParamsBean, final int keywordType, final boolean isRefresh, final SuccessFailedListener successFailedListener) {
        NetRequest.getInstance().get(mContext, urlParamsBean, new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<WorldListBean<WorldBean>>() {
                }.getType();
                mData = gson.fromJson(response, type);
                if (3 == keywordType) { //我的wc
                    myWords = mData.getValues();
                    if (successFailedListener!=null){
                        successFailedListener.success();
                    }
                    ArrayList<String> gIds = new ArrayList<>();
                    for (WorldBean b : myWords) {
                        gIds.add(b.getKeywordId());
                    }
                    CMGroupInfoManager.saveGroupInfo(false, gIds);
                }
                if (isRefresh){
                    dismissLoading();
                    setView();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
