/*
 * Builds an AlertDialog for a tapped map item. setStation or setPoi fills in the title and message
 * and arms a detail button that opens BusStationDetailActivity with the item. Both return the
 * dialog so calls can be chained before show.
 */
package com.ixvovan.e_running.ui.search.bus.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.PoiItem;
import com.ixvovan.e_running.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A station or place tapped on the map: its name and lines, and the way to its detail screen.
 */
public class BusStationDetailDialog extends AlertDialog {

    public BusStationDetailDialog(Context context) {
        super(context);
        // A null listener still closes the dialog, since AlertDialog buttons dismiss after a
        // click.
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    public BusStationDetailDialog setStation(BusStationItem station) {
        List<String> lineNames = new ArrayList<>();
        for (BusLineItem line : station.getBusLineItems()) {
            lineNames.add(line.getBusLineName());
        }
        setTitle(station.getBusStationName());
        setMessage(TextUtils.join(";", lineNames));
        setDetail(new Intent(getContext(), BusStationDetailActivity.class)
                .putExtra("type", 1).putExtra("busStationItem", station));
        return this;
    }

    public BusStationDetailDialog setPoi(PoiItem poi) {
        setTitle(poi.getTitle());
        setMessage(poi.getSnippet());
        setDetail(new Intent(getContext(), BusStationDetailActivity.class)
                .putExtra("type", 2).putExtra("poiItem", poi));
        return this;
    }

    private void setDetail(final Intent intent) {
        // Replaces any earlier positive button, so if both setters are called, the last one
        // decides which item the detail screen receives.
        setButton(BUTTON_POSITIVE, getContext().getText(R.string.bus_station_detail), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getContext().startActivity(intent);
            }
        });
    }
}
