/*
 * Turns station-notify broadcasts into station reminder notifications. The receiver checks the
 * action and the stop list, then forwards everything to RideHandleService. That service remembers
 * the line, start and end of the current trip and the highest stop position it has reminded for.
 * For the same trip it reminds only when the position moves forward, and a different trip resets
 * that memory. Every start command also passes the position on to TripEvents.updateBusStation,
 * whether or not a reminder is shown.
 */
package com.ixvovan.e_running.reciver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.AppUtils;
import com.ixvovan.e_running.manager.TripEvents;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RideReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.ixvovan.e_running.intent.action.NOTIFY_BUS_STATION".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // Without a stop list nothing is forwarded.
            ArrayList<Busstop> busstops = extras.getParcelableArrayList("notify_busstops");
            if (busstops != null) {
                RideHandleService.startRemind(context,
                        extras.getString("notify_remind_bus_line"),
                        extras.getString("notify_start_station"),
                        extras.getString("notify_end_station"),
                        busstops,
                        extras.getInt("notify_geton_position"),
                        extras.getInt("notify_bus_station_position"),
                        extras.getDouble("notify_remind_stindex"));
            }
        }
    }

    public static class RideHandleService extends Service {
        private String busLine;
        private String startStation;
        private String endStation;
        /**
         * Highest stop position reminded for the current trip, used to suppress repeats and
         * backward moves.
         */
        private int remindPosition;

        public static void startRemind(Context context,
                                       String busLine,
                                       String startStation,
                                       String endStation,
                                       List<Busstop> busstops,
                                       int getOnPosition,
                                       int busStationPos,
                                       double stIndex) {
            Intent service = new Intent(context, RideHandleService.class);
            // The cast requires callers to pass an ArrayList; any other List type throws
            // ClassCastException here.
            service.putParcelableArrayListExtra("busstops", (ArrayList<Busstop>) busstops);
            service.putExtra("busLine", busLine);
            service.putExtra("startStation", startStation);
            service.putExtra("endStation", endStation);
            service.putExtra("getOnPosition", getOnPosition);
            service.putExtra("busStationPosition", busStationPos);
            service.putExtra("remindStindex", stIndex);
            context.startService(service);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (intent != null) {
                LogUtils.log("RideReceiver", "handle notify bus station");
                String busLine = intent.getStringExtra("busLine");
                String startStation = intent.getStringExtra("startStation");
                String endStation = intent.getStringExtra("endStation");
                ArrayList<Busstop> remindBusstops = intent.getParcelableArrayListExtra("busstops");
                int getOnPosition = intent.getIntExtra("getOnPosition", 0);
                int remindPosition = intent.getIntExtra("busStationPosition", 0);
                // Missing extras default to 0, so an absent stindex is treated as 0, not -1.
                double remindStindex = intent.getDoubleExtra("remindStindex", 0);
                // For the same line and stations, with 5 stored, a new position of 4 or 5 sends
                // nothing, while 6 sends a reminder and stores 6.
                if (this.busLine != null
                        && this.busLine.equals(busLine)
                        && this.startStation.equals(startStation)
                        && this.endStation.equals(endStation)) {
                    if (this.remindPosition < remindPosition) {
                        this.remindPosition = remindPosition;
                        sendRemind(remindBusstops, remindStindex, this.remindPosition);
                    }
                } else {
                    this.busLine = busLine;
                    this.startStation = startStation;
                    this.endStation = endStation;
                    this.remindPosition = remindPosition;
                    sendRemind(remindBusstops, remindStindex, this.remindPosition);
                }

                // Runs for every intent, including repeats that sent no reminder.
                TripEvents.updateBusStation(busLine, startStation, endStation, remindBusstops, getOnPosition, remindPosition);
            }
            return super.onStartCommand(intent, flags, startId);
        }

        private void sendRemind(List<Busstop> remindBusstops, double remindStindex, int remindPosition) {
            LogUtils.log("RideReceiver", "prepare send station remind notification");
            // A stindex of -1 sends nothing.
            if (remindStindex == -1) {
                return;
            }

            // remindPosition indexes the full list, which can hold identify 4 entries; from such
            // an entry the loop walks back to the nearest earlier entry with another identify, and
            // keeps the identify 4 entry if there is none.
            Busstop gpsBusstop = remindBusstops.get(remindPosition);
            Busstop realTimeBusstop = gpsBusstop;
            if (gpsBusstop.getIdentify() == 4) {
                // 向前找到第一个 identify 不为 4 的点
                for (int i = remindPosition - 1; i >= 0; i--) {
                    Busstop previous = remindBusstops.get(i);
                    if (previous.getIdentify() != 4) {
                        realTimeBusstop = previous;
                        break;
                    }
                }
            }

            int pos = 0, lastStationPosition = 0;
            // Filtered list without identify 4 entries; pos and lastStationPosition index this
            // list, not remindBusstops.
            List<Busstop> stations = new ArrayList(remindBusstops.size());
            for (Busstop busstop : remindBusstops) {
                if (busstop.getIdentify() == 4) {
                    continue;
                }
                stations.add(busstop);
            }

            double curStindex;
            // Scanning from the end, pos is set at each stop whose stindex equals remindStindex,
            // so it settles on the lowest such index reached before the break. Once pos is
            // non-zero, the loop breaks at the first stop at or below pos whose stindex matches
            // the real-time stop. Example: stindexes 1 to 8 at indexes 0 to 7, remindStindex 7 and
            // real-time stindex 5 give pos 6 and lastStationPosition 4. If nothing matches, the
            // values stay 0.
            for (int i = stations.size() - 1; i >= 0; i--) {
                Busstop stop = stations.get(i);
                curStindex = stop.getStindex();
                // 一个站有可能会对应有多个点，需要循环找到第一个点
                if (remindStindex == curStindex) {
                    pos = i;
                }

                if (pos != 0 && curStindex == realTimeBusstop.getStindex()) {
                    lastStationPosition = i;
                    break;
                }
            }

            // Reminds only when 0 to 3 stops ahead. For example, pos 7 and lastStationPosition 5
            // give range 2, naming station 7 with a count of 2; range 0 names the station at
            // lastStationPosition instead.
            int range = pos - lastStationPosition;
            if (range < 0 || range > 3) {
                LogUtils.log("RideReceiver", "unsend station remind notification");
                return;
            }

            LogUtils.log("RideReceiver", "send station remind notification");
            String title = getString(R.string.station_remind);
            AppUtils.showNotification(title, buildRemindText(range, stations, pos, lastStationPosition));
        }

        private String buildRemindText(int range, List<Busstop> busstops, int pos, int lastStationPosition) {
            String text;
            if (range != 0) {
                text = String.format(getString(R.string.bus_station_remind_ing),
                        getStationName(busstops, pos), range);
            } else {
                text = String.format(getString(R.string.bus_station_remind_done),
                        getStationName(busstops, lastStationPosition));
            }
            return text;
        }

        private String getStationName(List<Busstop> busstops, int pos) {
            // pos must be a valid index into the filtered list passed in, not into the full stop
            // list.
            return busstops.get(pos).getName();
        }
    }
}
