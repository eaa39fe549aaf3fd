/*
 * Tests SweetActivity's settings list against the "airpush" SharedPreferences file. setUp stores
 * one flag, builds the activity and lays out the ListView's rows so they exist as children.
 * checked reads the selected state of a row's check image. The tests check the row count and
 * labels, and that a tap flips the stored boolean and records a toggle value under
 * PushConstants.toggleKey. They also check that header rows write nothing and that back finishes
 * the activity.
 */
package com.galmeza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeza.push.PushConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SweetActivityTest {

    private SharedPreferences store;
    private SweetActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        store = RuntimeEnvironment.getApplication().getSharedPreferences("airpush", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before onCreate reads it; this is
        // what makes row 4 start checked.
        store.edit().putBoolean("ap_setting_tools", true).commit();
        activity = Robolectric.buildActivity(SweetActivity.class).setup().get();
        list = (ListView) activity.findViewById(activity.resourceIds.getViewId("ap_setting_list"));
        // Robolectric does not lay out list children on its own; populateItems makes getChildAt
        // return real row views.
        shadowOf(list).populateItems();
    }

    private boolean checked(int position) {
        return list.getChildAt(position)
                .findViewById(activity.resourceIds.getViewId("ap_setting_check_img")).isSelected();
    }

    @Test
    public void rowsShowTheStoredSettingsAndATapFlipsStoresAndAppliesOne() {
        assertEquals(16, list.getCount());
        // Row 4 is the "Tools" setting, backed by the ap_setting_tools key set in setUp.
        TextView label = (TextView) list.getChildAt(4).findViewById(activity.resourceIds.getViewId("ap_setting_name"));
        assertEquals("Tools", label.getText().toString());
        assertTrue(checked(4));
        assertFalse(checked(5));

        // Turning a setting off stores false and writes toggleValueTwo under the toggle key;
        // turning one on (row 5, ap_setting_social) writes toggleValueOne.
        shadowOf(list).performItemClick(4);
        assertFalse(checked(4));
        assertFalse(store.getBoolean("ap_setting_tools", true));
        assertEquals(PushConstants.toggleValueTwo, store.getString(PushConstants.toggleKey, null));

        shadowOf(list).performItemClick(5);
        assertTrue(checked(5));
        assertTrue(store.getBoolean("ap_setting_social", false));
        assertEquals(PushConstants.toggleValueOne, store.getString(PushConstants.toggleKey, null));
    }

    @Test
    public void headerRowsAreNotToggled() {
        // Positions 0, 3, 8 and 13 are header rows, so tapping them must change nothing.
        for (int header : new int[] {0, 3, 8, 13}) {
            shadowOf(list).performItemClick(header);
        }
        assertNull(store.getString(PushConstants.toggleKey, null));
        // Only setUp's ap_setting_tools entry remains, which proves the header taps wrote no key
        // at all.
        assertEquals(1, store.getAll().size());
    }

    @Test
    public void backCloses() {
        activity.findViewById(activity.resourceIds.getViewId("ap_setting_back")).performClick();
        assertTrue(activity.isFinishing());
    }
}
