/*
 * Shared list-adapter base that holds a context and a data list. Subclasses add only getView, and
 * setDatas swaps the list and redraws.
 */
package com.galtedex;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * @Description 基础Adapter，子类只需实现getView
 */
public abstract class GaltedexBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected ArrayList<T> datas;

    public GaltedexBaseAdapter(Context context, ArrayList<T> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    /**
     * 替换数据并刷新
     */
    public void setDatas(ArrayList<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the data changes.
        return position;
    }
}
