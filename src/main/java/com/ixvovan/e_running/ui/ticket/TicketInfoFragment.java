/*
 * Shows the ride under way. Callers hand in the get-on event and the stations through the setters;
 * refresh() draws them once the view exists, and onViewCreated calls it, so data set before the
 * view is created still shows. The strip skips points whose identify is 4, and its colours come
 * from stationAt's mapping of the stored positions. Get-off and cancel each run one request
 * through the shared subscription. release() drops that request, and onDestroyView calls
 * release(). Results go to the Listener.
 */
package com.ixvovan.e_running.ui.ticket;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.api.TripApi;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.FinishTrip;
import com.ixvovan.e_running.event.GetOnEvent;
import com.ixvovan.e_running.weiget.DragButton;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;

/**
 * The ride under way: the line, the get-on and the current station, and the line's stations in a strip
 * (passed ones and the current one marked). Sliding the get-off button ends the ride at the current
 * station (Listener.onGetOff with the server's settlement); cancel drops the ride (onTripCanceled).
 * Positions index the line's points, track points included; a track point stands for the station before it.
 */
public class TicketInfoFragment extends Fragment {

    /**
     * Receives the outcome of a successful get-off or cancel; refused or failed requests only show
     * a toast and call neither method.
     */
    public interface Listener {
        void onGetOff(FinishTrip trip);

        void onTripCanceled();
    }

    /**
     * Dereferenced without a null check when a request succeeds, so it must be set before the user
     * can get off or cancel.
     */
    private Listener listener;
    /**
     * Needed by refresh() (it returns early while this is null), getOff() and cancelTrip().
     */
    private GetOnEvent getOnEvent;
    private List<Busstop> stations;
    /**
     * Index into stations, like currentStationPosition; both must lie within the list, because
     * getOff reads stations.get(currentStationPosition) directly.
     */
    private int getOnPosition;
    private int currentStationPosition;
    /** what shows instead of the stations while there are none */
    @StringRes
    private int hint = R.string.ticket_loading_stations;

    private TextView lineView;
    private TextView getOnView;
    private TextView currentView;
    private TextView hintView;
    private LinearLayout stationsLayout;
    /**
     * At most one request at a time: getOff and cancelTrip call release() before storing a new one
     * here.
     */
    private Subscription subscription;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setGetOnEvent(GetOnEvent getOnEvent) {
        this.getOnEvent = getOnEvent;
    }

    /**
     * Stores only; nothing is redrawn until refresh() runs. The hint goes back to "loading", so an
     * emptied list shows the loading text again rather than an earlier error.
     */
    public void setStations(List<Busstop> stations, int getOnPosition, int currentStationPosition) {
        this.stations = stations;
        this.getOnPosition = getOnPosition;
        this.currentStationPosition = currentStationPosition;
        hint = R.string.ticket_loading_stations;
    }

    /**
     * Same as setStations, then redraws at once for a view that is already shown.
     */
    public void updateStations(List<Busstop> stations, int getOnPosition, int currentStationPosition) {
        setStations(stations, getOnPosition, currentStationPosition);
        refresh();
    }

    public void showNoBusLine() {
        hint = R.string.ticket_no_bus_line;
        refresh();
    }

    public void showLocationFailed() {
        hint = R.string.ticket_location_failed;
        refresh();
    }

