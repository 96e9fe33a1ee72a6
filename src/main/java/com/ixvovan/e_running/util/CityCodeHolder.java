package com.ixvovan.e_running.util;

import com.ixvovan.e_running.event.SwitchCityEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The city searches run in: the located one, or the one the user picked. Each change posts a
 * SwitchCityEvent.
 */
public class CityCodeHolder {

    private static String cityName;
    private static String cityCode;

    public static boolean isLocated() {
        return cityCode != null;
    }

    public static String getCityName() {
        return cityName;
    }

    public static String getCityCode() {
        return cityCode;
    }

    public static void setCity(String city, String code) {
        cityName = city;
        cityCode = code;
        EventBus.getDefault().post(new SwitchCityEvent());
    }
}
