/*
 * Shows a bus station with its address and the lines that stop there, and opens a route map for a
 * line the user taps. The intent's "type" extra picks the source: a station item whose lines are
 * listed at once, or a POI whose lines come from a station search by its title. Reverse geocoding
 * fills the address in the header. Tapping a row runs a line search by id, and the first result is
 * handed to LineRouteMapLauncher. Query and search objects are created on first use and kept in
 * fields, and lines is the one list shared with the adapter, so it is changed in place.
 */
package com.ixvovan.e_running.ui.search.bus.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.map.LineRouteMapLauncher;
import com.ixvovan.e_running.ui.search.bus.BusLineAdapter;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;

public class BusStationDetailActivity extends BaseActivity
        implements BusLineSearch.OnBusLineSearchListener,
        BusStationSearch.OnBusStationSearchListener,
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Set only when type is 1 and null otherwise; every type 1 branch reads it without a null
     * check.
     */
    private BusStationItem busStation;
    /**
     * Set only when type is 2; its title is both the shown station name and the station search
     * keyword.
     */
    private PoiItem poiItem;
    /**
     * Read from the "type" extra with 1 as the default; any other value leaves both sources null,
     * so every switch branch is skipped.
     */
    private int searchType;

    private TitleBar titleBar;
    private ListView lineList;
    private TextView stationNameView;
    private TextView addressView;

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    private ArrayList<BusLineItem> lines = new ArrayList<>();
    private BusLineAdapter lineAdapter;

    /**
     * Each of these is created on first use and reused by later calls.
     */
    private GeocodeSearch geocodeSearch;
    private RegeocodeQuery regeocodeQuery;
    private BusStationQuery stationQuery;
    private BusStationSearch stationSearch;
    private BusLineQuery lineQuery;
    private BusLineSearch lineSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_station_detail);
        Intent intent = getIntent();
        // 1: opened with a bus station item, 2: opened with a POI item
        searchType = intent.getIntExtra("type", 1);
        switch (searchType) {
            case 1:
                busStation = intent.getParcelableExtra("busStationItem");
                break;
            case 2:
                poiItem = intent.getParcelableExtra("poiItem");
                break;
            default:
                break;
        }
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        lineList = (ListView) findViewById(R.id.lv_bus_station_lines);

        titleBar.setTitle(R.string.bus_station_detail);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        // Inflated with lineList as parent but not attached, so list layout params apply; it is
        // attached below as a header.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_bus_station_detail_header, lineList, false);
        stationNameView = (TextView) header.findViewById(R.id.tv_bus_station_name);
        addressView = (TextView) header.findViewById(R.id.tv_bus_station_address);

        switch (searchType) {
            case 1:
                // A null or empty name leaves the view with its layout text.
                if (busStation.getBusStationName() != null && !busStation.getBusStationName().isEmpty()) {
                    stationNameView.setText(busStation.getBusStationName());
                }
                // Type 1 already carries its lines, so they are filled in before the adapter
                // exists and no refresh is needed.
                lines.addAll(busStation.getBusLineItems());
                break;
            case 2:
                stationNameView.setText(poiItem.getTitle());
                break;
            default:
                break;
        }

        // The false flag makes the header unselectable, but it still moves every line down by the
        // header count, which the click handler subtracts.
        lineList.addHeaderView(header, null, false);
        lineAdapter = new BusLineAdapter(lines);
        lineList.setAdapter(lineAdapter);

        lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions include the header row
                searchBusLine(position - lineList.getHeaderViewsCount());
            }
        });
    }

    /**
     * i is an index into lines that is already corrected for the header; the loading shown here
     * stays up until onBusLineSearched hides it.
     */
    private void searchBusLine(int i) {
        showLoading(R.string.obtaining_bus_line_info);
        BusLineItem line = lines.get(i);

        if (lineQuery == null) {
            // Built from the first tapped line; later taps only swap in the new line id, so the
            // city code of that first line is kept.
            lineQuery = new BusLineQuery(line.getBusLineId(), BusLineQuery.SearchType.BY_LINE_ID, line.getCityCode());
        } else {
            lineQuery.setQueryString(line.getBusLineId());
        }

        if (lineSearch == null) {
            lineSearch = new BusLineSearch(this, lineQuery);
            lineSearch.setOnBusLineSearchListener(this);
        }
        // The result arrives in onBusLineSearched.
        lineSearch.searchBusLineAsyn();
    }

    @Override
    protected void loadData() {
        // Type 1 only needs the address, since its lines came with the item; type 2 also looks up
        // the station by the POI title to get its lines.
        switch (searchType) {
            case 1:
                reverseGeocode(busStation.getLatLonPoint());
                break;
            case 2:
                reverseGeocode(poiItem.getLatLonPoint());
                searchBusStation(poiItem);
                break;
            default:
                break;
        }
    }

    /**
     * The result lands in onRegeocodeSearched, which writes the address header.
     */
    private void reverseGeocode(LatLonPoint point) {
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }

        if (regeocodeQuery == null) {
            // The query is built once, with the point of the first call, and 200 is passed as its
            // radius argument.
            regeocodeQuery = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        }

        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * The query uses the POI's title and city code and is built on the first call only;
     * onBusStationSearched hides the loading shown here.
     */
    private void searchBusStation(PoiItem poiItem) {
        showLoading(R.string.obtaining_bus_station_info);
        if (stationQuery == null) {
            stationQuery = new BusStationQuery(poiItem.getTitle(), poiItem.getCityCode());
        }
        if (stationSearch == null) {
            stationSearch = new BusStationSearch(this, stationQuery);
            stationSearch.setOnBusStationSearchListener(this);
        }
        stationSearch.searchBusStationAsyn();
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 1000 counts as success; a failure or a missing address clears the address view
        // rather than leaving stale text.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                // A fixed suffix is appended so the text reads as the area near the formatted
                // address.
                String address = result.getRegeocodeAddress().getFormatAddress() + "附近";
                addressView.setText(address);
            } else {
                addressView.setText(null);
            }
        } else {
            addressView.setText(null);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onBusStationSearched(BusStationResult result, int rCode) {
        if (rCode == 1000) {
            // The page count and the station list must both be non-empty; otherwise the not-found
            // toast is shown and the lines are left as they are.
            if (result != null && result.getPageCount() > 0 && result.getBusStations() != null && result.getBusStations().size() > 0) {
                for (BusStationItem station : result.getBusStations()) {
                    // Only a station whose name equals the POI title exactly is used, and the loop
                    // stops at the first match. If no station matches, the list stays unchanged
                    // and no toast is shown.
                    if (poiItem.getTitle().equals(station.getBusStationName())) {
                        if (lines.size() > 0) {
                            lines.clear();
                        }
                        lines.addAll(station.getBusLineItems());
                        lineAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                showToast(R.string.the_line_information_of_the_site_was_not_found);
            }
        } else {
            showToast(R.string.unknown_error);
        }
        // Runs on every path and closes the loading shown by searchBusStation.
        hideLoading();
    }

    @Override
    public void onBusLineSearched(BusLineResult result, int rCode) {
        // Hidden before any toast or map launch, on every path.
        hideLoading();
        if (rCode == 1000) {
            if (result != null && result.getPageCount() > 0 && result.getBusLines() != null && result.getBusLines().size() > 0) {
                // Only the first returned line is shown; with three matches for one id, only index
                // 0 reaches the map.
                new LineRouteMapLauncher(this).setBusLineItem(result.getBusLines().get(0)).launch();
            } else {
                showToast(R.string.the_line_information_was_not_found);
            }
        } else {
            showToast(R.string.unknown_error);
        }
    }
}