    /** Drops a get-off or cancel request still under way. */
    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_info, container, false);
        lineView = (TextView) view.findViewById(R.id.tv_line);
        getOnView = (TextView) view.findViewById(R.id.tv_get_on_station);
        currentView = (TextView) view.findViewById(R.id.tv_current_station);
        hintView = (TextView) view.findViewById(R.id.tv_stations_hint);
        stationsLayout = (LinearLayout) view.findViewById(R.id.ll_stations);
        DragButton getOffButton = (DragButton) view.findViewById(R.id.db_get_off);
        getOffButton.setText(R.string.ticket_get_off);
        getOffButton.setDragImage(R.drawable.ic_ticket_drag);
        getOffButton.setArrowImage(R.drawable.ic_ticket_drag_arrow);
        getOffButton.setOnDragStateListener(new DragButton.DragStateListener() {
            @Override
            public void onDragCompleted(DragButton button) {
                getOff();
            }
        });
        view.findViewById(R.id.tv_cancel_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTrip();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }

    public void refresh() {
        // Before onCreateView the view fields are null, so drawing must wait for onViewCreated.
        if (getView() == null || getOnEvent == null) {
            return;
        }
        lineView.setText(getOnEvent.getBusLine());
        getOnView.setText(getString(R.string.ticket_get_on_station, getOnEvent.getStartStation()));
        // The strip is rebuilt from scratch on every call, so repeated refreshes never stack
        // duplicate rows.
        stationsLayout.removeAllViews();
        if (stations == null || stations.isEmpty()) {
            // With no stations there is no current station; the hint (loading, no line, or
            // location failed) takes the strip's place.
            currentView.setText(null);
            hintView.setText(hint);
            hintView.setVisibility(View.VISIBLE);
            return;
        }
        hintView.setVisibility(View.GONE);
        // Maps each stored position to a point not marked 4, so the highlighted row is always one
        // that the loop below draws.
        int getOn = stationAt(getOnPosition);
        int current = stationAt(currentStationPosition);
        currentView.setText(getString(R.string.ticket_current_station, stations.get(current).getName()));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < stations.size(); i++) {
            Busstop stop = stations.get(i);
            if (stop.getIdentify() == 4) {
                continue;
            }
            TextView stationView = (TextView) inflater.inflate(R.layout.item_ticket_station, stationsLayout, false);
            stationView.setText(stop.getName());
            // Example: getOn 1, current 3 give row 3 the current colour and rows 1 and 2 the
            // passed colour. If current is before getOn, no row counts as passed.
            int color = i == current ? R.color.ticket_station_current
                    : i >= getOn && i < current ? R.color.ticket_station_passed : R.color.ticket_station;
            stationView.setTextColor(ContextCompat.getColor(getContext(), color));
            stationsLayout.addView(stationView);
        }
    }

    /** the station at a point: the point itself, or for a track point the station before it */
    private int stationAt(int position) {
        // Walks back from the position and stops above 0. Index 0 is the fallback even when it is
        // marked 4. Example: with identifies [1,4,4,1,4], position 4 gives 3 and position 2 gives
        // 0.
        for (int i = position; i > 0; i--) {
            if (stations.get(i).getIdentify() != 4) {
                return i;
            }
        }
        return 0;
    }

    private void getOff() {
        // With no stations, the stop index falls back to the get-on event's own. Otherwise the raw
        // current position is used, not the one stationAt maps it to.
        double stindex = stations == null || stations.isEmpty() ? getOnEvent.getStIndex()
                : stations.get(currentStationPosition).getStindex();
        // Drops a cancel or earlier get-off still under way, so only the latest request can report
        // back.
        release();
        subscription = TripApi.getOff(getOnEvent.getReid(), stindex).subscribe(new Subscriber<Base<FinishTrip>>() {
            @Override
            public void onNext(Base<FinishTrip> tripBase) {
                if (ResponseChecker.isSuccess(tripBase)) {
                    listener.onGetOff(tripBase.getData());
                } else {
                    showToast(tripBase.getMessage());
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A network or parse failure shows a generic text; a refusal from the server shows
                // the server's message in onNext instead.
                showToast(getString(R.string.ticket_request_failed));
            }
        });
    }

    private void cancelTrip() {
        release();
        // Same pattern as getOff: only a success reported by ResponseChecker reaches the listener.
        subscription = TripApi.cancel(getOnEvent.getReid()).subscribe(new Subscriber<Base>() {
            @Override
            public void onNext(Base base) {
                if (ResponseChecker.isSuccess(base)) {
                    listener.onTripCanceled();
                } else {
                    showToast(base.getMessage());
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                showToast(getString(R.string.ticket_request_failed));
            }
        });
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
