/*
 * Generic list result: a total and the values, which, unlike WorldListBean's, may be null.
 */
package com.galtedex.bean;

import java.util.ArrayList;

/**
 * 列表接口的通用返回：总数和数据
 */
public class WcBaseBean<T> {
    private int total;
    private ArrayList<T> values;

    public int getTotal() {
        return total;
    }

    public ArrayList<T> getValues() {
        return values;
    }
}
