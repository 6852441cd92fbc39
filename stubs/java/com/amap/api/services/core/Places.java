// Stand-in helper for the map search services: the table of places shipped as amap/places.tsv, read once from the classpath, with great-circle distances.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * all() parses the table once under the class lock and caches the list. It skips blank rows and
 * rows starting with #, and needs thirteen tab-separated fields on every other row, with latitude
 * and longitude last. nearest sorts a copy, so the cached order never changes, and it throws on an
 * empty table.
 */
public class Places {

    public static class Place {
        public String id, name, type, province, city, cityCode, district, adCode, township, street, number;
        public double lat, lon;

        public String formatAddress() {
            return province + (province.equals(city) ? "" : city) + district + township + street + number;
        }

        public boolean inCity(String c) {
            return c == null || c.length() == 0 || c.equals(cityCode) || c.equals(city) || c.equals(adCode);
        }

        public PoiItem toPoiItem() {
            PoiItem item = new PoiItem(id, new LatLonPoint(lat, lon), name, street + number);
            item.setTypeDes(type);
            return item;
        }
    }

    private static List<Place> places;

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getClassLoader().getResourceAsStream("amap/places.tsv"), "UTF-8"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("#") || line.trim().isEmpty()) continue;
                    String[] f = line.split("\t", -1);
                    Place p = new Place();
                    p.id = f[0];
                    p.name = f[1];
                    p.type = f[2];
                    p.province = f[3];
                    p.city = f[4];
                    p.cityCode = f[5];
                    p.district = f[6];
                    p.adCode = f[7];
                    p.township = f[8];
                    p.street = f[9];
                    p.number = f[10];
                    p.lat = Double.parseDouble(f[11]);
                    p.lon = Double.parseDouble(f[12]);
                    list.add(p);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            places = list;
        }
        return places;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static void sortByDistance(List<Place> list, final double lat, final double lon) {
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon));
            }
        });
    }

    public static Place nearest(double lat, double lon) {
        List<Place> list = new ArrayList<>(all());
        sortByDistance(list, lat, lon);
        return list.get(0);
    }
}
