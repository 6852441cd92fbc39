// Stand-in for a map marker: a unique id, a position, an image drawn on its map view (a plain dot without one) and an attached object.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public class Marker {
    private final View owner;
    private final String id;
    private final LatLng position;
    private BitmapDescriptor icon;
    private Object object;

    public Marker(View owner, String id, MarkerOptions options) {
        this.owner = owner;
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.invalidate();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Does nothing in this stub, unlike the real marker, which opens its info window above the
     * marker.
     */
    public void showInfoWindow() {
    }

    public void draw(Canvas canvas, float x, float y) {
        if (icon != null) {
            Drawable d = owner.getContext().getResources().getDrawable(icon.resId, null);
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32, h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32;
            d.setBounds((int) x - w / 2, (int) y - h, (int) x + w / 2, (int) y);
            d.draw(canvas);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(0x20, 0x70, 0xE0));
            canvas.drawCircle(x, y, 4 * owner.getResources().getDisplayMetrics().density, paint);
        }
    }
}
