/*
 * Drives the search, nearby, route-plan, station-detail, map and city-picker screens with
 * Robolectric against AMap search results and checks what each list and label shows. Tests open
 * screens with open(), which asserts that the intent targets the expected class before building
 * the activity from it. Rows are read through row(), which lays the ListView out first. idle()
 * runs the main looper so queued results reach the views. Every test starts with the city set to
 * 杭州市/0571, and the search history obtained from the application context is closed after each
 * test.
 */
package com.ixvovan.e_running.ui.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.LatLonPoint;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.SearchHistory;
import com.ixvovan.e_running.ui.ScreenTestBase;
import com.ixvovan.e_running.ui.city.SelectCityActivity;
import com.ixvovan.e_running.ui.map.MapActivity;
import com.ixvovan.e_running.ui.search.bus.NearbyBusActivity;
import com.ixvovan.e_running.ui.search.bus.SearchBusActivity;
import com.ixvovan.e_running.ui.search.bus.detail.BusStationDetailActivity;
import com.ixvovan.e_running.ui.search.line.LineResultListActivity;
import com.ixvovan.e_running.ui.search.line.SearchLineLocationActivity;
import com.ixvovan.e_running.util.CityCodeHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search and map screens, answered by the AMap stand-ins from stubs/ebus-data.json (Hangzhou's
 * lines 1路, K2路, 15路, both directions).
 */
public class SearchScreensTest extends ScreenTestBase {

