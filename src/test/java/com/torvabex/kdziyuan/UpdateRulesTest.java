/*
 * Pins the rules behind static helpers of UpdateBaseActivity and MainActivity: size text, cache
 * clearing, hours between now and a stored time, date shortening and the window-image path check.
 * No activity is built. Robolectric only supplies the app context, whose cache dir the clearing
 * test fills.
 */
package com.torvabex.kdziyuan;

import static app.common.UpdateBaseActivity.formatSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import app.common.UpdateBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    @Test
    public void formatSizeStepsUpByUnitsOf1024() {
        // Below 1024 bytes the size is a whole number of B. From 1024 on, the value is divided by
        // 1024 per unit step and shown with two decimals, so 1536 gives 1.50KB.
        assertEquals("1023B", formatSize(1023));
        assertEquals("1.00KB", formatSize(1024));
        assertEquals("1.50KB", formatSize(1536));
        assertEquals("1.00MB", formatSize(1024 * 1024));
        assertEquals("2.25GB", formatSize(2.25 * 1024 * 1024 * 1024));
        assertEquals("3.00TB", formatSize(3.0 * 1024 * 1024 * 1024 * 1024));
    }

    @Test
    public void clearCacheDeletesNestedFilesAndReportsTheirSize() throws Exception {
        File dir = new File(App.getAppContext().getCacheDir(), "rules");
        new File(dir, "a/b").mkdirs();
        Files.write(new File(dir, "x").toPath(), new byte[1024]);
        Files.write(new File(dir, "a/b/y").toPath(), new byte[512]);
        // 1024 + 512 bytes spread over two levels of folders make 1536, shown as 1.50KB. The
        // second call finds nothing left and returns the already-clean message.
        assertEquals("本次清理1.50KB缓存", UpdateBaseActivity.clearCache(dir));
        assertEquals(0, UpdateBaseActivity.folderSize(dir));
        assertEquals("应用已经很干净了", UpdateBaseActivity.clearCache(dir));
    }

    @Test
    public void hoursFromNowCountsWholeHoursEitherWay() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        // The extra minute keeps each time clear of an hour boundary while the test runs, so the
        // whole-hour count comes out exact.
        assertEquals(3, UpdateBaseActivity.hoursFromNow(f.format(new Date(now - 3 * 3600000L - 60000))));
        assertEquals(73, UpdateBaseActivity.hoursFromNow(f.format(new Date(now - 73 * 3600000L - 60000))));
        // A time 26 hours ahead also counts as 26, not -26.
        assertEquals(26, UpdateBaseActivity.hoursFromNow(f.format(new Date(now + 26 * 3600000L + 60000))));
        // Text that is not a date gives 999.
        assertEquals(999, UpdateBaseActivity.hoursFromNow("昨天"));
    }

    @Test
    public void formatDateKeepsTheDayOrTheInputItCannotRead() {
        assertEquals("2019-05-01", UpdateBaseActivity.formatDate("2019-05-01 23:59:59"));
        // Input that is not in the date-time format comes back unchanged.
        assertEquals("2019年5月", UpdateBaseActivity.formatDate("2019年5月"));
    }

    @Test
    public void windowImagePathMustStayInsideItsDir() throws Exception {
        // isInsideDir is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method inside = MainActivity.class.getDeclaredMethod("isInsideDir", String.class, String.class);
        inside.setAccessible(true);
        assertTrue((Boolean) inside.invoke(null, "/c/window_img_cache", "/c/window_img_cache/长夜将尽.png"));
        // Both a path that climbs out with .. and a sibling folder that only shares the name
        // prefix must be refused.
        assertFalse((Boolean) inside.invoke(null, "/c/window_img_cache", "/c/window_img_cache/../a.png"));
        assertFalse((Boolean) inside.invoke(null, "/c/window_img_cache", "/c/window_img_cache2/a.png"));
    }
}
