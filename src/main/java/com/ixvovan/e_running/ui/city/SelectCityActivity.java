/*
 * Lets the user pick a city in two steps on one ListView, swapping between a province adapter and
 * a city adapter. initData fills the province list from the offline map manager. Entries with
 * exactly one city are regrouped into a municipalities group at the front and a hkMacau group at
 * the end. Tapping a province copies its cities into the shared cities list. Tapping a city stores
 * its name and code in CityCodeHolder and closes the screen, while Back on the city level returns
 * to the provinces.
 */
package com.ixvovan.e_running.ui.city;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.util.CityCodeHolder;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseActivity {

    private TitleBar titleBar;
    private ListView cityList;

    private OfflineMapManager mapManager;

    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;

    private List<OfflineMapProvince> provinces = new ArrayList<>();
    /**
     * Holds the cities of the province tapped last; cityAdapter wraps this same list, so the list
     * is refilled in place rather than replaced.
     */
    private List<OfflineMapCity> cities = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_select_city);

        titleBar = (TitleBar) this.findViewById(R.id.titlebar);
        cityList = (ListView) this.findViewById(R.id.lv_city_list);


        titleBar.setTitle(R.string.select_city);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                SelectCityActivity.this.finish();
            }
        });

        provinceAdapter = new ProvinceAdapter(provinces);
        cityList.setAdapter(provinceAdapter);

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter currently set tells the level: with the province adapter, position
                // indexes provinces; otherwise it indexes cities.
                if (parent.getAdapter() == provinceAdapter) {
                    cities.clear();
                    cities.addAll(provinces.get(position).getCityList());

                    // The city adapter is built once and reused; it is attached again and notified
                    // because its list was just refilled.
                    if (cityAdapter == null) {
                        cityAdapter = new CityAdapter(cities);
                        cityList.setAdapter(cityAdapter);
                    } else {
                        cityList.setAdapter(cityAdapter);
                        cityAdapter.notifyDataSetChanged();
                    }
                } else {
                    OfflineMapCity mapCity = cities.get(position);
                    CityCodeHolder.setCity(mapCity.getCity(), mapCity.getCode());
                    SelectCityActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (cityList.getAdapter() == provinceAdapter){
            super.onBackPressed();
        } else {
            cityList.setAdapter(provinceAdapter);
        }
    }

    @Override
    protected void initData() {
        mapManager = new OfflineMapManager(this, null);

        ArrayList<OfflineMapProvince> provinceList = mapManager.getOfflineMapProvinceList();
        // With no provinces, the list stays empty and no groups are added.
        if (provinceList.size() == 0) {
            return;
        }

        ArrayList<OfflineMapCity> municipalities = new ArrayList<>();
        ArrayList<OfflineMapCity> hkMacau = new ArrayList<>();

        // Placeholder for the municipalities group, set after the loop
        provinces.add(null);

        for (int i = 0; i < provinceList.size(); i++) {
            OfflineMapProvince mapProvince = provinceList.get(i);
            // Only entries with exactly one city are regrouped. Names containing either of the
            // first two strings go to hkMacau. The rest go to municipalities, unless the name
            // contains the third string, in which case the entry is dropped.
            if (mapProvince.getCityList().size() != 1) {
                provinces.add(mapProvince);
            } else {
                String name = mapProvince.getProvinceName();
                if (name.contains("香港")) {
                    hkMacau.addAll(mapProvince.getCityList());
                } else if (name.contains("澳门")) {
                    hkMacau.addAll(mapProvince.getCityList());
                } else if (!name.contains("全国概要图")) {
                    municipalities.addAll(mapProvince.getCityList());
                }
            }
        }

        // For example, three multi-city provinces plus four single-city entries, two of them
        // matching the hkMacau strings, give provinces = [municipalities group with two cities,
        // the three provinces, hkMacau group with two cities].
        OfflineMapProvince municipality = new OfflineMapProvince();
        municipality.setProvinceName("直辖市");
        municipality.setCityList(municipalities);

        provinces.set(0, municipality);


        OfflineMapProvince hkMacauMap = new OfflineMapProvince();
        hkMacauMap.setProvinceName("港澳");
        hkMacauMap.setCityList(hkMacau);

        provinces.add(hkMacauMap);

        provinceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        provinces.clear();
        provinces = null;
        cities.clear();
        cities = null;

        provinceAdapter = null;
        cityAdapter = null;

        // Releases the offline map manager that initData created.
        mapManager.destroy();

        super.onDestroy();
    }


}
