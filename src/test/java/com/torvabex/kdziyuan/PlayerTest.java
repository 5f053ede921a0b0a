/*
 * Starts AplayerActivity the way the app does, through a PlayerLauncher Intent sent from a plain
 * activity, with a video served by the host's backend. Tests drive it by touches, clicks and key
 * events while advancing the main looper's clock so playback progresses. They cover play and
 * pause, speed, the mobile-network prompt, an empty url, favourites, the more panel, swipe
 * gestures and their thresholds, seeking, leaving by back or at the end, and casting to a device
 * added to LelinkServiceManager. tearDown ends the stored controller and resets the static login,
 * cast devices and server favourites.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.common.PlayerLauncher;
import app.common.UpdateBaseActivity;
import app.model.Setting;
import app.ui.DlnaDialog;

import com.alibaba.fastjson.JSONObject;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;

import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The last activity started by start(); tearDown ends it, and a test that starts a second
     * activity must end the first itself.
     */
    private ActivityController<AplayerActivity> controller;
    /**
     * The url given to the launcher, kept for comparing with what favourites and casting receive.
     */
    private String url;

    @After
    public void tearDown() {
        UpdateBaseActivity.loginSetting = new Setting();
        LelinkServiceManager.clearDevices();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // A test that passes its own url never starts the server, so the list is cleared only when
        // a server exists.
        if (AppHost.server != null) {
            AppHost.server.favourites.clear();
        }
    }

    private AplayerActivity start(String video, boolean wifi) {
        // null means the default clip on a freshly started server. Any other value, even an empty
        // one, is passed as is and no server is started.
        url = video == null ? AppHost.startServer().baseUrl() + "/v/1/m1/1.mp4" : video;
        Activity from = Robolectric.setupActivity(Activity.class);
        new PlayerLauncher(from).setTitle("流浪地球").setUrl(url).start();
        // The launcher's start request is captured from the plain activity and used to build the
        // player, so the player gets the same extras the app sends.
        controller = Robolectric.buildActivity(AplayerActivity.class, shadowOf(from).getNextStartedActivity());
        // The network is set before setup() so the check made while the player starts sees Wi-Fi.
        // Without it the player asks before playing, as the mobile-network test shows.
        if (wifi) {
            shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        return controller.setup().get();
    }

    private AplayerActivity playing() {
        AplayerActivity a = start(null, true);
        // Every test that needs playback first waits for the player to reach state 4.
        assertTrue(AppHost.until(() -> a.player2.getState() == 4));
        return a;
    }


    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task due by then; playback position
        // and timeouts move with this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(Activity a, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Two down/up pairs, each held 50 ms and 150 ms apart in total, close enough together to count
     * as a double tap.
     */
    private static void doubleTap(Activity a, float x, float y) {
        for (int i = 0; i < 2; i++) {
            touch(a, MotionEvent.ACTION_DOWN, x, y);
            idle(50);
            touch(a, MotionEvent.ACTION_UP, x, y);
            idle(100);
        }
    }

    /**
     * A single MOVE jumps straight to the end point, so the whole distance is seen in one step
     * before UP.
     */
    private static void swipe(AplayerActivity a, float x, float y, float dx, float dy) {
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(a, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle(100);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void openedOnWifiPlaysShowsProgressPausesAndResumesOnDoubleTap() {
        AplayerActivity a = playing();
        assertEquals("流浪地球", text(a, R.id.aplayer_v_title));
        assertEquals(View.GONE, a.cachingLayout.getVisibility());
        idle(3000);
        // After 3 s of clock the position reads 00:03. With a 10:00 clip the seek bar max is 600,
        // one step per second, and the progress is 3.
        assertTrue(AppHost.until(() -> text(a, R.id.aplayer_tv_position).equals("00:03")));
        assertEquals("10:00", text(a, R.id.aplayer_tv_duration));
        assertEquals(600, a.seekBar.getMax());
        assertEquals(3, a.seekBar.getProgress());
        a.playView.performClick();
        // Clicking play while running leaves state 3, and the double tap at 40% across and 30%
        // down brings back 4.
        assertEquals(3, a.player2.getState());
        doubleTap(a, a.screenWidth * 0.4f, a.screenHeight * 0.3f);
        assertEquals(4, a.player2.getState());
    }

    @Test
    public void speedUpTwiceSends125Then150() {
        AplayerActivity a = playing();
        a.speedText.performClick();
        assertEquals(View.VISIBLE, a.speedLayout.getVisibility());
        a.findViewById(R.id.aplyer_speed_add).performClick();
        // Config key 104 receives 125 and then 150, while the label reads 1.5倍.
        assertEquals("125", a.player2.getConfig(104));
        a.findViewById(R.id.aplyer_speed_add).performClick();
        assertEquals("150", a.player2.getConfig(104));
        assertEquals("1.5倍", a.speedText.getText().toString());
        int before = a.player2.getPosition();
        idle(2000);
        // At 1.5 times speed, 2000 ms of clock advance the position by 3000 ms.
        assertEquals(before + 3000, a.player2.getPosition());
    }

    @Test
    public void mobileNetworkAsksFirstContinueOpensExitLeaves() {
        AplayerActivity a = start(null, false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Off Wi-Fi the prompt shows before anything opens, so the state stays 0 until the
        // positive button is pressed.
        assertEquals(0, a.player2.getState());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.until(() -> a.player2.getState() == 4));
        // The first controller is ended here because start() below replaces the field that
        // tearDown ends.
        controller.pause().stop().destroy();
        AplayerActivity b = start(null, false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(b.isFinishing());
        // Declining the prompt finishes with result code 0 and never opens the video.
        assertEquals(0, shadowOf(b).getResultCode());
        assertEquals(0, b.player2.getState());
    }

    @Test
    public void emptyUrlShowsHintOpensNothingAndKeepsSwitchOff() {
        AplayerActivity a = start("", true);
        assertEquals(View.VISIBLE, a.infoText.getVisibility());
        assertEquals("播放链接校验失败(ㄒoㄒ)~~", a.infoText.getText().toString());
        assertEquals(0, a.player2.getState());
        // A down/up pair on the switch toggles it. While nothing is open it stays off and a toast
        // asks to try again later.
        a.switchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        a.switchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(a.switchView.isChecked());
        assertEquals("视频正在打开中,请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteLoggedInPostsCollectionOnce() {
        UpdateBaseActivity.loginSetting.setEnabled(true);
        UpdateBaseActivity.loginSetting.setName("user-1");
        AplayerActivity a = playing();
        a.findViewById(R.id.aplayer_v_like).performClick();
        assertTrue(AppHost.until(() -> a.favorited));
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        // The first tap posts one favourite with the user's openID, the title and the played url.
        // The second tap is refused as already saved and adds nothing.
        assertEquals(1, AppHost.server.favourites.size());
        JSONObject saved = AppHost.server.favourites.get(0);
        assertEquals("user-1", saved.getString("openID"));
        assertEquals("流浪地球", saved.getString("videoname"));
        assertEquals(url, saved.getString("videoid"));
        a.findViewById(R.id.aplayer_v_like).performClick();
        AppHost.settle(100);
        assertEquals("该链接已经收藏过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppHost.server.favourites.size());
    }

    @Test
    public void favouriteNotLoggedInOnlyToasts() {
        AplayerActivity a = playing();
        a.findViewById(R.id.aplayer_v_like).performClick();
        AppHost.settle(100);
        assertEquals("尚未登录，无法添加收藏记录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.server.favourites.size());
    }

    @Test
    public void morePanelShowsInfoAndSendsModeSwitchAndOrientation() {
        AplayerActivity a = playing();
        a.findViewById(R.id.aplayer_v_more).performClick();
        assertEquals(View.VISIBLE, a.moreView.getVisibility());
        assertEquals("h264", a.videoCodecText.getText().toString());
        assertEquals("16:9", a.aspectRatioText.getText().toString());
        a.mode2Text.performClick();
        assertEquals("2", a.player2.getConfig(202));
        // The chosen mode's label turns 0xFF4AA5F8 and the others stay white.
        assertEquals(0xFF4AA5F8, a.mode2Text.getCurrentTextColor());
        assertEquals(0xFFFFFFFF, a.mode0Text.getCurrentTextColor());
        a.switchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        a.switchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(a.switchView.isChecked());
        // Turning the switch on sends 1 for config key 420.
        assertEquals("1", a.player2.getConfig(420));
        a.rate.performClick();
        assertEquals("竖屏", a.rate.getText().toString());
        // The rotate button requests sensor landscape, and its label then offers portrait, 竖屏.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void swipesSeekSetVolumeAndBrightnessUnlessLocked() {
        // Brightness 128 is stored before the player starts, so the brightness swipe has a known
        // starting point.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128);
        AplayerActivity a = playing();
        float w = a.screenWidth, h = a.screenHeight;
        // A horizontal swipe of half the width, starting near 0 s, seeks to 90 s.
        swipe(a, w * 0.3f, h * 0.5f, w * 0.5f, 0);
        assertEquals(90, a.player2.getPosition() / 1000);
        a.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // An upward swipe on the right raises music volume from 5 to 10; on the left it sets
        // window brightness, here to 0.7.
        swipe(a, w * 0.8f, h * 0.8f, 0, -h * 0.3f);
        assertEquals(10, a.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        swipe(a, w * 0.2f, h * 0.8f, 0, -h * 0.2f);
        assertEquals(0.7f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // Locking hides the header bar and turns gestures off: a seek swipe leaves gestureMode at
        // 0, while a double tap still leaves state 4.
        a.lockView.performClick();
        assertEquals(View.GONE, a.headerBar.getVisibility());
        swipe(a, w * 0.3f, h * 0.5f, w * 0.5f, 0);
        assertEquals(0, a.gestureMode);
        doubleTap(a, w * 0.4f, h * 0.3f);
        assertEquals(4, a.player2.getState());
    }

    @Test
    public void seekBarDragSeeks() {
        AplayerActivity a = playing();
        idle(1000);
        assertTrue(AppHost.until(() -> a.seekBar.getMax() == 600));
        // x is the middle of the track between the paddings, so a tap there seeks to half of 600
        // s, 300 s, shown as 05:00/10:00.
        float x = a.seekBar.getPaddingLeft() + (a.seekBar.getWidth() - a.seekBar.getPaddingLeft() - a.seekBar.getPaddingRight()) / 2f;
        a.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        a.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(300, a.player2.getPosition() / 1000);
        assertEquals("05:00/10:00", a.infoText.getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesWithResult0() {
        AplayerActivity a = playing();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(back);
        assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Moving the first press 2100 ms into the past puts it outside the two-second window. The
        // next press therefore only shows the toast again, and the third, right after it,
        // finishes.
        a.lastBackPressTime -= 2100;
        a.dispatchKeyEvent(back);
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(back);
        assertTrue(a.isFinishing());
        assertEquals(0, shadowOf(a).getResultCode());
    }

    @Test
    public void playingToTheEndLeavesWithResult1() {
        AplayerActivity a = playing();
        // 600,000 ms of clock is the whole 10:00 clip; reaching the end finishes with result 1 and
        // a toast.
        idle(600_000);
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("播放完成~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void castingToOneAddedDevicePushesTheUrl() {
        LelinkServiceInfo tv = new LelinkServiceInfo("客厅电视", "127.0.0.2");
        // The device is added before the player starts, so the cast dialog opens with it listed
        // rather than in select mode.
        LelinkServiceManager.addDevice(tv);
        AplayerActivity a = playing();
        a.findViewById(R.id.aplayer_v_dlna).performClick();
        DlnaDialog dialog = a.deviceDialog;
        AppHost.settle(100);
        assertFalse(dialog.isSelectMode());
        View row = dialog.recyclerView.getChildAt(0);
        assertEquals("客厅电视\n[在线]127.0.0.2\n", AppHost.screenText(row));
        row.performClick();
        // Choosing the row turns the positive button into the start-casting action. Pressing it
        // closes the dialog, and the device then holds the player's url.
        assertEquals("开始投屏", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        assertFalse(dialog.isShowing());
        assertEquals(url, tv.getPlayingUrl());
        assertEquals("投屏推送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void castDialogStaysInSelectModeWhileNoDeviceIsKnown() {
        AplayerActivity a = playing();
        a.findViewById(R.id.aplayer_v_dlna).performClick();
        AppHost.settle(100);
        DlnaDialog dialog = a.deviceDialog;
        // With no device known, the dialog stays in select mode and its positive button does not
        // dismiss it.
        assertTrue(dialog.isSelectMode());
        assertEquals(View.VISIBLE, dialog.selectModeLayout.getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void formatTimeRule() {
        // 3725 s is 1 h 2 min 5 s. Hours appear only when non-zero, so 125 s is 02:05 and 0 is
        // 00:00.
        assertEquals("01:02:05", AplayerActivity.formatTime(3725));
        assertEquals("02:05", AplayerActivity.formatTime(125));
        assertEquals("00:00", AplayerActivity.formatTime(0));
    }

    @Test
    public void gestureModeThresholds() {
        AplayerActivity a = playing();
        float w = a.screenWidth, h = a.screenHeight;
        // Each case is {start x as a fraction of width, dx, dy, expected gestureMode}. 50 px
        // across stays 0 and 51 gives 1, but 51 across with 50 down gives 0. 51 px vertical gives
        // 3 at 0.2 width, 2 at 0.8 width and 0 in the middle.
        float[][] cases = {{0.5f, 50, 0, 0}, {0.5f, 51, 0, 1}, {0.5f, 51, 50, 0}, {0.2f, 0, 51, 3}, {0.8f, 0, -51, 2}, {0.5f, 0, 51, 0}};
        for (float[] c : cases) {
            touch(a, MotionEvent.ACTION_DOWN, w * c[0], h * 0.3f);
            touch(a, MotionEvent.ACTION_MOVE, w * c[0] + c[1], h * 0.3f + c[2]);
            assertEquals((int) c[3], a.gestureMode);
            touch(a, MotionEvent.ACTION_UP, w * c[0] + c[1], h * 0.3f + c[2]);
            // 400 ms between cases keeps each gesture separate from the next.
            idle(400);
        }
    }
}
