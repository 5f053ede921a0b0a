/*
 * Seeds the playHistory table directly and opens PlayHistoryActivity to check several behaviours:
 * paging in tens with the newest first, deleting one record whose text holds a quote, playing from
 * a row, and clearing everything. It also covers an empty table and a row that is already gone.
 * pullUp and tapRow are shared with other list screens' tests, so they take the list and refresh
 * ids as parameters. The list is checked through activity.adapter's data and the table through
 * DataTable queries, and both must agree after each action.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.model.Comment;

import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Play history from table playHistory, and the record-store rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {
    /**
     * Every row gets the same ph_from, so tests tell rows apart only by title, time and url.
     */
    static void record(String title, String time, String url) {
        DataTable.query("playHistory").insert(new DataRecord().put("ph_title", title).put("ph_from", "站1").put("ph_time", time).put("ph_url", url));
    }

    private static PlayHistoryActivity open() {
        PlayHistoryActivity activity = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        AppHost.settle(100);
        return activity;
    }

    /** Scrolls the list to its end and drags the refresh layout up, as a user loads the next page. */
    static void pullUp(Activity activity, int listId, int refreshId) {
        ListView list = activity.findViewById(listId);
        // Selecting the last row first puts the list at its end, where an upward drag is taken as
        // loading more rather than plain scrolling.
        list.setSelection(list.getCount() - 1);
        AppHost.settle(50);
        View refresh = activity.findViewById(refreshId);
        long t = SystemClock.uptimeMillis();
        // Starts at 80% of the layout height and moves 40 px up in each of ten steps, 400 px in
        // all, ending the gesture at y - 400.
        float y = refresh.getHeight() * 0.8f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y - i * 40, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y - 400, 0));
        AppHost.settle(100);
    }

    /** Taps row n of the list and returns the menu it opens. */
    static AlertDialog tapRow(Activity activity, int listId, int n) {
        ListView list = activity.findViewById(listId);
        // A ListView only has child views for visible rows, so the row is scrolled into view and
        // its child index is n minus the first visible position.
        list.setSelection(n);
        AppHost.settle(50);
        list.getChildAt(n - list.getFirstVisiblePosition()).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String titles(PlayHistoryActivity activity) {
        StringBuilder out = new StringBuilder();
        for (Object c : activity.adapter.getDatas()) {
            out.append(((Comment) c).getAuthor()).append(',');
        }
        return out.toString();
    }

    @Test
    public void pagesOfTenNewestFirst() {
        for (int i = 1; i <= 12; i++) {
            // Seconds 11 to 22 make 片12 the newest. The first page shows ten rows, 片12 down to 片3,
            // and pulling up adds 片2 and 片1.
            record("片" + i, "2024-01-01 10:00:" + (10 + i), "http://127.0.0.1/v/" + i + ".mp4");
        }
        PlayHistoryActivity activity = open();
        assertEquals("片12,片11,片10,片9,片8,片7,片6,片5,片4,片3,", titles(activity));
        ListView list = activity.findViewById(R.id.ph_rv);
        assertEquals("片12", ((TextView) list.getChildAt(0).findViewById(R.id.item_ph_title)).getText().toString());
        pullUp(activity, R.id.ph_rv, R.id.ph_sl);
        assertEquals("片12,片11,片10,片9,片8,片7,片6,片5,片4,片3,片2,片1,", titles(activity));
    }

    @Test
    public void deleteOneWithQuoteThenPlayThenClearAll() {
        // The two It's 片 rows share title and url and differ only in time, so only the tapped one
        // may go. The apostrophes put quotes through the delete.
        record("It's 片", "2024-01-01 10:00:01", "http://127.0.0.1/v/it's.mp4");
        record("Other's", "2024-01-01 10:00:01", "http://127.0.0.1/v/other.mp4");
        record("It's 片", "2024-01-01 10:00:03", "http://127.0.0.1/v/it's.mp4");
        PlayHistoryActivity activity = open();
        // Rows show newest first, so row 2 is the It's 片 record at 10:00:01. Afterwards the table
        // keeps Other's and the 10:00:03 It's 片, in that order.
        AlertDialog menu = tapRow(activity, R.id.ph_rv, 2);
        shadowOf(menu).clickOnItem(0);
        AppHost.settle(100);
        assertEquals("删除记录成功", ShadowToast.getTextOfLatestToast());
        List<DataRecord> rows = DataTable.query("playHistory").find();
        assertEquals(2, rows.size());
        assertEquals("Other's", rows.get(0).getString("ph_title"));
        assertEquals("It's 片,Other's,", titles(activity));

        // Menu item 1 plays the row: it starts AplayerActivity with the row's title and url.
        shadowOf(tapRow(activity, R.id.ph_rv, 1)).clickOnItem(1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(AplayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Other's", play.getStringExtra("title"));
        assertEquals("http://127.0.0.1/v/other.mp4", play.getStringExtra("url"));

        activity.findViewById(R.id.ph_iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        assertEquals(0, DataTable.query("playHistory").count());
        assertEquals(0, activity.adapter.getDatas().size());
        assertEquals(View.VISIBLE, activity.noMoreLayout.getVisibility());
        assertEquals("历史记录空空如也~", activity.stateText.getText().toString());
    }

    @Test
    public void emptyHistoryAndARowAlreadyGone() {
        PlayHistoryActivity activity = open();
        assertEquals(View.VISIBLE, activity.noMoreLayout.getVisibility());
        assertEquals("历史记录空空如也~", activity.stateText.getText().toString());

        record("片", "2024-01-01 10:00:01", "http://127.0.0.1/v/1.mp4");
        activity = open();
        // The table is emptied behind the open list, so the delete finds no record. It reports
        // failure and leaves the shown row in place.
        DataTable.query("playHistory").delete();
        shadowOf(tapRow(activity, R.id.ph_rv, 0)).clickOnItem(0);
        AppHost.settle(100);
        assertEquals("删除失败，未知原因", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.adapter.getDatas().size());
        assertFalse(activity.noMoreLayout.getVisibility() == View.VISIBLE);
    }
}
