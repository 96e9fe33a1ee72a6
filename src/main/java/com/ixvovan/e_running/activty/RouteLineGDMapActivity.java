/*
 * Shows a bus route on a 2D AMap map. The route, with its start and end points, arrives as a
 * sticky RouteMessage once the activity registers with EventBus in onStart, so a message posted
 * before this screen opened is still delivered. onCreate first centres the camera on the cached
 * location and installs a map-loaded listener. When the map finishes loading, that listener draws
 * the stored route, which onEvent has to have set by then. The remaining lifecycle methods forward
 * each call to the MapView and to JPush.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.msg.RouteMessage;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.MyToast;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Description:路公交线路搜索地图
 */
public class RouteLineGDMapActivity extends Activity {

    private MapView aMapView;
    private AMap aMap;
    private BusPath busPath;
    private LatLonPoint start;
    private LatLonPoint end;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_old_map);
        aMapView = (MapView) findViewById(R.id.map);
        // MapView needs the saved state here, and each later lifecycle call is forwarded to it in
        // the matching method below.
        aMapView.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // The map is fetched once and then reused.
        if (aMap == null) {
            aMap = aMapView.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }
        showMyLocation();
        initListener();
    }

    private void initListener() {
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                BusRouteOverlay overlay = new BusRouteOverlay(BaseAppcation.getContext(),
                        aMap, busPath, start, end);
                overlay.removeFromMap();
                overlay.addToMap();
                // Moves the camera to fit the whole route, replacing the zoom-18 view set in
                // showMyLocation.
                overlay.zoomToSpan();
            }
        });
    }

    private void showMyLocation() {
        // Coordinates come from cached float preferences; if none are stored, both default to 0,
        // placing the camera and marker at latitude 0, longitude 0.
        LatLng location = new LatLng(
                CacheUtils.getPreferences().getFloat("latitude", 0),
                CacheUtils.getPreferences().getFloat("longitude", 0));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18));
        aMap.addMarker(new MarkerOptions().position(location).draggable(true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        aMapView.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers any pending sticky RouteMessage at once; this is paired with
        // unregister in onStop so no events reach a stopped screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        aMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        aMapView.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        aMapView.onDestroy();
    }

    /**
     * 接收路线消息，保存公交路线及起点、终点
     *
     * @param routeMessage
     */
    @Subscribe(sticky = true)
    public void onEvent(RouteMessage routeMessage) {
        MyToast.Log("========进来地图============");
        // Each delivered message overwrites the stored route, and the overlay uses whatever is
        // held when the map loads.
        busPath = routeMessage.getBusPath();
        start = routeMessage.getStart();
        end = routeMessage.getEnd();
        MyToast.Log(busPath.toString());
    }

}
