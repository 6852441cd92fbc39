// Stand-in for the reverse-geocoding service: the shipped places within the query radius, nearest first, with the nearest place's address, answered on the main thread with code 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply is posted to the main looper, and the context and coordinate type are ignored. The
 * address comes from the nearest place in the whole table, even one beyond the radius, so an empty
 * table throws.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                double lat = query.point.getLatitude();
                double lon = query.point.getLongitude();
                List<Places.Place> near = new ArrayList<>();
                for (Places.Place p : Places.all()) {
                    if (Places.distance(lat, lon, p.lat, p.lon) <= query.radius) {
                        near.add(p);
                    }
                }
                Places.sortByDistance(near, lat, lon);
                List<PoiItem> pois = new ArrayList<>();
                for (Places.Place p : near) {
                    pois.add(p.toPoiItem());
                }
                Places.Place nearest = Places.nearest(lat, lon);
                RegeocodeAddress address = new RegeocodeAddress(nearest.formatAddress(), nearest.district,
                        new StreetNumber(nearest.street, nearest.number), pois);
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(address), 0);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
