// Stand-in for the 3D map SDK's offline map catalogue (com.amap.api.maps.offlinemap.OfflineMapManager),
// whose served class lists nothing here without AMap's servers. It lists the cities of the bus data
// (ebus-data.json, read by the search stand-in's com.amap.api.services.core.BusData) by province, in the
// order the data names them; each city with its name and city code. Nothing is downloaded.
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.services.core.BusData;

import java.util.ArrayList;

public final class OfflineMapManager {

    public interface OfflineMapDownloadListener {
    }

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        ArrayList<OfflineMapProvince> provinces = new ArrayList<>();
        for (BusData.City city : BusData.cities()) {
            OfflineMapProvince province = null;
            for (OfflineMapProvince p : provinces) {
                if (p.getProvinceName().equals(city.province)) {
                    province = p;
                }
            }
            if (province == null) {
                province = new OfflineMapProvince();
                province.setProvinceName(city.province);
                province.setCityList(new ArrayList<OfflineMapCity>());
                provinces.add(province);
            }
            OfflineMapCity mapCity = new OfflineMapCity();
            mapCity.setCity(city.name);
            mapCity.setCode(city.citycode);
            province.getCityList().add(mapCity);
        }
        return provinces;
    }

    public void destroy() {
    }
}
