/*
 * Collects a start and an end point for a bus route and opens the route list once both are known.
 * Each text view launches SearchLineLocationActivity with the side it is for. The result returns
 * through onActivityResult, either as a chosen PoiItem or as a request to use the current
 * position, which LocationHelper resolves asynchronously. setPoint stores each point and opens
 * LineResultListActivity whenever both are non-null, so changing either point later opens a new
 * list.
 */
package com.ixvovan.e_running.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.location.LocationHelper;
import com.ixvovan.e_running.ui.search.line.LineResultListActivity;
import com.ixvovan.e_running.ui.search.line.SearchLineLocationActivity;
import com.ixvovan.e_running.util.CityCodeHolder;

/**
 * The route tab: the start (a place, or where you are) and the end are picked in
 * SearchLineLocationActivity; once both are set, the bus route plans between them are listed.
 */
public class LineFragment extends Fragment {

    /**
     * One request code serves both pickers; the side travels in the intent extras, not in the
     * request code.
     */
    private static final int PICK_POINT = 1;
    /** search_line_station_type: only the start offers "my location" */
    private static final int START = 0, END = 1;

    private TextView startView;
    private TextView endView;
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private LocationHelper locationHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line, container, false);
        startView = (TextView) view.findViewById(R.id.tv_line_start);
        endView = (TextView) view.findViewById(R.id.tv_line_end);
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPoint(START);
            }
        });
        endView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPoint(END);
            }
        });
        return view;
    }

    private void pickPoint(int type) {
        startActivityForResult(new Intent(getActivity(), SearchLineLocationActivity.class)
                .putExtra("search_line_station_type", type), PICK_POINT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_POINT || resultCode != Activity.RESULT_OK) {
            return;
        }
        // The picker reports the side it picked for under search_type; if that extra is missing,
        // START is used.
        int type = data.getIntExtra("search_type", START);
        // The my-location choice always sets the start point, whatever search_type says.
        if (data.getBooleanExtra("is_my_location", false)) {
            locateStart();
        } else {
            PoiItem poiItem = data.getParcelableExtra("poi_item");
            setPoint(type, poiItem.getTitle(), poiItem.getLatLonPoint());
        }
    }

    private void locateStart() {
        // Created once and reused for later my-location picks; onDestroy releases it.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(getActivity());
            locationHelper.setLocationCallback(new LocationHelper.LocationCallback() {
                @Override
                public void onLocated(String city, String cityCode, double lat, double lng) {
                    // The fix arrives later through this callback, so the start label changes only
                    // when a location is found. On failure, the previous start point stays.
                    setPoint(START, getString(R.string.my_location), new LatLonPoint(lat, lng));
                }

                @Override
                public void onLocationFailed() {
                    Toast.makeText(getActivity(), R.string.find_current_location_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
        locationHelper.startLocation();
    }

    private void setPoint(int type, String name, LatLonPoint point) {
        if (type == START) {
            startPoint = point;
            startView.setText(name);
        } else {
            endPoint = point;
            endView.setText(name);
        }
        // Both points must be set; for example, after picking only the end, nothing opens until
        // the start is chosen. Once both exist, every further pick reopens the list with the
        // current city code.
        if (startPoint != null && endPoint != null) {
            startActivity(new Intent(getActivity(), LineResultListActivity.class)
                    .putExtra("start_point", startPoint)
                    .putExtra("end_point", endPoint)
                    .putExtra("city_code", CityCodeHolder.getCityCode()));
        }
    }

    @Override
    public void onDestroy() {
        if (locationHelper != null) {
            locationHelper.destroy();
        }
        super.onDestroy();
    }
}
