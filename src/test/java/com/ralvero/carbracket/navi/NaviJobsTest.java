/*
 * Drives the navigation screens through whole user jobs with the helpers from NaviScreens. Each
 * test starts a screen with start() and acts on it with click, tap, search or pick. It then
 * follows what that screen launched, either by reading the next started intent with next() or by
 * starting it with startNext(). Outcomes are checked in what the views show, in the extras the
 * next screen receives, and in what FileUtil saved under search_his, navi_route, recently_poi or
 * often_poi. Spoken prompts are read back through spoken(). j14 starts MainSkewAct before
 * navigation so that its NavingView card can appear.
 */
package com.ralvero.carbracket.navi;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.mainskewboard.MainSkewAct;
import com.ralvero.carbracket.mainskewboard.NavingView;
import com.ralvero.carbracket.navi.activity.AddressChoiceActivity;
import com.ralvero.carbracket.navi.activity.DesChoiceActivity;
import com.ralvero.carbracket.navi.activity.NaviActivity;
import com.ralvero.carbracket.navi.activity.RoutePlaningActivity;
import com.ralvero.carbracket.navi.model.CustomNaviRoute;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.navi.view.ViewPagerCompat;
import com.ralvero.carbracket.overall.ConfigManager;
import com.ralvero.carbracket.setting.SettingNaviDesAddActivity;
import com.ralvero.carbracket.setting.SettingNaviOftenDes;
import com.ralvero.carbracket.setting.SettingRoutePlanAct;
import com.ralvero.carbracket.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs J7 to J15: destination choice, search, route planning, navigation and their settings. */
public class NaviJobsTest extends NaviScreens {
    @Test
    public void j07_hubPagesCategoriesMapAndBuilderAndOpensSearch() {
        // The hub opens on the middle of its three pager pages, and the two radio tabs move it to
        // page 0 and page 2.
        DesChoiceActivity hub = start(DesChoiceActivity.class, new Intent(app, DesChoiceActivity.class));
        ViewPagerCompat pager = hub.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        click(hub, R.id.rb_tab_left);
        assertEquals(0, pager.getCurrentItem());
        // Page 0 is a grid of nine categories, and j09 picks one of them by position.
        assertEquals(9, ((GridView) hub.findViewById(R.id.listView)).getAdapter().getCount());
        click(hub, R.id.rb_tab_right);
        assertEquals(2, pager.getCurrentItem());
        click(hub, R.id.tv_search);
        assertEquals(AddressChoiceActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void j08_keywordSearchShowsTipsHistoryListAndMarkersThenPlans() {
        AddressChoiceActivity a = start(AddressChoiceActivity.class, new Intent(app, AddressChoiceActivity.class));
        ((EditText) a.findViewById(R.id.et_des)).setText("全聚德");
        // Setting the text alone, with no search key pressed, brings up the tips; the 500 ms idle
        // gives the tip lookup time to fill the list before it is read.
        idle(500);
        ListView tips = a.findViewById(R.id.listView_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("全聚德(王府井店)", tips.getAdapter().getItem(0));
        assertEquals("全聚德(前门店)", tips.getAdapter().getItem(1));

        // The search key swaps the tips for the result list and records the keyword, so the
        // history file reads back as a one-element list printed as [全聚德].
        search(a, "全聚德");
        ListView results = a.findViewById(R.id.listView_search);
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("全聚德(王府井店)", ((PoiItem) results.getAdapter().getItem(0)).getTitle());
        assertEquals("[全聚德]", String.valueOf(FileUtil.readFile(app, "search_his")));

        // Here tv_search opens the map panel with a marker per result, and tapping the map's
        // centre selects the first result.
        click(a, R.id.tv_search);
        View panel = a.findViewById(R.id.rl_address_choice_map);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tapCentre(panel.findViewById(R.id.map));
        assertEquals("全聚德(王府井店)", text(panel, R.id.tv_poi));
        assertEquals("出发", text(panel, R.id.tv_map_sure));
        tap(panel.findViewById(R.id.map), -381, 121); // my location's marker, which holds no place
        assertEquals("全聚德(王府井店)", text(panel, R.id.tv_poi));
        // ll_go plans to whichever result is selected, so the earlier tap on my location's marker
        // must have left the selection as it was.
        click(panel, R.id.ll_go);
        Intent plan = next();
        assertEquals(RoutePlaningActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("全聚德(王府井店)", ((PoiItem) plan.getParcelableExtra("des_poi")).getTitle());
        // The planned trip is also saved under navi_route; index 2 of a route's points is the
        // destination slot, matching j12's des_pois order of start, via and destination.
        List<CustomNaviRoute> routes = (List<CustomNaviRoute>) FileUtil.readFile(app, "navi_route");
        assertEquals("全聚德(王府井店)", routes.get(0).getPoiItems().get(2).getTitle());
    }

    @Test
    public void j09_nearbyParkingIsSearchedAroundTheLocation() {
        DesChoiceActivity hub = start(DesChoiceActivity.class, new Intent(app, DesChoiceActivity.class));
        click(hub, R.id.rb_tab_left);
        // Position 1 of the category grid fills the search field with its keyword and searches at
        // once, so results are there without a search key press, in the order asserted.
        pick((GridView) hub.findViewById(R.id.listView), 1);
        AddressChoiceActivity a = startNext(AddressChoiceActivity.class);
        assertEquals("停车场", text(a, R.id.et_des));
        ListView results = a.findViewById(R.id.listView_search);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("王府井百货大楼停车场", ((PoiItem) results.getAdapter().getItem(0)).getTitle());
        assertEquals("东方广场停车场", ((PoiItem) results.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void j10_mapTapIsReverseGeocodedAndGoPlansTheRoute() {
        DesChoiceActivity hub = start(DesChoiceActivity.class, new Intent(app, DesChoiceActivity.class));
        // A tap on the centre of the hub's map is resolved to a named place and an address, both
        // shown in the rl_des card.
        tapCentre(hub.findViewById(R.id.map));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.rl_des).getVisibility());
        assertEquals("天安门", text(hub, R.id.tv_poi));
        assertEquals("东长安街", text(hub, R.id.tv_address));
        // Going from this card opens planning with the place as des_poi and also puts it first in
        // the recently_poi list.
        click(hub, R.id.ll_go);
        Intent plan = next();
        assertEquals(RoutePlaningActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("天安门", ((PoiItem) plan.getParcelableExtra("des_poi")).getTitle());
        assertEquals("天安门", ((List<CustomPoiItem>) FileUtil.readFile(app, "recently_poi")).get(0).getTitle());
    }

    @Test
    public void j11_homeSetInSettingsIsUsedByTheMapHomeButton() {
        DesChoiceActivity hub = start(DesChoiceActivity.class, new Intent(app, DesChoiceActivity.class));
        // With no home saved, the home button only shows a toast and opens the often-places
        // settings, which startNext() then picks up.
        tapCentre(hub.findViewById(R.id.ib_home));
        assertEquals("请设置家的地址", ShadowToast.getTextOfLatestToast());
        SettingNaviOftenDes often = startNext(SettingNaviOftenDes.class);
        // Row 0 opens the add screen with often_poi_type 1, the type the home row passes.
        pick((ListView) often.findViewById(R.id.listView), 0);
        SettingNaviDesAddActivity add = startNext(SettingNaviDesAddActivity.class);
        assertEquals(1, add.getIntent().getIntExtra("often_poi_type", 0));
        search(add, "北京站");
        // Picking a result saves it and finishes the add screen; the often-places list, still
        // running underneath, then shows the picked name as row 0's address.
        pick((ListView) add.findViewById(R.id.listView_search), 0);
        assertTrue(add.isFinishing());
        ListView rows = often.findViewById(R.id.listView);
        assertEquals("北京站", ((CustomPoiItem) rows.getAdapter().getItem(0)).getAddress());

        // The same button now goes straight to planning; the destination arrives as a Serializable
        // CustomPoiItem titled 家, not the Parcelable PoiItem the other paths send, so it is read
        // with getSerializableExtra.
        tapCentre(hub.findViewById(R.id.ib_home));
        Intent plan = next();
        assertEquals(RoutePlaningActivity.class.getName(), plan.getComponent().getClassName());
        CustomPoiItem home = (CustomPoiItem) plan.getSerializableExtra("des_poi");
        assertEquals("家", home.getTitle());
        assertEquals(39.902897, home.getLat(), 1e-6);
    }

    @Test
    public void oftenPlacesScrolledBackShowNoTrashOnTheHomeRow() {
        ArrayList<CustomPoiItem> places = new ArrayList<>();
        // Thirty rows are more than one screen holds, so scrolling 3000 px down and back makes the
        // list recycle and rebind its row views.
        for (int i = 0; i < 30; i++) places.add(new CustomPoiItem("p" + i, 39.9, 116.4, "地点" + i, "北京"));
        FileUtil.saveFile(app, "often_poi", places);
        ListView rows = start(SettingNaviOftenDes.class, new Intent(app, SettingNaviOftenDes.class)).findViewById(R.id.listView);
        // Each scroll is followed by an idle so the list settles before the next move.
        for (int dy : new int[]{3000, -3000}) {
            rows.scrollListBy(dy);
            idle(500);
        }
        // After rebinding, the top row must carry no right-hand drawable and no click listener,
        // which means no trash action is left over from a recycled row.
        TextView action = rows.getChildAt(0).findViewById(R.id.tv_action);
        assertNull(action.getCompoundDrawables()[2]);
        assertFalse(action.hasOnClickListeners());
    }

    @Test
    public void j12_builderTakesViaAndDestinationFromSearchAndSavesTheRoute() {
        DesChoiceActivity hub = start(DesChoiceActivity.class, new Intent(app, DesChoiceActivity.class));
        // The right tab is the route builder: tapping its destination field opens search, and
        // picking a result fills the field and finishes search.
        click(hub, R.id.rb_tab_right);
        click(hub, R.id.et_destination);
        AddressChoiceActivity a = startNext(AddressChoiceActivity.class);
        search(a, "天坛");
        pick((ListView) a.findViewById(R.id.listView_search), 0);
        assertTrue(a.isFinishing());
        // ib_nav_add is pressed before the via field is used, and that field is then filled
        // through search the same way.
        click(hub, R.id.ib_nav_add);
        click(hub, R.id.et_via);
        a = startNext(AddressChoiceActivity.class);
        search(a, "雍和宫");
        pick((ListView) a.findViewById(R.id.listView_search), 0);
        assertEquals("天坛公园", text(hub, R.id.et_destination));
        assertEquals("雍和宫", text(hub, R.id.et_via));

        // The builder's own go button lives on its pager page, which page() finds from the
        // destination field.
        View builder = page(hub.findViewById(R.id.et_destination));
        click(builder, R.id.ll_go);
        Intent plan = next();
        assertEquals(RoutePlaningActivity.class.getName(), plan.getComponent().getClassName());
        // des_pois holds start, via and destination in that order; the null start stands for 我的位置,
        // which the builder left untouched.
        List<CustomPoiItem> points = (List<CustomPoiItem>) plan.getSerializableExtra("des_pois");
        assertNull(points.get(0));
        assertEquals("雍和宫", points.get(1).getTitle());
        assertEquals("天坛公园", points.get(2).getTitle());
        // The go also stores the route in the builder's saved list, which now has one entry.
        ListView saved = builder.findViewById(R.id.listView);
        assertEquals(1, saved.getAdapter().getCount());
    }

    @Test
    public void j13_routePlanningShowsTheRoutePerTabAndStartsAfterNineSeconds() {
        // planTo() sends a PoiItem as des_poi, and the result line gives distance, traffic lights
        // and time.
        RoutePlaningActivity plan = start(RoutePlaningActivity.class, planTo("B003", 39.881949, 116.410886, "天坛公园"));
        assertEquals("3.19km,0个红绿灯,需要5分钟", text(plan, R.id.tv_result));
        assertEquals(View.VISIBLE, plan.findViewById(R.id.rl_des).getVisibility());
        assertTrue(spoken().contains("线路规划成功"));
        // start() has already idled 1000 ms, so the countdown label may show either of two counts,
        // and the pattern accepts both.
        assertTrue(text(plan, R.id.btn_start_navi).matches("出发\\([78]\\)"));
        // The left tab shows the same figures as the default tab for this destination.
        click(plan, R.id.rb_tab_left);
        assertEquals("3.19km,0个红绿灯,需要5分钟", text(plan, R.id.tv_result));
        // Left alone for nine more seconds, the countdown starts non-emulated navigation and
        // closes planning; the check's default of true for isemulator means a missing extra would
        // fail.
        idle(9000);
        Intent navi = next();
        assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
        assertFalse(navi.getBooleanExtra("isemulator", true));
        assertTrue(plan.isFinishing());
    }

    @Test
    public void j14_emulatedNavigationSpeaksMovesTheHomeCardAndArrives() throws Exception {
        // Duration scale 0 makes animators finish at once, so the card's rotation can be read
        // without waiting; tearDown sets it back to 1.
        ValueAnimator.setDurationScale(0);
        // Mock navigation is switched on before planning so the start button sends an emulated
        // run; j15 checks that switch through the isemulator extra.
        ConfigManager.getInstance().setIsMockNavi(true);
        // Home is started first so its NavingView card exists to show the trip while navigation
        // runs.
        MainSkewAct home = start(MainSkewAct.class, new Intent(app, MainSkewAct.class));
        RoutePlaningActivity plan = start(RoutePlaningActivity.class, planTo("B014", 39.909468, 116.410294, "北京饭店"));
        click(plan, R.id.btn_start_navi);
        NaviActivity navi = startNext(NaviActivity.class);
        idle(3000);

        assertTrue(spoken(), spoken().contains("开始导航"));
        assertTrue(DYApplication.getDYApplication().isNavi());
        // The guidance text is searched for anywhere under the navigation map view, because no id
        // addresses it.
        assertTrue(find(navi.findViewById(R.id.simplenavimap), v -> v instanceof TextView
                && ((TextView) v).getText().toString().startsWith("开始导航，全程1.1公里")) != null);
        View card = find(home.getWindow().getDecorView(), v -> v instanceof NavingView && v.getVisibility() == View.VISIBLE);
        // The card's iv_head must be rotated to -86 degrees, within half a degree.
        assertEquals(-86f, card.findViewById(R.id.iv_head).getRotation(), 0.5f);

        // Back asks before leaving, and btn_left goes home without ending navigation.
        navi.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_left).performClick();
        assertEquals(MainSkewAct.class.getName(), next().getComponent().getClassName());
        assertFalse(navi.isFinishing());
        // a task of its own: home (singleTask) clears nothing of it, and the card's intent reaches it again
        assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE, navi.getPackageManager().getActivityInfo(navi.getComponentName(), 0).launchMode);
        // The last started controller is navigation; pausing it mimics home coming to the front
        // while navigation keeps running.
        started.get(started.size() - 1).pause();

        // A minute of idle lets the emulated run reach the destination.
        idle(60000);
        assertTrue(spoken().contains("已到达目的地"));
        assertTrue(navi.isFinishing());
        // Arrival finishes navigation without launching anything, clears the app's navigating flag
        // and hides the home card.
        assertNull(next());
        assertFalse(DYApplication.getDYApplication().isNavi());
        assertNull(find(home.getWindow().getDecorView(), v -> v instanceof NavingView && v.getVisibility() == View.VISIBLE));
    }

    @Test
    public void j15_mockNavigationSwitchIsSavedAndUsedByRoutePlanning() {
        SettingRoutePlanAct settings = start(SettingRoutePlanAct.class, new Intent(app, SettingRoutePlanAct.class));
        // Row 0 of the route-plan settings is the mock switch, and picking it stores the setting
        // in ConfigManager.
        pick((ListView) settings.findViewById(R.id.listView), 0);
        assertTrue(ConfigManager.getInstance().isMockNavi());
        RoutePlaningActivity plan = start(RoutePlaningActivity.class, planTo("B014", 39.909468, 116.410294, "北京饭店"));
        // A click on the start button skips the countdown and carries the stored switch as
        // isemulator.
        click(plan, R.id.btn_start_navi);
        assertTrue(next().getBooleanExtra("isemulator", false));
    }
}
