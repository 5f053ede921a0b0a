/*
 * Robolectric tests of the episode sheet opened from search results: a search runs, the first
 * site's row is tapped, and the sheet fragment is found under the "anthologyDialog" tag. They
 * check the episode count, that only one row is highlighted at a time, the play-history records
 * written to the playHistory table, the player intent, and that the sheet and its episodes survive
 * activity recreation. SearchSteps sets up hosts before each test and resets them after, so one
 * test's state does not carry into the next.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.AnthologyDialog;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnthologyDialogTest {
    @Before
    public void setUp() {
        SearchSteps.hosts();
    }

    @After
    public void tearDown() {
        SearchSteps.reset();
    }

    /** Searches, opens the first site's episodes and returns their sheet once shown. */
    private static AnthologyDialog open(SearchActivity a) {
        SearchSteps.search(a, "长街十二时");
        // Results have arrived once the count label starts with its total prefix; tapping a row
        // before that would find nothing.
        AppHost.until(() -> a.countView.getText().toString().startsWith("共"));
        SearchSteps.row(a.findViewById(R.id.as_sv_rv), "一号资源网").performClick();
        // The fragment can exist before its list is laid out, so a further 100 ms settle lets its
        // rows appear.
        AppHost.until(() -> a.getFragmentManager().findFragmentByTag("anthologyDialog") != null);
        AppHost.settle(100);
        return (AnthologyDialog) a.getFragmentManager().findFragmentByTag("anthologyDialog");
    }

    @Test
    public void tapHighlightsOneEpisodeRecordsHistoryAndStartsPlayer() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AnthologyDialog dialog = open(a);
        ViewGroup list = dialog.rootView.findViewById(R.id.and_rv);
        // 24 rows, matching the [全24集] part of the title recorded below.
        assertEquals(24, dialog.adapter.getItemCount());

        SearchSteps.row(list, "第01集").performClick();
        SearchSteps.row(list, "第02集").performClick();
        // Tapping a second episode takes the highlight from the first, so at most one row is
        // activated.
        assertFalse(SearchSteps.row(list, "第01集").isActivated());
        assertTrue(SearchSteps.row(list, "第02集").isActivated());

        // DESC order puts the newest record first; two taps wrote two records.
        List<DataRecord> history = DataTable.query("playHistory").order(DataTable.Order.DESC).find();
        assertEquals(2, history.size());
        DataRecord last = history.get(0);
        assertEquals("长街十二时[全24集][第02集]", last.getString("ph_title"));
        assertEquals("一号资源网", last.getString("ph_from"));
        // The time is stored as year-month-day-hour:minute:second, with a dash between the date
        // and the time.
        assertTrue(last.getString("ph_time").matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d:\\d\\d:\\d\\d"));
        // Episode 2 of the first site maps to this path on the local server, and the same URL goes
        // into both the history record and the player intent.
        String url = AppHost.server.baseUrl() + "/v/1/102/2.mp4";
        assertEquals(url, last.getString("ph_url"));

        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(AplayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("长街十二时[全24集][第02集]", player.getStringExtra("title"));
        assertEquals(url, player.getStringExtra("url"));
    }

    @Test
    public void sheetKeepsItsEpisodesWhenTheScreenIsRecreated() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        open(controller.get());
        // The sheet is restored from saved state here, with no new search, and must still hold its
        // 24 episodes, its source footer and working taps.
        controller.recreate();
        AppHost.settle(100);
        SearchActivity a = controller.get();
        AnthologyDialog dialog = (AnthologyDialog) a.getFragmentManager().findFragmentByTag("anthologyDialog");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(24, dialog.adapter.getItemCount());
        assertEquals("一号资源网提供", ((TextView) dialog.rootView.findViewById(R.id.and_foot)).getText().toString());
        SearchSteps.row(dialog.rootView.findViewById(R.id.and_rv), "第02集").performClick();
        assertEquals("长街十二时[全24集][第02集]", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
    }
}
