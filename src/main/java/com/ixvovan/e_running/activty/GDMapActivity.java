/*
 * Shows one bus line on a 2D map. onCreate sets up the MapView and registers with EventBus, whose
 * sticky BusMessage arrives in onEvent; onEvent draws the lines as an overlay and zooms the map to
 * fit them. The other callbacks pass the activity lifecycle on to the MapView, which needs them to
 * work.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.overlay.BusLineOverlay;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.msg.BusMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 公交线路地图：搜索结果列表里点中的线路（粘性的 BusMessage），在二维地图上画出走向和站点
 */
public class GDMapActivity extends Activity {

    private MapView aMapView;
    /**
     * The overlay now on the map, kept so that a later message removes it before the next one is
     * drawn.
     */
    private BusLineOverlay overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_old_map);
        aMapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before onEvent uses its map.
        aMapView.onCreate(savedInstanceState);
        // Because the subscriber is sticky, registering hands over the last posted BusMessage at
        // once, so the line is drawn even if it was posted before this activity started.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true)
    public void onEvent(BusMessage message) {
        // Without this removal a second message would stack its line on top of the first.
        if (overlay != null) {
            overlay.removeFromMap();
        }
        overlay = new BusLineOverlay(this, aMapView.getMap(), message.getBusLines());
        overlay.addToMap();
        overlay.zoomToSpan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        aMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        aMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        aMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        aMapView.onDestroy();
    }
}
