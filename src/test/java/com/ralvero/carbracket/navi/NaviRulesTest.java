/*
 * Checks the edge cases behind the navigation jobs, using the same NaviScreens helpers. It covers
 * blank and repeated searches, the ten-entry history, choosing a result by voice, and the route
 * builder with no destination or with swapped ends. It also covers map taps far from any place,
 * planning without a known location, and releasing the navigator on leaving. As in NaviJobsTest,
 * each test reads its outcome from views, toasts, saved files, the speech log or the next started
 * intent.
 */
package com.ralvero.carbracket.navi;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.PoiItem;
import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.navi.activity.AddressChoiceActivity;
import com.ralvero.carbracket.navi.activity.DesChoiceActivity;
import com.ralvero.carbracket.navi.activity.NaviActivity;
import com.ralvero.carbracket.navi.activity.RoutePlaningActivity;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules, branches and error paths the navigation jobs rest on. */
public class NaviRulesTest extends NaviScreens {

    @Test
    public void blankKeywordSearchesNothingAndKeepsNoHistory() {
        AddressChoiceActivity a = start(AddressChoiceActivity.class, new Intent(app, AddressChoiceActivity.class));
        // A keyword of spaces only runs no search: the result list stays empty and no history file
        // is written, so readFile returns null.
        search(a, "   ");
        assertEquals(0, ((ListView) a.findViewById(R.id.listView_search)).getAdapter().getCount());
        assertNull(FileUtil.readFile(app, "search_his"));
    }

