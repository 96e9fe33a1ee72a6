/*
 * Lists bus routes between two points taken from the intent and opens a map for the route the user
 * taps. onCreate wires the list to the paths array and starts the search at once, and the result
 * callback appends the paths and refreshes the adapter. An empty or failed search leaves the list
 * empty, so its empty view shows the no-result text. A tap reads the line name from the visible
 * row and passes it, together with the path and both end points, to LineRouteMapLauncher.
 */
package com.ixvovan.e_running.ui.search.line;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.map.LineRouteMapLauncher;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;

public class LineResultListActivity extends BaseActivity
        implements RouteSearch.OnRouteSearchListener {

    /**
     * The start_point and end_point extras feed both the route query and the map launch; city_code
     * is used only by the query.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private String cityCode;

    private TitleBar titleBar;
    private ListView resultList;
    private TextView emptyView;

    private RouteSearch routeSearch;
    private RouteSearch.BusRouteQuery routeQuery;
    private ArrayList<BusPath> paths = new ArrayList<>();
    private BusPathAdapter pathAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_result_list);
        Intent intent = getIntent();
        startPoint = intent.getParcelableExtra("start_point");
        endPoint = intent.getParcelableExtra("end_point");
        cityCode = intent.getStringExtra("city_code");

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        resultList = (ListView) findViewById(R.id.lv_line_result_list);
        emptyView = (TextView) findViewById(R.id.tv_no_line_result);

        titleBar.setNavEnable(true);
        titleBar.setTitle(R.string.line_result);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        pathAdapter = new BusPathAdapter(paths);
        resultList.setAdapter(pathAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRouteMap(position);
            }
        });

        // While paths is empty the list shows emptyView; its text is blanked during a search, so a
        // message appears only for a real empty result.
        resultList.setEmptyView(emptyView);

        searchRoutes();
    }

    /**
     * position needs no header offset because this list has no header.
     */
    private void openRouteMap(int position) {
        // child views are indexed from the first visible row
        int index = position - resultList.getFirstVisiblePosition();
        // For example, position 5 with row 3 first visible gives child 2; the line name the map
        // receives is the text shown in that row.
        View child = resultList.getChildAt(index);
        TextView lineNameView = (TextView) child.findViewById(R.id.tv_line);
        new LineRouteMapLauncher(this)
                .setBusPath(lineNameView.getText().toString(), paths.get(position), startPoint, endPoint)
                .launch();
    }

    private void searchRoutes() {
        // Earlier paths are cleared so that a repeated search does not append to the old results.
        if (paths.size() > 0) {
            paths.clear();
            pathAdapter.notifyDataSetChanged();
        }
        hideNoResult();
        showLoading(getText(R.string.querying_line));
        if (routeSearch == null) {
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // Built only on the first call from the intent's points and city, then reused by later
            // searches.
            routeQuery = new RouteSearch.BusRouteQuery(fromAndTo, 3, cityCode, 1);
        }
        routeSearch.calculateBusRouteAsyn(routeQuery);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        // Only code 1000 counts as success; on failure the unknown-error toast is shown in
        // addition to the no-result text.
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                paths.addAll(result.getPaths());
                pathAdapter.notifyDataSetChanged();
            } else {
                showNoResult();
            }
        } else {
            showNoResult();
            showToast(R.string.unknown_error);
        }
        // Always runs and closes the loading shown by searchRoutes.
        hideLoading();
    }

    /**
     * This activity only requests bus routes, so the drive, walk and ride callbacks are left
     * empty.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * The text only shows while the list is empty, because it is set on the list's empty view.
     */
    private void showNoResult() {
        emptyView.setText("无结果");
    }

    private void hideNoResult() {
        emptyView.setText("");
    }
}
