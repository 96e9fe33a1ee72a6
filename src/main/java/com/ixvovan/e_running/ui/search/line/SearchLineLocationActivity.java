/*
 * Lets the user pick a place by keyword search, or their current location when the type is 0, and
 * returns the choice to the caller as an activity result. A search first asks for the device
 * location. Whether or not that succeeds, it then runs a POI keyword search in the city from
 * CityCodeHolder and fills the list. Tapping a row or the my-location view finishes with RESULT_OK
 * and the extras search_type, is_my_location and, for a POI, poi_item. The keyword is kept in a
 * field because the POI search starts later, from the location callback.
 */
package com.ixvovan.e_running.ui.search.line;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.util.CityCodeHolder;
import com.ixvovan.e_running.location.LocationHelper;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.ClearEditView;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;

public class SearchLineLocationActivity extends BaseActivity
        implements TextView.OnEditorActionListener, GeocodeSearch.OnGeocodeSearchListener,
        PoiSearch.OnPoiSearchListener {

    /**
     * Taken from the search_line_station_type extra with 0 as the default, and echoed back in the
     * result as search_type.
     */
    private int searchType;

    private TitleBar titleBar;
    private ClearEditView searchEdit;
    private TextView selectMyLocationView;
    private ListView resultList;
    private TextView noResultView;

    private ArrayList<PoiItem> pois = new ArrayList<>();
    private PoiItemAdapter poiAdapter;

    /**
     * Keyword of the pending search; searchPoi reads it after the location callback fires.
     */
    private String keyword;
    private LocationHelper locationHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_line_location);
        searchType = getIntent().getIntExtra("search_line_station_type", 0);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        selectMyLocationView = (TextView) findViewById(R.id.tv_select_my_location);
        resultList = (ListView) findViewById(R.id.lv_search_line_location_result_list);
        noResultView = (TextView) findViewById(R.id.tv_no_location_search_result);

        titleBar.setNavEnable(true);

        // The search box lives in the title bar, and both its keyboard search action and the menu
        // item lead to startKeywordSearch.
        searchEdit = (ClearEditView) LayoutInflater.from(this).inflate(R.layout.search_layout, titleBar.getContentFrame(), false);
        searchEdit.setHint(R.string.search_bus_station_prompt);
        searchEdit.setOnEditorActionListener(this);
        titleBar.setCustomView(searchEdit);
        titleBar.setMenu(R.string.search);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }

            @Override
            public void onMenuClick() {
                startKeywordSearch();
            }
        });

        // only type 0 offers picking the current location
        if (searchType == 0) {
            selectMyLocationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(true, null);
                }
            });
        } else {
            selectMyLocationView.setVisibility(View.GONE);
        }

        poiAdapter = new PoiItemAdapter(pois);
        resultList.setAdapter(poiAdapter);
        resultList.setEmptyView(noResultView);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPoi(position);
            }
        });

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void selectPoi(int position) {
        // position needs no header offset because this list has no header.
        finishWithResult(false, pois.get(position));
    }

    private void finishWithResult(boolean isMyLocation, PoiItem poiItem) {
        Intent intent = new Intent();
        intent.putExtra("search_type", searchType);
        intent.putExtra("is_my_location", isMyLocation);
        // For my location no POI is attached, so a caller must check is_my_location before reading
        // poi_item.
        if (!isMyLocation) {
            intent.putExtra("poi_item", poiItem);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void startKeywordSearch() {
        String keyword = searchEdit.getText().toString();
        // Blank input does nothing: the old results and the old no-result text stay as they are.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        hideNoResult();
        // Results are cleared before a new search so they are not appended to the previous list.
        if (pois.size() > 0) {
            pois.clear();
            poiAdapter.notifyDataSetChanged();
        }

        showLoading(getText(R.string.searching));

        this.keyword = keyword;
        // The helper and its callback are made once; each later search only calls startLocation
        // again.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
            locationHelper.setLocationCallback(new LocationHelper.LocationCallback() {
                @Override
                public void onLocated(String city, String cityCode, double latitude, double longitude) {
                    // On success the coordinates reach the adapter before the search runs; on
                    // failure the search runs without updating them.
                    poiAdapter.setLocation(latitude, longitude);
                    searchPoi();
                }

                @Override
                public void onLocationFailed() {
                    searchPoi();
                }
            });
        }
        locationHelper.startLocation();
    }

    private void searchPoi() {
        // The category is null and the city comes from CityCodeHolder, not from the fresh
        // location; a new search object is built for each call.
        PoiSearch.Query query = new PoiSearch.Query(keyword, null, CityCodeHolder.getCityCode());
        // Each search fetches a single page of at most 30 items.
        query.setPageSize(30);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private void showNoResult() {
        noResultView.setText("无结果");
    }

    private void hideNoResult() {
        noResultView.setText("");
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Code 1000 is success; an empty page or an empty list shows the no-result text instead.
        if (rCode == 1000) {
            if (result != null && result.getPageCount() > 0 && result.getPois() != null && result.getPois().size() > 0) {
                pois.addAll(result.getPois());
                poiAdapter.notifyDataSetChanged();
            } else {
                showNoResult();
            }
        } else {
            showNoResult();
            showToast(R.string.unknown_error);
        }
        // Always hides the loading shown in startKeywordSearch.
        hideLoading();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            startKeywordSearch();
        }
        // Returning false leaves the editor action unconsumed, so the framework still handles it.
        return false;
    }

    @Override
    protected void onDestroy() {
        // The helper is created only when a search starts, so it is null if the user never
        // searched.
        if (locationHelper != null) {
            locationHelper.destroy();
        }
        super.onDestroy();
    }
}
