/*
 * Lists bus stops around the user. It gets a location fix, runs an asynchronous AMap POI search in
 * a circle around that point, and shows the hits in a list whose empty view doubles as a status
 * and retry label. Control runs onCreate → startSearch → location callback → searchNearby →
 * poiSearchListener, and the listener fills the shared poiItems list that the adapter renders.
 * Tapping a row opens the map on that POI. The location helper is created once and destroyed with
 * the activity.
 */
package com.ixvovan.e_running.ui.search.bus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.location.LocationHelper;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.map.LineRouteMapLauncher;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;

public class NearbyBusActivity extends BaseActivity {
    private TitleBar titleBar;
    private ListView busListView;
    private TextView emptyText;
    private NearbyBusAdapter adapter;
    /**
     * The adapter holds this same list, so results are changed in place and then notified rather
     * than replaced.
     */
    private ArrayList<PoiItem> poiItems = new ArrayList<>();

    /**
     * Kept so the search callback can tell whether a result belongs to the latest query.
     */
    private PoiSearch.Query poiQuery;
    private LocationHelper locationHelper;
    private View.OnClickListener retryListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_bus);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        busListView = (ListView) findViewById(R.id.lv_nearby_bus_list);
        emptyText = (TextView) findViewById(R.id.tv_no_nearby_bus);

        titleBar.setTitle(R.string.nearby_bus_stations);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });
        adapter = new NearbyBusAdapter(poiItems);
        busListView.setAdapter(adapter);
        busListView.setEmptyView(emptyText);
        busListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes poiItems directly because the adapter is built on that same
                // list.
                openMap(poiItems.get(position));
            }
        });

        startSearch();
    }

    private void openMap(PoiItem poiItem) {
        new LineRouteMapLauncher(this).setPoiItem(poiItem).launch();
    }

    /**
     * Also serves as the retry entry point. The helper and its callback are built only on the
     * first call; later calls just restart location.
     */
    private void startSearch() {
        showSearching();
        showLoading(R.string.searching);
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
            locationHelper.setLocationCallback(new LocationHelper.LocationCallback() {
                @Override
                public void onLocated(String city, String cityCode, double lat, double lng) {
                    searchNearby(cityCode, lat, lng);
                }

                @Override
                public void onLocationFailed() {
                    // On failure the empty view turns into a tap-to-retry label.
                    hideLoading();
                    showRetry();
                    showToast(R.string.find_current_location_failed);
                }
            });
        }
        locationHelper.startLocation();
    }

    private void searchNearby(String cityCode, double latitude, double longitude) {
        // The keyword and category filter are fixed, and a page size of 30 caps the first page at
        // 30 stations.
        poiQuery = new PoiSearch.Query("公交", "交通设施服务|道路附属设施|生活服务|公共设施", cityCode);
        poiQuery.setPageSize(30);

        PoiSearch poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(poiSearchListener);
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        // Restricts results to a circle of radius 1000 around the fix.
        poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000));
        poiSearch.searchPOIAsyn();
    }

    private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult poiResult, int rCode) {
            // Only code 1000 reads results; any other code shows a toast and the no-result label.
            if (rCode == 1000) {
                if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                    // A response for an older query is dropped here, though loading is still
                    // hidden below.
                    if (poiResult.getQuery().equals(poiQuery)) {// 是否是同一条
                        ArrayList<PoiItem> poiList = poiResult.getPois();// 取得搜索到的poiitems有分页数据
                        if (poiList != null && poiList.size() > 0) {
                            // New hits replace the old rows. An empty hit list keeps the earlier
                            // rows and only changes the empty label.
                            poiItems.clear();
                            poiItems.addAll(poiList);
                            LatLonPoint center = poiResult.getBound().getCenter();
                            // The adapter gets the bound's centre together with the rows.
                            adapter.setCenter(center.getLatitude(), center.getLongitude());
                            adapter.notifyDataSetChanged();
                        } else {
                            showNoResult();
                        }
                    }
                } else {
                    showRetry();
                }
            } else {
                showToast(R.string.unknown_error);
                showNoResult();
            }
            // Runs on every path, so the loading dialog ends whatever the outcome.
            hideLoading();
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    };

    /**
     * The first call installs the listener, which also makes the label clickable. Later calls
     * re-enable the clicks that showSearching turned off.
     */
    private void showRetry() {
        emptyText.setText(R.string.click_to_retry);
        if (retryListener == null) {
            retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSearch();
                }
            };
            emptyText.setOnClickListener(retryListener);
        } else {
            emptyText.setClickable(true);
        }
    }

    private void showNoResult() {
        emptyText.setText(R.string.no_result);
    }

    private void showSearching() {
        // Disabling clicks stops a tap on the label from starting a second search while one is
        // running.
        emptyText.setText("");
        emptyText.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            locationHelper.destroy();
        }
        super.onDestroy();
    }
}
