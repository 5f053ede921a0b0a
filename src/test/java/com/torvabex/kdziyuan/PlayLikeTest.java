/*
 * Loads a logged-in user's favourites from the backend's favourites list through PlayLikeActivity.
 * It checks paging, deleting one entry, playing one (which also writes play history) and clearing
 * all, plus the not-logged-in and failed-load states. setUp puts 17 rows for USER on the server
 * and sets loginSetting's name, but each test decides whether the login is enabled. tearDown
 * removes only USER's rows, restores a blank Setting and turns apiDown off.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.common.UpdateBaseActivity;
import app.model.Comment;
import app.model.Setting;

import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;

import com.alibaba.fastjson.JSONObject;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Favourites from the backend replacement behind the login. */
@RunWith(RobolectricTestRunner.class)
public class PlayLikeTest {
    private static final String USER = "qq-like-test";

    @Before
    public void setUp() {
        AppHost.startServer();
        for (int i = 1; i <= 17; i++) {
            // Inserting each new row at index 0 leaves 收藏17 first and 收藏1 last, which is the order
            // the list shows.
            AppHost.server.favourites.add(0, new JSONObject().fluentPut("openID", USER).fluentPut("videoname", "收藏" + i)
                    .fluentPut("videoid", "http://127.0.0.1/v/" + i + ".mp4").fluentPut("timeasp", String.valueOf(1700000000 + i)));
        }
        UpdateBaseActivity.loginSetting.setName(USER);
    }

    @After
    public void tearDown() {
        AppHost.server.favourites.removeIf(o -> USER.equals(o.getString("openID")));
        UpdateBaseActivity.loginSetting = new Setting();
        AppHost.server.apiDown = false;
    }

    private static PlayLikeActivity open() {
        PlayLikeActivity activity = Robolectric.buildActivity(PlayLikeActivity.class).setup().get();
        AppHost.settle(100);
        return activity;
    }


    /**
     * Counts only USER's rows on the server, so rows left by other tests don't change the result.
     */
    private static int stored() {
        int n = 0;
        for (JSONObject o : AppHost.server.favourites) {
            n += USER.equals(o.getString("openID")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void listDeleteOnePlayAndClearAll() {
        UpdateBaseActivity.loginSetting.setEnabled(true);
        PlayLikeActivity activity = open();
        List<Comment> shown = activity.adapter.getDatas();
        AppHost.until(() -> shown.size() > 0);
        // The first page holds 15 of the 17 rows; the pull-up below loads the last 2.
        assertEquals(15, shown.size());
        assertEquals("收藏17", shown.get(0).getAuthor());
        PlayHistoryTest.pullUp(activity, R.id.pl_rv, R.id.pl_sl);
        AppHost.until(() -> shown.size() > 15);
        assertEquals(17, shown.size());
        assertEquals("收藏1", shown.get(16).getAuthor());

        // Row 1 is 收藏16. Deleting it drops the server count to 16 and moves 收藏15 up to index 1.
        shadowOf(PlayHistoryTest.tapRow(activity, R.id.pl_rv, 1)).clickOnItem(0);
        AppHost.until(() -> shown.size() < 17);
        assertEquals(16, stored());
        assertEquals(16, shown.size());
        assertEquals("收藏15", shown.get(1).getAuthor());

        // Playing from favourites also writes a playHistory row with 我的收藏 as its source.
        shadowOf(PlayHistoryTest.tapRow(activity, R.id.pl_rv, 0)).clickOnItem(1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(AplayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1/v/17.mp4", play.getStringExtra("url"));
        List<DataRecord> history = DataTable.query("playHistory").find();
        assertEquals("收藏17", history.get(0).getString("ph_title"));
        assertEquals("我的收藏", history.get(0).getString("ph_from"));

        activity.findViewById(R.id.pl_iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.until(shown::isEmpty);
        assertEquals(0, stored());
        assertEquals(0, shown.size());
        assertEquals("我的收藏空空如也~", activity.stateText.getText().toString());
    }

    @Test
    public void notLoggedInShowsItsTextAndLoadsNothing() {
        PlayLikeActivity activity = open();
        assertEquals(View.VISIBLE, activity.nomoreLayout.getVisibility());
        assertEquals("尚未登录，无法同步收藏信息", activity.stateText.getText().toString());
        // When not logged in, the refresh layout is hidden and the adapter stays empty.
        assertEquals(View.GONE, activity.findViewById(R.id.pl_sl).getVisibility());
        assertTrue(activity.adapter.getDatas().isEmpty());
    }

    @Test
    public void failedFirstLoadLeavesThePullToRetry() {
        UpdateBaseActivity.loginSetting.setEnabled(true);
        // The backend fails the first load. Once it is turned back on, a drag on the refresh
        // layout's parent retries and fills the first page of 15.
        AppHost.server.apiDown = true;
        PlayLikeActivity activity = open();
        AppHost.until(() -> activity.nomoreLayout.getVisibility() == View.VISIBLE);
        assertEquals("网络访问错误", activity.stateText.getText().toString());
        AppHost.server.apiDown = false;
        ListScreensTest.drag((View) activity.findViewById(R.id.pl_sl).getParent(), 240);
        AppHost.until(() -> activity.adapter.getDatas().size() == 15);
        assertEquals(15, activity.adapter.getDatas().size());
    }
}
