/*
 * getValues never returns null. A missing list is replaced by an empty one and kept.
 */
package com.galtedex.bean;

import java.util.ArrayList;

/**
 * 我的词群列表
 */
public class MyWordBean<T> {
    private ArrayList<T> values;

    public ArrayList<T> getValues() {
        if (values == null) {
            values = new ArrayList<>();
        }
        return values;
    }
}
