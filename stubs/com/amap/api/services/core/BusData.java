// Part of the stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804
// without AMap's servers. The searches answer from the bus data that the server stand-in uses
// (ebus-data.json on the class path): its cities, and its lines in both directions (1 = reverse), whose
// named stops are the bus stations and the POIs. Not an AMap class.
package com.amap.api.services.core;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BusData {

    public static final class City {
        public String name, province, citycode, adcode;
        public double lat, lng;
    }

    /** A point of a line; name is null for a track point. */
    public static final class Stop {
        public String name;
        public double lat, lng;
    }

    /** One direction of a line. */
    public static final class Line {
        public String id, lineNo, name, citycode, firstTime, lastTime;
        public float startPrice, endPrice;
        public List<Stop> stops = new ArrayList<>();
    }

    /** A named stop of a city, with the line directions that serve it. */
    public static final class Station {
        public String id, name, citycode;
        public double lat, lng;
        public List<Line> lines = new ArrayList<>();
    }

    private static List<City> cities;
    private static List<Line> lines;
    private static List<Station> stations;

    private BusData() {
    }

    public static synchronized List<City> cities() {
        load();
        return cities;
    }

    public static synchronized List<Line> lines() {
        load();
        return lines;
    }

    public static synchronized List<Station> stations() {
        load();
        return stations;
    }

    public static City city(String citycode) {
        for (City city : cities()) {
            if (city.citycode.equals(citycode)) {
                return city;
            }
        }
        return null;
    }

    /** AMap takes a city by name, city code or adcode; none means the whole country. */
    public static boolean inCity(String query, String citycode) {
        if (query == null || query.isEmpty()) {
            return true;
        }
        City city = city(citycode);
        return city != null && (query.equals(city.citycode) || query.equals(city.adcode)
                || query.equals(city.name) || city.name.equals(query + "市"));
    }

    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }

    private static void load() {
        if (cities != null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(read("ebus-data.json"));
            List<City> cityList = new ArrayList<>();
            JSONArray cityArray = data.getJSONArray("cities");
            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject c = cityArray.getJSONObject(i);
                City city = new City();
                city.name = c.getString("name");
                city.province = c.optString("province");
                city.citycode = c.getString("citycode");
                city.adcode = c.optString("adcode");
                city.lat = c.getDouble("lat");
                city.lng = c.getDouble("lng");
                cityList.add(city);
            }
            List<Line> lineList = new ArrayList<>();
            JSONArray lineArray = data.getJSONArray("lines");
            for (int i = 0; i < lineArray.length(); i++) {
                JSONObject l = lineArray.getJSONObject(i);
                for (int dir = 0; dir < 2; dir++) {
                    Line line = new Line();
                    line.id = l.getString("citycode") + l.getInt("id") + dir;
                    line.lineNo = l.getString("lineNo");
                    String from = l.getString(dir == 0 ? "startingStop" : "finalStop");
                    String to = l.getString(dir == 0 ? "finalStop" : "startingStop");
                    line.name = line.lineNo + "(" + from + "--" + to + ")";
                    line.citycode = l.getString("citycode");
                    line.firstTime = l.optString("firstDepartureTime", null);
                    line.lastTime = l.optString("lastDepartureTime", null);
                    line.startPrice = (float) l.optDouble("startprice", 0);
                    line.endPrice = (float) l.optDouble("endprice", 0);
                    JSONArray stopArray = l.getJSONArray("stops");
                    for (int j = 0; j < stopArray.length(); j++) {
                        JSONObject s = stopArray.getJSONObject(j);
                        Stop stop = new Stop();
                        stop.name = s.optInt("identify") == 4 ? null : s.getString("name");
                        stop.lat = s.getDouble("lat");
                        stop.lng = s.getDouble("lng");
                        line.stops.add(stop);
                    }
                    if (dir == 1) {
                        Collections.reverse(line.stops);
                    }
                    lineList.add(line);
                }
            }
            Map<String, Station> stationMap = new LinkedHashMap<>();
            for (Line line : lineList) {
                for (Stop stop : line.stops) {
                    if (stop.name == null) {
                        continue;
                    }
                    String key = line.citycode + "-" + stop.name;
                    Station station = stationMap.get(key);
                    if (station == null) {
                        station = new Station();
                        station.id = key;
                        station.name = stop.name;
                        station.citycode = line.citycode;
                        station.lat = stop.lat;
                        station.lng = stop.lng;
                        stationMap.put(key, station);
                    }
                    station.lines.add(line);
                }
            }
            cities = cityList;
            lines = lineList;
            stations = new ArrayList<>(stationMap.values());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(String name) throws Exception {
        InputStream in = BusData.class.getClassLoader().getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
