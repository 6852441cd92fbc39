// Stand-in for the navigation view: a plain map view that, while the engine navigates, shows the route as dots, follows the current position (drawn at the centre), shows the latest guidance text, and has a back button that calls onNaviBackClick.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;

public class AMapNaviView extends MapView {
    private final TextView guidance;
    private final Paint positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AMapNaviViewListener listener;

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        guidance = new TextView(context);
        guidance.setBackgroundColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
        guidance.setTextColor(Color.WHITE);
        guidance.setTextSize(22);
        guidance.setPadding(24, 16, 24, 16);
        addView(guidance, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNaviBackClick();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        positionPaint.setColor(Color.rgb(0xE0, 0x30, 0x30));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AMapNavi navi = AMapNavi.getInstance(getContext());
        navi.view = this;
        getMap().moveCamera(CameraUpdateFactory.zoomTo(16));
        if (navi.path != null) {
            update(navi.path, navi.path.getStartPoint(), "");
        }
    }

    @Override
    public void onDestroy() {
        AMapNavi navi = AMapNavi.getInstance(getContext());
        if (navi.view == this) {
            navi.view = null;
        }
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    /**
     * The options are ignored in this stub, while the real view applies them to its controls and
     * display.
     */
    public void setViewOptions(AMapNaviViewOptions options) {
    }

    void update(AMapNaviPath path, NaviLatLng position, String text) {
        getMap().clear();
        new RouteOverLay(getMap(), path).addToMap();
        getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(position.getLatitude(), position.getLongitude())));
        guidance.setText(text);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 8 * getResources().getDisplayMetrics().density, positionPaint);
    }
}
