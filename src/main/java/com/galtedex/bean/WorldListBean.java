/*
 * getValues never returns null. An absent list becomes a kept empty one.
 */
package com.galtedex.bean;

import java.util.ArrayList;

/**
 * 词群列表
 */
public class WorldListBean<T> {
    private ArrayList<T> values;

    public ArrayList<T> getValues() {
        if (values == null) {
            values = new ArrayList<>();
        }
        return values;
    }
}