    @Test
    public void historyShowsOnOpeningKeepsTenAndCanBeCleared() {
        // Ten keywords, the most the history keeps, are saved before the screen opens, so it
        // starts with the tips list showing them.
        List<String> his = new ArrayList<>(Arrays.asList("k0", "k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9"));
        FileUtil.saveFile(app, "search_his", his);
        AddressChoiceActivity a = start(AddressChoiceActivity.class, new Intent(app, AddressChoiceActivity.class));
        ListView tips = a.findViewById(R.id.listView_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("k0", tips.getAdapter().getItem(0));
        // The adapter's last row is the clear-history footer, and it shows whenever there is
        // history.
        assertEquals(View.VISIBLE, footer(tips).getVisibility());

        // A new keyword goes to the front while the list stays at ten, so one older entry drops
        // out.
        search(a, "天坛");
        List<String> saved = (List<String>) FileUtil.readFile(app, "search_his");
        assertEquals(10, saved.size());
        assertEquals("天坛", saved.get(0));

        a = start(AddressChoiceActivity.class, new Intent(app, AddressChoiceActivity.class));
        // Clearing leaves an empty saved list rather than no file, and it hides the tips.
        footer((ListView) a.findViewById(R.id.listView_tips)).performClick();
        assertEquals(0, ((List<?>) FileUtil.readFile(app, "search_his")).size());
        assertEquals(View.GONE, a.findViewById(R.id.listView_tips).getVisibility());
    }

    /**
     * Builds a fresh view for the adapter's last position instead of reading a list child, so the
     * footer is reachable even if it is scrolled out of sight; the clear row must be the last
     * item.
     */
    static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void spokenNameChoosesThatResult() throws Exception {
        // The answer is queued before the screen opens, so the recognizer hears 前门店 once the
        // results have been read out.
        say("前门店");
        Intent intent = new Intent(app, AddressChoiceActivity.class).putExtra("des_name", "全聚德").putExtra("from_yuyin", true);
        start(AddressChoiceActivity.class, intent);
        // Twenty seconds cover the spoken prompt and the recognition, and the reply matches the
        // second result, 全聚德(前门店).
        idle(20000);
        assertTrue(spoken().contains("共找到2个结果，请选择"));
        Intent plan = next();
        assertEquals(RoutePlaningActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("全聚德(前门店)", ((PoiItem) plan.getParcelableExtra("des_poi")).getTitle());
    }

    @Test
    public void builderWithoutDestinationAsksForOne() {
        DesChoiceActivity hub = start(DesChoiceActivity.class, new Intent(app, DesChoiceActivity.class));
        click(hub, R.id.rb_tab_right);
        // Go with an empty destination only shows a toast, and next() returning null shows that no
        // screen was launched.
        click(page(hub.findViewById(R.id.et_destination)), R.id.ll_go);
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void swappedBuilderTakesMyLocationAsDestination() {
        DesChoiceActivity hub = start(DesChoiceActivity.class, new Intent(app, DesChoiceActivity.class));
        click(hub, R.id.rb_tab_right);
        View builder = page(hub.findViewById(R.id.et_destination));
        click(builder, R.id.et_destination);
        AddressChoiceActivity a = startNext(AddressChoiceActivity.class);
        search(a, "天坛");
        pick((ListView) a.findViewById(R.id.listView_search), 0);
        // The start defaults to 我的位置, and ib_exchange swaps the two fields.
        assertEquals("我的位置", text(builder, R.id.et_start));
        click(builder, R.id.ib_exchange);
        assertEquals("天坛公园", text(builder, R.id.et_start));
        assertEquals("我的位置", text(builder, R.id.et_destination));
        click(builder, R.id.ll_go);
        // The extra second lets the go finish; my location, now the destination, arrives as 东长安街,
        // the same name the map gave for that spot in j10.
        idle(1000);
        Intent plan = next();
        List<CustomPoiItem> points = (List<CustomPoiItem>) plan.getSerializableExtra("des_pois");
        assertEquals("天坛公园", points.get(0).getTitle());
        assertEquals("东长安街", points.get(2).getTitle());
        // Planning also accepts the builder's des_pois list and gives the same result line as a
        // single des_poi.
        RoutePlaningActivity planning = start(RoutePlaningActivity.class, plan);
        assertEquals("3.19km,0个红绿灯,需要5分钟", text(planning, R.id.tv_result));
    }

    @Test
    public void mapTapAwayFromAnyPlaceIsNamedByItsAddress() {
        DesChoiceActivity hub = start(DesChoiceActivity.class, new Intent(app, DesChoiceActivity.class));
        // 30 px right of the centre no place is named, so the street serves as the name and
        // district plus street as the address.
        tap(hub.findViewById(R.id.map), 30, 0);
        assertEquals("东长安街", text(hub, R.id.tv_poi));
        assertEquals("东城区东长安街", text(hub, R.id.tv_address));
        // no place within 200 m, on the hub and on the search's map
        tap(hub.findViewById(R.id.map), -300, 0);
        assertEquals("西长安街2号", text(hub, R.id.tv_poi));
        AddressChoiceActivity a = start(AddressChoiceActivity.class, new Intent(app, AddressChoiceActivity.class));
        click(a, R.id.tv_search);
        View panel = a.findViewById(R.id.rl_address_choice_map);
        // The search screen's map panel resolves the same spot the same way.
        tap(panel.findViewById(R.id.map), -300, 0);
        assertEquals("西长安街2号", text(panel, R.id.tv_poi));
    }

    @Test
    public void planningWithoutAFixShowsLocationFailureAndReplans() {
        // Both the app's stored location and the system's last GPS location are removed, so
        // planning has no start point.
        DYApplication.getDYApplication().setAMapLocation(null);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        RoutePlaningActivity plan = start(RoutePlaningActivity.class, planTo("B003", 39.881949, 116.410886, "天坛公园"));
        assertEquals(View.VISIBLE, plan.findViewById(R.id.rl_error).getVisibility());
        assertEquals("定位失败", text(plan, R.id.tv_error));

        // Once a location is back, replan hides the error and plans as usual.
        locatedNearTiananmen();
        click(plan, R.id.btn_replan);
        assertEquals(View.GONE, plan.findViewById(R.id.rl_error).getVisibility());
        assertEquals("3.19km,0个红绿灯,需要5分钟", text(plan, R.id.tv_result));
    }

    @Test
    public void backFromPlanningLetsGoOfTheNavigatorAndNaviOpensWithoutExtras() {
        start(RoutePlaningActivity.class, planTo("B003", 39.881949, 116.410886, "天坛公园")).onBackPressed();
        // Destroying planning must remove its listener from the shared AMapNavi instance, and the
        // field is read by reflection; tearDown's catch absorbs the second destroy of this
        // controller.
        started.get(0).pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(AMapNavi.getInstance(app), "listener"));
        // as the home card opens it: the screen shows, and starts nothing
        start(NaviActivity.class, new Intent(app, NaviActivity.class));
        assertFalse(DYApplication.getDYApplication().isNavi());
    }

    @Test
    public void endingNavigationFromTheExitDialogStopsIt() {
        RoutePlaningActivity plan = start(RoutePlaningActivity.class, planTo("B014", 39.909468, 116.410294, "北京饭店"));
        click(plan, R.id.btn_start_navi);
        NaviActivity navi = startNext(NaviActivity.class);
        navi.onBackPressed();
        // btn_right ends navigation: the screen finishes and the navigating flag is cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(navi.isFinishing());
        assertFalse(DYApplication.getDYApplication().isNavi());
        // The speech log's length is noted and must be unchanged five seconds later, so no
        // guidance is spoken after ending.
        int said = spoken().length();
        idle(5000);
        assertEquals(said, spoken().length());
    }
}
