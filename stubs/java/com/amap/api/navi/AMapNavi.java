// Stand-in for the navigation engine: calculates a route as straight segments through start, via and end points (the strategy makes no difference), and navigates it by walking the path in one-second steps on the main thread, at the emulator speed or the route speed, reporting guidance text, heading, way points and arrival to its single listener.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;
    public static final int DrivingSaveMoney = 1;
    public static final int DrivingShortDistance = 2;
    public static final int DrivingFastestTime = 4;

    private static final double ROUTE_SPEED = 40 / 3.6;
    private static final long STEP_MS = 1000;
    private static final double TURN_NOTICE_METRES = 200;
    private static final String[] COMPASS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapNaviListener listener;
    AMapNaviPath path;
    AMapNaviView view;
    private int emulatorSpeed = 60;
    private int mode;
    private double speed;
    private boolean running;
    private boolean paused;
    private double walked;
    private int segment;
    private boolean noticeGiven;
    private String guidance = "";

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        this.listener = listener;
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Success is always posted here, and only the first start and end points are used. The real
     * engine plans a road route and can report onCalculateRouteFailure.
     */
    public void calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from.get(0));
        points.addAll(wayPoints);
        points.add(to.get(0));
        path = new AMapNaviPath(points, ROUTE_SPEED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCalculateRouteSuccess();
                }
            }
        });
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    public void setEmulatorNaviSpeed(int kmPerHour) {
        emulatorSpeed = kmPerHour;
    }

    public void startNavi(int mode) {
        if (path == null) {
            return;
        }
        handler.removeCallbacks(step);
        this.mode = mode;
        // GPS mode reads no device location here and moves along the path at the fixed route
        // speed, while the real engine follows the device's GPS fixes in that mode.
        speed = mode == EmulatorNaviMode ? emulatorSpeed / 3.6 : ROUTE_SPEED;
        running = true;
        paused = false;
        walked = 0;
        segment = -1;
        guidance = "";
        handler.post(step);
    }

    public void pauseNavi() {
        paused = true;
    }

    public void resumeNavi() {
        paused = false;
    }

    public void stopNavi() {
        running = false;
        handler.removeCallbacks(step);
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (!paused) {
                advance();
            }
            if (running) {
                handler.postDelayed(this, STEP_MS);
            }
        }
    };

    private void advance() {
        List<NaviLatLng> points = path.getPoints();
        int seg = 0;
        double before = 0;
        while (seg < points.size() - 2 && before + length(points, seg) <= walked) {
            before += length(points, seg);
            seg++;
        }
        NaviLatLng a = points.get(seg), b = points.get(seg + 1);
        double segLength = length(points, seg);
        double f = segLength == 0 ? 1 : Math.min(1, (walked - before) / segLength);
        NaviLatLng here = new NaviLatLng(a.getLatitude() + f * (b.getLatitude() - a.getLatitude()),
                a.getLongitude() + f * (b.getLongitude() - a.getLongitude()));
        int heading = bearing(a, b);
        double remaining = Math.max(0, path.getAllLength() - walked);

        if (segment == -1 && listener != null) {
            listener.onStartNavi(mode);
        }
        if (seg != segment) {
            if (segment >= 0 && listener != null) {
                listener.onArrivedWayPoint(segment);
            }
            String text = (seg == 0 ? "开始导航，全程" + metres(path.getAllLength()) + "，预计" + minutes(path.getAllLength() / ROUTE_SPEED)
                    : "已到达途经点，剩余" + metres(remaining)) + "，向" + COMPASS[(heading + 22) % 360 / 45] + "行驶" + metres(segLength);
            segment = seg;
            noticeGiven = false;
            say(text);
        } else if (!noticeGiven && before + segLength - walked <= TURN_NOTICE_METRES && walked < path.getAllLength()) {
            noticeGiven = true;
            say(seg == points.size() - 2 ? "前方" + metres(before + segLength - walked) + "到达目的地"
                    : "前方" + metres(before + segLength - walked) + "到达途经点，然后" + turn(heading, bearing(b, points.get(seg + 2))));
        }
        if (running && listener != null) {
            listener.onNaviInfoUpdate(new NaviInfo(heading));
        }
        if (view != null) {
            view.update(path, here, guidance);
        }
        if (!running) {
            return;
        }
        if (walked >= path.getAllLength()) {
            say("已到达目的地，本次导航结束");
            running = false;
            if (listener != null) {
                listener.onArriveDestination();
            }
            if (mode == EmulatorNaviMode && listener != null) {
                listener.onEndEmulatorNavi();
            }
            return;
        }
        walked = Math.min(path.getAllLength(), walked + speed * STEP_MS / 1000);
    }

    private void say(String text) {
        guidance = text;
        if (listener != null) {
            listener.onGetNavigationText(1, text);
        }
    }

    private static double length(List<NaviLatLng> points, int segment) {
        NaviLatLng a = points.get(segment), b = points.get(segment + 1);
        return Places.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    private static int bearing(NaviLatLng a, NaviLatLng b) {
        double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double theta = Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl));
        return ((int) Math.round(Math.toDegrees(theta)) + 360) % 360;
    }

    private static String turn(int from, int to) {
        int delta = (to - from + 540) % 360 - 180;
        if (Math.abs(delta) < 30) return "直行";
        if (Math.abs(delta) > 150) return "掉头";
        return delta > 0 ? "右转" : "左转";
    }

    private static String metres(double m) {
        return m < 1000 ? Math.round(m / 10) * 10 + "米" : Math.round(m / 100) / 10.0 + "公里";
    }

    private static String minutes(double seconds) {
        int min = (int) Math.ceil(seconds / 60);
        return min < 60 ? min + "分钟" : min / 60 + "小时" + min % 60 + "分钟";
    }
}
