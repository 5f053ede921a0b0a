/*
 * Launches the entry activity through AppHost.launch, with the server running and permissions
 * granted. It checks that the launch ends on MainActivity and that the nick view shows the hint to
 * tap the avatar and log in.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherReachesMainAfterCountdownWithLoginHint() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        Activity activity = AppHost.launch();
        assertTrue(activity instanceof MainActivity);
        assertEquals("点击头像登录", ((MainActivity) activity).nickView.getText().toString());
    }
}
