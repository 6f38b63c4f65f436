/*
 * A province name with its cities. C is the city type, e.g. CityBean.
 */
package com.galtedex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省份及其城市
 */
public class ProvinceBean<C> implements Serializable {
    public String provinceName;
    public ArrayList<C> cities;
}