    /**
     * Application context, used to build intents, to get the search history and to get the
     * location service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void inHangzhou() {
        // Every test starts with 杭州市 and code 0571; theCityPickerSetsTheCity changes the code to
        // 021 through the picker.
        CityCodeHolder.setCity("杭州市", "0571");
    }

    @After
    public void closeHistory() {
        // Closes the history after every test, including tests that never opened a search screen.
        SearchHistory.getInstance(context).close();
    }

    @Test
    public void keywordFindsStationsElseLinesAndGoesIntoHistory() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Runs the screen's queued main-thread work before the keyword is typed.
        idle();
        TextView keyword = (TextView) search.findViewById(R.id.et_keyword);
        keyword.setText("武林");
        // IME_ACTION_SEARCH submits the keyword as the keyboard's search key would, which starts
        // SearchBusActivity.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        SearchBusActivity found = open(SearchBusActivity.class, startedIntent());
        ListView list = (ListView) found.findViewById(R.id.lv_search_result_bus_list);
        // "武林" matches one station; its detail row joins every line direction through it with ';'
        // and no trailing separator.
        assertEquals(1, list.getCount());
        assertEquals("武林广场", text(row(list, 0), R.id.tv_name));
        assertEquals("1路(城站火车站--黄龙体育中心);1路(黄龙体育中心--城站火车站);K2路(火车东站--浙大玉泉);"
                + "K2路(浙大玉泉--火车东站)", text(row(list, 0), R.id.tv_detail));

        // "k2" matches no station, so the same list now shows lines: two rows, one for each
        // direction.
        search(found, "k2");
        assertEquals(2, list.getCount());
        assertEquals("K2路(火车东站--浙大玉泉)", text(row(list, 0), R.id.tv_text));
        // Tapping row 1 opens the map with type 3, that row's title and its BusLineItem of 4
        // stations.
        list.performItemClick(row(list, 1), 1, 1);
        Intent map = startedIntent();
        assertEquals(3, map.getIntExtra("type", 0));
        assertEquals("K2路(浙大玉泉--火车东站)", map.getStringExtra("title"));
        assertEquals(4, ((BusLineItem) map.getParcelableExtra("busLineItem")).getBusStations().size());

        search(found, "火星");
        assertEquals(0, list.getCount());
        assertEquals("无结果", text(found.getWindow().getDecorView(), R.id.tv_no_bus_search_result));
        // The keywords are 武林, k2, 火星, then 武林 again; the history keeps 3 rows in order of first
        // search, so "k2" is row 1.
        search(found, "武林"); // a keyword searched again stays once, in its first place

        ListView history = (ListView) search.findViewById(R.id.lv_history);
        assertEquals(3, history.getCount());
        assertEquals("k2", text(row(history, 1), R.id.tv_text));
    }

    @Test
    public void stationDetailListsItsLinesAndAddress() {
        // A location is set so the map can show the user's distance to the station.
        fix(30.2441, 120.1823);
        SearchBusActivity found = open(SearchBusActivity.class,
                new Intent(context, SearchBusActivity.class).putExtra("keyword", "武林"));
        ListView list = (ListView) found.findViewById(R.id.lv_search_result_bus_list);
        list.performItemClick(row(list, 0), 0, 0);

        MapActivity map = open(MapActivity.class, startedIntent());
        assertEquals("武林广场", text(map.findViewById(R.id.titlebar), R.id.tb_title));
        assertEquals("武林广场", text(map, R.id.tv_bus_station_name));
        // Unlike the search row, the map's line names give only the line number for each
        // direction, each followed by ';', so 1路 and K2路 each appear twice.
        assertEquals("1路;1路;K2路;K2路;", text(map, R.id.tv_bus_line_names));
        assertEquals("距您3490米", text(map, R.id.tv_distance));

        BusStationDetailActivity detail = openDetail(map);
        ListView lines = (ListView) detail.findViewById(R.id.lv_bus_station_lines);
        assertEquals("武林广场", text(row(lines, 0), R.id.tv_bus_station_name));
        assertEquals("浙江省杭州市武林广场附近", text(row(lines, 0), R.id.tv_bus_station_address));
        // Row 0 is the station header with name and address, followed by one row per line
        // direction: 1 + 4.
        assertEquals(1 + 4, lines.getCount());
        assertEquals("1路(城站火车站--黄龙体育中心)", text(row(lines, 1), R.id.tv_text));

        // Row 1 is the first line row; tapping it opens the map on that line, with its title and
        // service info.
        lines.performItemClick(row(lines, 1), 1, 0);
        idle();
        MapActivity line = open(MapActivity.class, startedIntent());
        assertEquals("1路(城站火车站--黄龙体育中心)", text(line.findViewById(R.id.titlebar), R.id.tb_title));
        assertEquals("运营时间：6:00~22:00　票价(元)：1.00~3.00", text(line, R.id.tv_service_info));
    }

    @Test
    public void nearbyStopsAreListedByDistanceAndAMissingFixShowsRetry() {
        // No location is set yet, so the screen shows the retry text and the failure toast.
        NearbyBusActivity nearby = open(NearbyBusActivity.class, new Intent(context, NearbyBusActivity.class));
        TextView empty = (TextView) nearby.findViewById(R.id.tv_no_nearby_bus);
        assertEquals("加载失败，点击重试", empty.getText().toString());
        assertEquals("获取当前位置失败", ShadowToast.getTextOfLatestToast());

        fix(30.2720, 120.1650);
        // Tapping the empty view retries, now with the location set.
        empty.performClick();
        idle();
        ListView list = (ListView) nearby.findViewById(R.id.lv_nearby_bus_list);
        // The rows are ordered by distance; a row's detail names each line once, joined with ';'
        // and no trailing separator, unlike the map's list by direction.
        assertEquals(2, list.getCount());
        assertEquals("武林广场", text(row(list, 0), R.id.tv_name));
        assertEquals("1路;K2路", text(row(list, 0), R.id.tv_detail));
        assertEquals("西湖文化广场", text(row(list, 1), R.id.tv_name));
        assertEquals("871米", text(row(list, 1), R.id.tv_distance));

        list.performItemClick(row(list, 1), 1, 1);
        MapActivity map = open(MapActivity.class, startedIntent());
        assertEquals("西湖文化广场", text(map, R.id.tv_bus_station_name));
        assertEquals("1路", text(map, R.id.tv_bus_line_names));
        // The map repeats the list row's metre count behind "距您".
        assertEquals("距您871米", text(map, R.id.tv_distance));

        BusStationDetailActivity detail = openDetail(map);
        ListView lines = (ListView) detail.findViewById(R.id.lv_bus_station_lines);
        assertEquals("浙江省杭州市西湖文化广场附近", text(row(lines, 0), R.id.tv_bus_station_address));
        // 西湖文化广场 is served only by 1路's two directions, so there are 1 + 2 rows.
        assertEquals(1 + 2, lines.getCount());
    }

    @Test
    public void firstRunTipsShowTheBusTipThenTheLineTipOnce() {
        Robolectric.buildActivity(SearchActivity.class).setup();
        // The first popup is the bus tip; dismissing it shows a different popup, the line tip.
        PopupWindow busTip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        busTip.dismiss();
        PopupWindow lineTip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame(busTip, lineTip);
        assertTrue(lineTip.isShowing());
        lineTip.dismiss();

        // A second launch shows no new popup, because the latest one is still the line tip, so
        // both tips appear only on the first run.
        Robolectric.buildActivity(SearchActivity.class).setup();
        assertSame(lineTip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void nothingNearbyNoPlanAndAPlaceSearchWithoutAFix() {
        // The data holds no stop near this location, so the nearby list is empty.
        fix(31.2304, 121.4737);
        NearbyBusActivity nearby = open(NearbyBusActivity.class, new Intent(context, NearbyBusActivity.class));
        assertEquals("无结果", text(nearby, R.id.tv_no_nearby_bus));

        // No plan exists between these two points, so the plan screen shows the empty text.
        LineResultListActivity plans = open(LineResultListActivity.class, new Intent(context, LineResultListActivity.class)
                .putExtra("start_point", new LatLonPoint(30.2441, 120.1823))
                .putExtra("end_point", new LatLonPoint(30.2907, 120.2127)).putExtra("city_code", "0571"));
        assertEquals("无结果", text(plans, R.id.tv_no_line_result));

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no last-known GPS location, the place search still lists matches but cannot compute
        // distances.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        SearchLineLocationActivity places = open(SearchLineLocationActivity.class,
                new Intent(context, SearchLineLocationActivity.class).putExtra("search_line_station_type", 1));
        search(places, "广场");
        ListView list = (ListView) places.findViewById(R.id.lv_search_line_location_result_list);
        assertEquals(3, list.getCount());
        // All three matches for "广场" are listed, each with an empty distance text.
        assertEquals("", text(row(list, 0), R.id.tv_distance));
    }

    @Test
    public void aRoutePlanBetweenTwoPickedPlacesOpensOnTheMap() {
        fix(30.2441, 120.1823);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        search.findViewById(R.id.tv_line_start).performClick();
        ShadowActivity.IntentForResult pickStart = shadowOf(search).getNextStartedActivityForResult();
        SearchLineLocationActivity start = open(SearchLineLocationActivity.class, pickStart.intent);
        // Choosing my location makes the picker return "我的位置"; receiveResult hands that result to
        // the search screen as the start.
        start.findViewById(R.id.tv_select_my_location).performClick();
        shadowOf(search).receiveResult(pickStart.intent, Activity.RESULT_OK, shadowOf(start).getResultIntent());
        idle();
        assertEquals("我的位置", ((TextView) search.findViewById(R.id.tv_line_start)).getText().toString());

        search.findViewById(R.id.tv_line_end).performClick();
        ShadowActivity.IntentForResult pickEnd = shadowOf(search).getNextStartedActivityForResult();
        SearchLineLocationActivity end = open(SearchLineLocationActivity.class, pickEnd.intent);
        // The end picker hides the my-location choice.
        assertEquals(View.GONE, end.findViewById(R.id.tv_select_my_location).getVisibility());
        ListView places = (ListView) end.findViewById(R.id.lv_search_line_location_result_list);
        search(end, "武林广场");
        places.performItemClick(row(places, 0), 0, 0);
        // Once both ends are picked, the search screen starts LineResultListActivity by itself, so
        // startedIntent reads it.
        shadowOf(search).receiveResult(pickEnd.intent, Activity.RESULT_OK, shadowOf(end).getResultIntent());

        LineResultListActivity plans = open(LineResultListActivity.class, startedIntent());
        ListView list = (ListView) plans.findViewById(R.id.lv_line_result_list);
        assertEquals(1, list.getCount());
        assertEquals("1路(城站火车站--黄龙体育中心)", text(row(list, 0), R.id.tv_line));
        // The path text gives the boarding stop, the alighting stop, the stops passed and the
        // walking metres.
        assertEquals("城站火车站上车，武林广场下车，途经1站，步行0米", text(row(list, 0), R.id.tv_path_info));
        list.performItemClick(row(list, 0), 0, 0);
        MapActivity map = open(MapActivity.class, startedIntent());
        assertEquals("1路(城站火车站--黄龙体育中心)", text(map.findViewById(R.id.titlebar), R.id.tb_title));
    }

    @Test
    public void theCityPickerSetsTheCity() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        search.findViewById(R.id.tbb_right).performClick();
        SelectCityActivity picker = open(SelectCityActivity.class, startedIntent());
        ListView list = (ListView) picker.findViewById(R.id.lv_city_list);
        // The top level lists three groups; tapping 浙江省 replaces the rows with its two cities, and
        // back returns to the groups instead of finishing.
        assertEquals(3, list.getCount());
        assertEquals("直辖市", text(row(list, 0), R.id.tv_text));
        assertEquals("浙江省", text(row(list, 1), R.id.tv_text));
        assertEquals("港澳", text(row(list, 2), R.id.tv_text));

        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(2, list.getCount());
        assertEquals("宁波市", text(row(list, 1), R.id.tv_text));
        picker.onBackPressed();
        assertEquals(3, list.getCount());
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("上海市", text(row(list, 0), R.id.tv_text));
        // Tapping a city finishes the picker and stores its code; after idle the search screen's
        // title button shows the short city name.
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals("021", CityCodeHolder.getCityCode());
        idle();
        assertEquals("上海", ((TextView) search.findViewById(R.id.tbb_right)).getText().toString());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails fast if the intent targets another screen, then builds the activity from that
        // intent so it sees the extras.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** taps the map's panel, then the dialog's detail button */
    private static BusStationDetailActivity openDetail(MapActivity map) {
        ((View) map.findViewById(R.id.tv_bus_station_name).getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click start the detail screen before its intent is read.
        idle();
        return open(BusStationDetailActivity.class, startedIntent());
    }

    /** types the keyword into the title bar's search box and taps the search menu */
    private static void search(Activity activity, String keyword) {
        ((TextView) ((ViewGroup) activity.findViewById(R.id.tb_content_frame)).getChildAt(0)).setText(keyword);
        // tb_menu acts as the search action for the text typed into the title bar.
        activity.findViewById(R.id.tb_menu).performClick();
        idle();
    }

    private static View row(ListView list, int position) {
        // A ListView creates children only in layout, so it is measured and laid out at 480x4000
        // first; subtracting the first visible position turns an adapter position into a child
        // index.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
