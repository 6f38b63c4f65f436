/*
 * Serializable holder for a city name, used as ProvinceBean's city type.
 */
package com.galtedex.bean;

import java.io.Serializable;

/**
 * 城市
 */
public class CityBean implements Serializable {
    public String cityName;
}
