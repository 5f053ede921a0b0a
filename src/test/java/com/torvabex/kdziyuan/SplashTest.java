/*
 * Checks the three ways out of SplashActivity: tapping the window image of a windowStart record,
 * the five-second countdown to MainActivity, and the permission request whose denial blocks
 * leaving. Tests that must get past the permission step call AppHost.grantPermissions before
 * building the activity. The denial test leaves permissions ungranted, so Robolectric records the
 * request as a started intent that the test can answer. The main looper is idled by hand, both to
 * move the countdown on and to deliver results.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Saves the server's window.png into the cache dir and stores two windowStart records that
     * point at it: an older text record and the record under test. It then builds the splash and
     * taps its image holder. The tests show that the later record decides where the tap leads.
     */
    private SplashActivity splashWithRecord(String type, String content) throws Exception {
        AppHost.grantPermissions();
        File png = new File(App.getAppContext().getCacheDir(), "w.png");
        try (InputStream in = new URL(AppHost.startServer().baseUrl() + "/img/window.png").openStream()) {
            Files.write(png.toPath(), in.readAllBytes());
        }
        DataTable.query("windowStart").insert(new DataRecord().put("type", "text").put("content", "old").put("title", "旧").put("fileDir", png.getPath()));
        DataTable.query("windowStart").insert(new DataRecord().put("type", type).put("content", content).put("title", "长夜将尽").put("fileDir", png.getPath()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_holder).performClick();
        return splash;
    }

    @Test
    public void textRecordTapOpensSearchWithTitle() throws Exception {
        SplashActivity splash = splashWithRecord("text", "长夜将尽 全网资源已更新");
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("长夜将尽", next.getStringExtra("title"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void urlRecordTapOpensLinkAndStopsCountdown() throws Exception {
        SplashActivity splash = splashWithRecord("url", "http://127.0.0.1/news");
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://127.0.0.1/news", next.getDataString());
        // Six seconds is longer than the whole countdown, so finding no started activity shows
        // that the tap stopped the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void countdownShowsFiveToZeroThenOpensMain() throws Exception {
        AppHost.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first value is read before any looper time passes. Six one-second steps follow, so
        // the last two values both show 0 and the countdown never goes below it.
        StringBuilder shown = new StringBuilder(splash.skipView.getText());
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shown.append(',').append(splash.skipView.getText());
        }
        assertEquals("5 | 点击跳过,4 | 点击跳过,3 | 点击跳过,2 | 点击跳过,1 | 点击跳过,0 | 点击跳过,0 | 点击跳过", shown.toString());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionsShowSettingsDialogAndSkipWaitsForThem() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without granted permissions, setup asks for them, and Robolectric records that request
        // as a started intent listing the four permission names.
        Intent ask = shadowOf(splash).getNextStartedActivity();
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(4, names.length);
        // Answers the request as if the user denied all four; -1 is
        // PackageManager.PERMISSION_DENIED.
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, -1, -1, -1}));
        // Idling the looper delivers the result, after which the denial dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("您已拒绝授权"));
        // The positive button opens this app's details page in the system settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // While permissions are still denied, tapping skip shows a fresh dialog and starts
        // nothing.
        splash.skipView.performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog() != dialog && ShadowAlertDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Once permissions are granted, the same skip tap reaches MainActivity.
        AppHost.grantPermissions();
        splash.skipView.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
