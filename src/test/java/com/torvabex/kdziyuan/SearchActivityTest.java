/*
 * Runs SearchActivity under Robolectric against loopback search hosts. SearchSteps.hosts puts them
 * into resourceCache before each test, and SearchSteps.reset clears them after it. Each test types
 * a term through SearchSteps.search and then waits with AppHost.until for the count text to start
 * with "共", which is how it reads once a search has finished. Only then does the test check the
 * result list, the episode dialog, the history panel or the searchHistory table. Tests that search
 * a second time or open a second activity rely on these waits, so that the replies of one search
 * land before the next step starts.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.ui.AnthologyDialog;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import common.storage.table.DataTable;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Before
    public void setUp() {
        SearchSteps.hosts();
    }

    @After
    public void tearDown() {
        SearchSteps.reset();
    }

    @Test
    public void searchListsResultsOfLiveHostsAndTapOpensEpisodes() throws Exception {
        // With host 3 down, the progress text counts replies out of all three hosts, while the
        // final count covers only the two hosts that answer.
        AppHost.server.downHosts.add(3);
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The term is padded and split by spaces, and the search still finds the results of the
        // two live hosts.
        SearchSteps.search(a, " 长夜 将尽 ");
        assertEquals("资源搜索中 0/3...", a.countView.getText().toString());
        AppHost.until(() -> a.countView.getText().toString().startsWith("共"));
        assertEquals("共找到2条资源", a.countView.getText().toString());
        ViewGroup list = a.findViewById(R.id.as_sv_rv);
        assertTrue(AppHost.screenText(list).contains("长夜将尽[TC]"));

        // Tapping a result first shows an uncancellable progress dialog while the episodes load.
        SearchSteps.row(list, "一号资源网").performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing() && !shadowOf(wait).isCancelable());
        // Waits until the anthology fragment is attached and the progress dialog is gone, so the
        // episode text read next is the loaded one.
        AppHost.until(() -> a.getFragmentManager().findFragmentByTag("anthologyDialog") != null && !wait.isShowing());
        View dialog = ((AnthologyDialog) a.getFragmentManager().findFragmentByTag("anthologyDialog")).rootView;
        // The dialog's fixed header and close-button text are cut out, so only the episode name
        // and its source host are compared.
        assertEquals("正片\n一号资源网提供\n", AppHost.screenText(dialog).replace("选集\n关闭\n", ""));

        // Opening the search field and then pressing its back icon while results are shown closes
        // the search panel and hides the history; it does not finish the activity.
        a.searchView.findViewById(R.id.search_view_edit).performClick();
        a.searchView.findViewById(R.id.search_view_back).performClick();
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.searchView.findViewById(R.id.search_view_history).getVisibility());
    }

    @Test
    public void hostWithSeveralHitsListsEachAndOneHitHostItsSingleVideo() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchSteps.search(a, "长");
        AppHost.until(() -> a.countView.getText().toString().startsWith("共"));
        assertEquals("共找到4条资源", a.countView.getText().toString());
        String shown = "";
        // Joining every summary into one string lets the assertion message show the whole list
        // when an expected entry is missing.
        for (app.model.MovieDetail row : a.resultAdapter.getDatas()) {
            shown += row.getSummary() + "\n";
        }
        assertTrue(shown, shown.contains("长街十二时[全24集]") && shown.contains("长夜将尽[HD]") && shown.contains("长夜将尽[TC]"));
    }

    @Test
    public void newSearchListsAndCountsOnlyItsOwnRepliesNotThoseOfTheSearchBefore() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchSteps.search(a, "长");
        // The second search starts before the replies to the first one have arrived.
        SearchSteps.search(a, "星河");
        AppHost.until(() -> a.countView.getText().toString().startsWith("共"));
        // The extra 300 ms give late replies of the first search time to reach the activity, so
        // the following checks show that those replies are dropped.
        AppHost.settle(300);
        assertEquals("共找到1条资源", a.countView.getText().toString());
        assertEquals(1, a.resultAdapter.getDatas().size());
        assertEquals("星河拾光[HD]", a.resultAdapter.getDatas().get(0).getSummary());
    }

    @Test
    public void emptyTermIsRejectedWithToast() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A term made only of spaces counts as empty.
        SearchSteps.search(a, "   ");
        assertEquals("搜索不能为空", ShadowToast.getTextOfLatestToast());
        // A rejected term must leave no row in searchHistory, and the loading layout must stay
        // hidden.
        assertEquals(0, DataTable.query("searchHistory").count());
        assertEquals(View.INVISIBLE, a.loadingLayout.getVisibility());
    }

    @Test
    public void historyKeepsEachTermOnceNewestFirstAndTapSearchesAgain() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Repeating the first term checks that history keeps one entry per term and moves a
        // repeated term to the top.
        for (String term : new String[]{"长夜将尽", "星河拾光", "长夜将尽"}) {
            SearchSteps.search(a, term);
            AppHost.until(() -> a.countView.getText().toString().startsWith("共"));
        }
        // A fresh activity reads the history back from storage, not from the first activity's
        // views.
        SearchActivity b = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup history = b.searchView.findViewById(R.id.search_view_history_list);
        assertEquals("长夜将尽\n星河拾光\n", AppHost.screenText(history));

        // Child 1 is the second entry, 星河拾光; tapping it runs the search again and uses that term
        // as the title.
        history.getChildAt(1).performClick();
        AppHost.until(() -> b.countView.getText().toString().startsWith("共"));
        assertEquals("星河拾光", b.titleView.getText().toString());
        assertEquals("共找到1条资源", b.countView.getText().toString());

        // Clearing must empty both the shown list and the stored table.
        b.searchView.findViewById(R.id.search_view_clear).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(0, DataTable.query("searchHistory").count());
    }

    @Test
    public void backWithTitleExtraLeadsToMainAndBackIconWithoutResultsJustFinishes() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("title", "长夜将尽")).setup().get();
        assertEquals("长夜将尽", a.titleView.getText().toString());
        // With a title extra, the back key finishes the activity and starts MainActivity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        SearchActivity b = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Without the extra and without results, the back icon only finishes the activity.
        b.searchView.findViewById(R.id.search_view_back).performClick();
        assertTrue(b.isFinishing());
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}
