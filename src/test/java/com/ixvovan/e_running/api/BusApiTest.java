package com.ixvovan.e_running.api;

import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Billing;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.NextBus;
import com.ixvovan.e_running.entity.StopGPS;
import com.ixvovan.e_running.entity.UpdateStation;
import com.ixvovan.e_running.entity.User;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BusApiTest extends ApiTestBase {

    @Test
    public void linesStopsBusesAndAStationUpdateEndingTheRide() {
        User user = signUp();
        NextBus k2 = null;
        for (NextBus line : await(NextBusApi.getInstance()).getData().getLins()) {
            if (line.getLineNo().equals("K2路")) {
                k2 = line;
            }
        }
        List<Busstop> up = await(BusLineApi.fetchBusLine(k2.getId(), 0)).getData().getList();
        List<Busstop> down = await(BusLineApi.fetchBusLine(k2.getId(), 1)).getData().getList();
        assertEquals(k2.getStartingStop(), up.get(0).getName());
        assertEquals(k2.getFinalStop(), down.get(0).getName());
        assertEquals(4, up.get(3).getIdentify()); // a track point keeps the stop number before it
        assertEquals(3.0, up.get(3).getStindex(), 0);
        double last = up.get(up.size() - 1).getStindex();

        List<StopGPS> buses = await(BusStopApi.fetchStops(k2.getId(), 0)).getData().getGps();
        assertEquals(2, buses.size());
        assertFalse(buses.get(0).isDirection());
        assertEquals(404, await(BusLineApi.fetchBusLine(99, 0)).getCode());

        assertEquals(220, station(user, 2).getTcode()); // no ride
        server.board(user.getId(), k2.getId(), 0, 1);
        assertEquals(200, station(user, 2).getTcode());
        assertEquals(220, station(user, last).getTcode());
        assertEquals(-k2.getEndprice(), await(AccountApi.getAccount()).getData().getAccount().getBalance(), 0.001);
        Billing bill = await(BillApi.getBillList(UserSession.getToken(), 0)).getData().getBillingList().get(0);
        assertEquals("K2路 乘车", bill.getRemark());
    }

    private static UpdateStation station(User user, double stindex) {
        return await(StationApi.updateStation(user.getId(), String.valueOf(stindex), System.currentTimeMillis())).getData();
    }
}
