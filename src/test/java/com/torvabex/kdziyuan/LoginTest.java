/*
 * Drives MainActivity through Robolectric against the host's backend. A QQ login must fill the
 * drawer header, the static UpdateBaseActivity.loginSetting and one loginData row, and logging out
 * must clear all three. A second test seeds loginData by hand and checks which saved rows are
 * restored when MainActivity starts. Because loginSetting is static, tearDown replaces it after
 * every test so one test's login never carries into the next.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import app.common.UpdateBaseActivity;
import app.model.Setting;

import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Login and logout, and the saved login restored at start, on MainActivity's drawer header. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        UpdateBaseActivity.loginSetting = new Setting();
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settles for 100 ms after setup so the header is read only after the work queued during
        // start-up has run.
        AppHost.settle(100);
        return main;
    }

    @Test
    public void loginWithQqThenLogout() throws Exception {
        MainActivity main = main();
        assertEquals("点击头像登录", main.nickView.getText().toString());
        main.avatarView.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.findViewById(R.id.iml_ll_privacy).performClick();
        // Opening the privacy page from the login dialog starts PrivacyActivity but leaves the
        // dialog showing, so the QQ button below can still be tapped.
        assertTrue(AppHost.next(main) instanceof PrivacyActivity);
        assertTrue(login.isShowing());
        login.findViewById(R.id.iml_login_qq).performClick();
        AppHost.settle(100);
        assertFalse(login.isShowing());
        assertEquals("QQ用户", main.nickView.getText().toString());
        assertTrue(UpdateBaseActivity.loginSetting.isEnabled());
        assertEquals("qq-local-0001", UpdateBaseActivity.loginSetting.getName());
        List<DataRecord> saved = DataTable.query("loginData").find();
        assertEquals(1, saved.size());
        assertEquals("qq-local-0001", saved.get(0).getString("openID"));
        assertEquals("QQ用户", saved.get(0).getString("nickName"));
        // hoursFromNow of the stored time must be under 1, which shows the row was stamped at
        // login in the format hoursFromNow reads.
        assertTrue(UpdateBaseActivity.hoursFromNow(saved.get(0).getString("time")) < 1);

        // With a user logged in, the avatar opens a list menu instead of the login dialog, and
        // item 0 is the logout entry.
        main.avatarView.performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        AppHost.settle(100);
        assertEquals("点击头像登录", main.nickView.getText().toString());
        assertEquals(0, DataTable.query("loginData").count());
        assertFalse(UpdateBaseActivity.loginSetting.isEnabled());
        assertEquals("", UpdateBaseActivity.loginSetting.getName());
    }

    private static void saveLogin(long hoursAgo) {
        // Backdates the stamp by hoursAgo whole hours in the pattern the app stores. hoursAgo is a
        // long, so 2 hours becomes 7,200,000 ms with no int overflow.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() - hoursAgo * 3600000));
        DataTable.query("loginData").insert(new DataRecord().put("openID", "wx-local-0001").put("nickName", "微信用户").put("headUrl", "http://127.0.0.1/avatar.png").put("time", time));
    }

    @Test
    public void savedLoginRestoredUntilItExpiresAndOnlyWhenAlone() {
        // One hour inside defaultCacheHours, so this row is restored.
        saveLogin(UpdateBaseActivity.defaultCacheHours - 1);
        MainActivity main = main();
        assertEquals("微信用户", main.nickView.getText().toString());
        assertTrue(UpdateBaseActivity.loginSetting.isEnabled());
        assertEquals("wx-local-0001", UpdateBaseActivity.loginSetting.getName());

        DataTable.query("loginData").delete();
        // A row exactly defaultCacheHours old counts as expired: the toast shows, the row is
        // deleted and no login is set.
        saveLogin(UpdateBaseActivity.defaultCacheHours);
        main = main();
        assertEquals("点击头像登录", main.nickView.getText().toString());
        assertEquals("登录状态超时，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataTable.query("loginData").count());
        assertFalse(UpdateBaseActivity.loginSetting.isEnabled());

        // Two valid rows at once are not restored and both are kept, so a restore needs exactly
        // one row.
        saveLogin(1);
        saveLogin(2);
        main = main();
        assertEquals("点击头像登录", main.nickView.getText().toString());
        assertEquals(2, DataTable.query("loginData").count());
        assertFalse(UpdateBaseActivity.loginSetting.isEnabled());
    }
}
