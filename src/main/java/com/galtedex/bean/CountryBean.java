/*
 * A country name with its provinces. P is the province type, e.g. ProvinceBean<CityBean>.
 */
package com.galtedex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 国家及其省份
 */
public class CountryBean<P> implements Serializable {
    public String countryName;
    public ArrayList<P> provinces;
}
