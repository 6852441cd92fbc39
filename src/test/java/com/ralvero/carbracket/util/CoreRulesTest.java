/*
 * Checks two helpers under Robolectric. ComUtil.initViews is expected to fill a holder's view
 * fields with the views whose resource id names match the field names, and to attach the given
 * click listener to some of them. FileUtil should write an object to a private app file under a
 * name, read it back later, and return null for a name never written or for a file it cannot read.
 */
package com.ralvero.carbracket.util;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.navi.model.CustomPoiItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules every screen rests on: views bound to fields by id name, and objects kept in private files. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Declares a private field in a superclass, so initViews must also reach inherited private
     * fields, not only the holder's own declared fields.
     */
    static class Base {
        private TextView tv_back;

        TextView back() {
            return tv_back;
        }
    }

    static class Screen extends Base {
        EditText et_des;
        ListView listView_search;
        /**
         * The layout has no view with this id name, so this field must keep the value the test put
         * there rather than be overwritten with null.
         */
        TextView no_such_view;
    }

    @Test
    public void initViewsBindsFieldsByIdNameAndLeavesTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(app).inflate(R.layout.activity_address_search, null);
        final List<View> clicked = new ArrayList<>();
        Screen screen = new Screen();
        TextView unmatched = new TextView(app);
        screen.no_such_view = unmatched;

        ComUtil.initViews(root, screen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        });

        // Both sides must be the same instance, so a copy or a freshly created view would fail the
        // test.
        assertSame(root.findViewById(R.id.et_des), screen.et_des);
        assertSame(root.findViewById(R.id.listView_search), screen.listView_search);
        assertSame(unmatched, screen.no_such_view);
        assertSame(root.findViewById(R.id.tv_back), screen.back());

        screen.et_des.performClick();
        assertEquals(1, clicked.size());
        assertSame(screen.et_des, clicked.get(0));
        // The EditText gets the listener but the ListView must not, so initViews is expected to
        // choose which bound views receive the listener.
        assertFalse(screen.listView_search.hasOnClickListeners());
    }

    @Test
    public void savedObjectReadsBackAndMissingOrBrokenFileGivesNull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<CustomPoiItem> places = new ArrayList<>();
        places.add(new CustomPoiItem("1", 39.9, 116.4, "家", "北京"));
        // The same name is read back below, and the object is a list holding one place whose title
        // is 家.
        FileUtil.saveFile(app, "often_poi", places);

        @SuppressWarnings("unchecked")
        List<CustomPoiItem> read = (List<CustomPoiItem>) FileUtil.readFile(app, "often_poi");
        assertEquals(1, read.size());
        assertEquals("家", read.get(0).getTitle());

        // A name that was never written must give null rather than throw.
        assertNull(FileUtil.readFile(app, "never_saved"));
        // Mode 0 is Context.MODE_PRIVATE, the same private area readFile looks in. The plain bytes
        // written here are not a saved object, so readFile must turn the read failure into null.
        try (FileOutputStream out = app.openFileOutput("broken", 0)) {
            out.write("not an object".getBytes());
        }
        assertNull(FileUtil.readFile(app, "broken"));
    }
}
