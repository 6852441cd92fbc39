// Stand-in for the place search service: filters the shipped place table by city, keyword, category and bound (distance-sorted if asked), pages it, and answers on the main thread with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A place is kept when it is in the city, its name or type contains the keyword, its type equals
 * the category, and it lies within the bound. An empty keyword or category skips that test.
 * Without a distance sort, table order stands. Page n of size s covers indexes n*s to (n+1)*s-1,
 * so page 1 of size 20 holds items 20 to 39.
 */
public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Places.Place> found = new ArrayList<>();
                for (Places.Place p : Places.all()) {
                    if (!p.inCity(query.city)) continue;
                    if (!TextUtils.isEmpty(query.keyword) && !p.name.contains(query.keyword) && !p.type.contains(query.keyword)) continue;
                    if (!TextUtils.isEmpty(query.category) && !p.type.equals(query.category)) continue;
                    if (bound != null && Places.distance(bound.center.getLatitude(), bound.center.getLongitude(), p.lat, p.lon) > bound.radius) continue;
                    found.add(p);
                }
                if (bound != null && bound.distanceSort) {
                    Places.sortByDistance(found, bound.center.getLatitude(), bound.center.getLongitude());
                }
                ArrayList<PoiItem> page = new ArrayList<>();
                for (int i = query.pageNum * query.pageSize; i < found.size() && i < (query.pageNum + 1) * query.pageSize; i++) {
                    page.add(found.get(i).toPoiItem());
                }
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(page), 0);
                }
            }
        });
    }

    public static class Query {
        final String keyword;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }
}
