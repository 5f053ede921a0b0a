/*
 * Exercises MainActivity, AboutActivity and PrivacyActivity against the host's backend server. It
 * covers the version check on start, which may show an update popup or a notice and fills
 * UpdateBaseActivity.resourceCache and the windowStart table, and it covers the drawer rows and
 * toolbar actions. setUp starts the server, grants permissions and mounts external storage.
 * tearDown puts back the server's version and notice fields and the static cache, so each test
 * starts with a version that matches the app and no notice.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.common.UpdateBaseActivity;
import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;
import host.AppHost;
import server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Handle to the running backend; tests change its public fields to steer what the version
     * check returns.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        AppHost.grantPermissions();
        // Mounted storage is needed by the update test, which downloads the package under
        // getStoragePath().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // 1.1.0 is the version AboutActivity reports, so with this value the start-up check finds
        // no newer release.
        server.version = "1.1.0";
        server.noticeTitle = "";
        server.notice = "";
        UpdateBaseActivity.resourceCache = new HashMap<>();
    }


    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String started(Activity from) {
        // Reads the class of the most recent start request recorded on the activity; it throws if
        // nothing was started.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newerVersionShowsPopupWhoseButtonDownloadsAndInstalls() throws Exception {
        // Any version above the app's 1.1.0 makes start-up show the update popup.
        server.version = "1.2.0";
        MainActivity main = main();
        assertTrue(AppHost.until(() -> main.updatePopup != null && main.updatePopup.isShowing()));
        String popup = AppHost.screenText(main.updatePopup.getContentView());
        // The button label carries the package size, 64.00KB. The end of the test checks that the
        // saved file holds the server's packageSize bytes.
        assertTrue(popup, popup.contains("发现新版本") && popup.contains(server.updateInfo) && popup.contains("立即更新（64.00KB）"));
        List<String> texts = new ArrayList<>();
        // The button's label passes through several states while downloading. The watcher keeps
        // each one, since only the last would still be on screen when the wait ends.
        main.updateButton.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        main.updateButton.performClick();
        assertTrue(AppHost.until(() -> texts.contains("下载完成，点我安装")));
        assertTrue(texts.toString(), texts.contains("更新初始化中，请等待") && texts.contains("正在下载 64.00KB / 64.00KB"));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package reaches the installer as a content URI under the app's FileProvider
        // authority, not as a file path.
        assertEquals("content://com.torvabex.kdziyuan.fileProvider/apk/kdziyuan_1.2.0.apk", install.getDataString());
        assertEquals(server.packageSize, new File(main.getStoragePath(), "kdZiYuanDownload/kdZiYuanVersionApk/kdziyuan_1.2.0.apk").length());
    }

    @Test
    public void matchingVersionWithMessageShowsNotice() {
        // A notice with no newer version shows a dialog with the title, the text and the
        // acknowledge button.
        server.noticeTitle = "公告";
        server.notice = "服务器将于今晚维护";
        main();
        assertTrue(AppHost.until(() -> ShadowAlertDialog.getLatestDialog() != null));
        String shown = AppHost.screenText(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("公告") && shown.contains("服务器将于今晚维护") && shown.contains("我已了解"));
    }

    @Test
    public void versionCheckFillsResourcesAndRecordsWindowImage() throws Exception {
        main();
        // The version check writes exactly one windowStart row. Waiting for that row before
        // reading resourceCache relies on the check filling both.
        assertTrue(AppHost.until(() -> DataTable.query("windowStart").count() == 1));
        assertEquals(server.hostUrl(1), UpdateBaseActivity.resourceCache.get("一号资源网"));
        assertEquals(3, UpdateBaseActivity.resourceCache.size());
        DataRecord record = DataTable.query("windowStart").find().get(0);
        assertEquals("text", record.getString("type"));
        assertEquals("长夜将尽", record.getString("title"));
        assertEquals("长夜将尽 全网资源已更新", record.getString("content"));
        // A non-null bitmap shows that fileDir names an image file that was actually written.
        assertTrue(SplashActivity.decodeBitmapFromFile(record.getString("fileDir")) != null);
    }

    /**
     * Searches the drawer's direct children in order for a TextView with exactly this title. A
     * missing title fails the test with the title as the message.
     */
    private static View row(MainActivity main, String title) {
        ViewGroup nav = main.findViewById(R.id.na_view);
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (nav.getChildAt(i) instanceof TextView && title.contentEquals(((TextView) nav.getChildAt(i)).getText())) {
                return nav.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Clicks every ImageButton in the toolbar, which includes its navigation button, then asserts
     * that the drawer is visible.
     */
    private static void openDrawer(MainActivity main) {
        ViewGroup toolbar = main.findViewById(R.id.maintool);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.na_view).getVisibility());
    }

    @Test
    public void drawerMenuAndBackOpenTheirScreens() throws Exception {
        MainActivity main = main();
        String[][] items = {{"我的收藏", "PlayLikeActivity"}, {"播放记录", "PlayHistoryActivity"}, {"分类", "ClassIficationActivity"}, {"关于", "AboutActivity"}};
        // The drawer is reopened for every item because each menu tap closes it before starting
        // the screen.
        for (String[] item : items) {
            openDrawer(main);
            row(main, item[0]).performClick();
            assertEquals(View.GONE, main.findViewById(R.id.na_view).getVisibility());
            assertEquals("com.torvabex.kdziyuan." + item[1], started(main));
        }
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), started(main));
        // Back on the main screen moves the task to the background instead of finishing the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void drawerClearsCacheShowsChatToastAndShares() throws Exception {
        MainActivity main = main();
        assertTrue(AppHost.until(() -> !UpdateBaseActivity.resourceCache.isEmpty()));
        File cached = new File(main.getCacheDir(), "img/a.png");
        cached.getParentFile().mkdirs();
        // 2048 zero bytes make the first clean report a non-zero size. The pattern only requires
        // digits with two decimals, such as 2.00KB.
        Files.write(cached.toPath(), new byte[2048]);
        openDrawer(main);
        row(main, "清除缓存").performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("本次清理\\d+\\.\\d\\dKB缓存"));
        // folderSize of the cache dir is 0 afterwards, so the second clean takes the
        // nothing-to-clean branch.
        assertEquals(0, UpdateBaseActivity.folderSize(main.getCacheDir()));
        openDrawer(main);
        row(main, "清除缓存").performClick();
        assertEquals("应用已经很干净了", ShadowToast.getTextOfLatestToast());

        openDrawer(main);
        row(main, "交流群").performClick();
        assertEquals("功能暂未开放", ShadowToast.getTextOfLatestToast());
        // The chat row only shows a toast and, unlike the menu rows, leaves the drawer open.
        assertEquals(View.VISIBLE, main.findViewById(R.id.na_view).getVisibility());

        row(main, "分享").performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        StringBuilder platforms = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            platforms.append(list.getItemAtPosition(i)).append(' ');
        }
        assertEquals("QQ 微信 QQ空间 朋友圈 微信收藏 ", platforms.toString());
        // Position 1 is the second platform in the list; choosing it starts an ACTION_SEND whose
        // text carries the app's link.
        shadowOf(list).performItemClick(1);
        AppHost.settle(0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.app-home.example/index.php"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.na_view).getVisibility());
    }

    @Test
    public void aboutAndPrivacyShowTheirTextAndBackClosesThem() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // screenText ends each visible text with a newline, so this is the app name followed by
        // the version line.
        assertEquals("口袋资源\n版本 1.1.0\n", AppHost.screenText(about.findViewById(android.R.id.content)));
        about.onBackPressed();
        assertTrue(about.isFinishing());
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        String text = AppHost.screenText(privacy.findViewById(android.R.id.content));
        assertTrue(text, text.startsWith("返回\n隐私政策\n口袋资源尊重并保护您的隐私。"));
        // The privacy back button is the first child of the first child of the content view's
        // first child, so this lookup depends on that layout nesting.
        ViewGroup bar = (ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(privacy.isFinishing());
    }
}
