/*
 * Shows a pull-to-refresh list of share items with an inline comment box, and leaves the loading
 * to subclasses through getMyShare. When an item's comment action is tapped, the adapter calls
 * back, and comment stores that item's keyword id, share id and position in fields. The submit
 * button later sends those fields with the typed text to the comment endpoint. On success the
 * adapter is told to add the comment at that position, and the box is hidden and cleared.
 * getMyShare runs on every resume and on each swipe refresh.
 */
package com.galtedex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galtedex.R;
import com.galtedex.GaltedexBaseFragment;
import com.galtedex.adapter.MyShareAdapter;
import com.galtedex.bean.MyShareBean;
import com.galtedex.bean.WcBaseBean;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.utils.ToastAlone;

import java.util.ArrayList;

public abstract class BaseShareListFragment extends GaltedexBaseFragment {
    private ListView my_share_list;
    private EditText comment_edit;
    private RelativeLayout edit_lin;
    private Button btnSubmit;
    protected WcBaseBean<MyShareBean> result;
    protected MyShareAdapter mAdapter;
    protected ArrayList<MyShareBean> mData;
    /**
     * Target of the open comment box: written by comment() and read when Submit is pressed.
     * shareId is kept as text.
     */
    private int pos;
    private String keywordId;
    private String shareId;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout params; attachToRoot is false because the
        // fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.wc_fr_base_share_list, container, false);
    }

    @Override
    protected void initView() {
        my_share_list = (ListView) findViewById(R.id.my_share_list);
        comment_edit = (EditText) findViewById(R.id.comment_edit);
        edit_lin = (RelativeLayout) findViewById(R.id.edit_lin);
        comment_edit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        comment_edit.setInputType(InputType.TYPE_CLASS_TEXT);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        swipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initData() {
        mData = new ArrayList<>();
        // The adapter is built here and must exist before setListener, which registers the
        // add-comment callback on it.
        mAdapter = new MyShareAdapter(mContext, mData);
        my_share_list.setAdapter(mAdapter);
        mAdapter.setDatas(mData);
    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both outcomes stop the spinner, so getMyShare implementations must call one of
                // the two callbacks or the refresh indicator stays on.
                getMyShare(new SuccessFailedListener() {
                    @Override
                    public void success() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void failed() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        my_share_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the comment box; returning false lets the list still
                // scroll and handle clicks.
                if (edit_lin.getVisibility() != View.GONE) {
                    edit_lin.setVisibility(View.GONE);
                }
                return false;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so an empty or whitespace-only entry sends nothing.
                String comment = comment_edit.getText().toString().trim();
                if (comment.length() > 0) {
                    commentApi(comment, keywordId, shareId + "", pos);
                }
            }
        });
        mAdapter.setAddCommentListener(new MyShareAdapter.AddCommentListener() {
            @Override
            public void addComment(String keywordId, int shareId, int pos) {
                // The adapter reports shareId as an int; comment() stores it as a string for the
                // request.
                comment(keywordId, shareId, pos);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //请求数据
        getMyShare(null);
    }


    /**
     * Remembers which item the comment box belongs to, then toggles the box: visible becomes
     * gone, anything else becomes visible.
     */
    private void comment(String _keywordId, int _shareId, int _pos) {
        this.pos = _pos;
        this.keywordId = _keywordId;
        this.shareId = _shareId + "";
        // If the box is already open, tapping any item closes it, yet the stored target still
        // changes to the newly tapped item.
        int visibility = edit_lin.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        edit_lin.setVisibility(visibility);
    }

    private void commentApi(final String comment, final String keywordId, final String shareId, final int pos) {
        NetRequest.getInstance().post(mContext, NI.comment(comment, keywordId, shareId), new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {

                // The response must be JSON with an "error" member, where "0" means success.
                // keywordId, shareId and pos are the final copies captured when the request was
                // made, so a later tap on another item does not redirect this update.
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                if ("0".equals(jsonObject.get("error").getAsString())) {
                    ToastAlone.show("评论成功");
                    mAdapter.getComment(keywordId, shareId, pos);
                    mAdapter.notifyDataSetChanged();
                    edit_lin.setVisibility(View.GONE);
                    comment_edit.setText("");
                } else if ("20".equals(jsonObject.get("error").getAsString())) {
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Implementations load the list. The listener is null when called from onResume and non-null
     * when called from a swipe refresh.
     */
    protected abstract void getMyShare(SuccessFailedListener successFailedListener);
}
