/*
 * Robolectric tests of shared library pieces: a task runner that runs work behind a dialog,
 * resource lookup by name, scroll checks, app-bar offset reporting, a loading dialog, and the
 * switch's theme colours. The main looper does not run on its own here, so each test moves it
 * forward itself with shadowOf(...).idle() or AppHost.settle before it checks anything the UI
 * thread posts. Each test instance gets a fresh, fully set-up plain Activity to host its views and
 * dialogs.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PointF;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.async.ResourceHelper;
import app.async.TaskRunner;
import app.scroll.helper.CoordinatorAppBarHelper;
import app.scroll.helper.ScrollHelper;
import app.scroll.refresh.layout.api.BehaviorProvider;
import app.ui.LoadingDialog;

import com.google.android.material.appbar.AppBarLayout;
import com.torvabex.kdziyuan.R;
import com.torvabex.kdziyuan.widgets.SwitchView;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLibraryTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test(timeout = 10000)
    public void dialogTaskRunsInBackgroundAfterItsSetupAndPostsResultWhileItsDialogShows() throws Exception {
        List<String> posted = new ArrayList<>();
        TaskRunner.DialogTask<String> task = new TaskRunner.DialogTask<String>(activity) {
            @Override
            public String doInBackground() {
                // The result records which looper ran the work and whether the dialog was already
                // showing; "worker after setup" means it ran off the main thread after the dialog
                // came up.
                return (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker") + (dialog.isShowing() ? " after setup" : "");
            }

            @Override
            public void onPostExecute(String result) {
                posted.add(result + (dialog.isShowing() ? " shown" : "") + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
                // The result is recorded before super runs, so the "shown" check sees the dialog
                // while it is still up; the final assertion expects it to be gone once super has
                // returned.
                super.onPostExecute(result);
            }
        };
        // The dialog is assigned before execute so that both callbacks can read it.
        task.dialog = new Dialog(activity);
        task.execute();
        Thread.sleep(300); // the main looper stays idle meanwhile
        while (posted.isEmpty()) AppHost.settle(20);
        // The full trace: "worker" plus " after setup" from the background step, then " shown" and
        // " on main" from the post step.
        assertEquals("worker after setup shown on main", posted.get(0));
        assertFalse(task.dialog.isShowing());
    }

    @Test
    public void resolvesEntriesAndNamesAMissingResource() {
        Map<String, ResourceHelper.ResourceEntry> entries = new HashMap<>();
        entries.put("loading", new ResourceHelper.ResourceEntry("item_loading", "layout"));
        // resolveEntries keeps the input's keys, so the "loading" entry, named item_loading of
        // kind layout, comes back resolved to the generated layout id.
        ResourceHelper.ResourceEntry entry = new ResourceHelper(activity, entries).resolveEntries().get("loading");
        assertTrue(entry.resolved);
        assertEquals(R.layout.item_loading, entry.id);
        assertEquals(R.styleable.SwitchView_sv_checked, new ResourceHelper(activity).getStyleable("SwitchView_sv_checked"));
        try {
            ResourceHelper.getStringValue(activity, "no_such_text");
            fail();
        } catch (RuntimeException e) {
            // The message has the shape error + ": " + package:kind/name, the same form the two
            // MessageBuilder.format overloads produce together.
            assertEquals("Resource not found: com.torvabex.kdziyuan:string/no_such_text", e.getMessage());
        }
    }

    @Test
    public void scrolledListCanScrollBackUp() {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(50, "row")));
        FrameLayout host = new FrameLayout(activity);
        host.addView(list);
        activity.setContentView(host);
        // Idling runs the layout pass so the list has measured children before any scroll check.
        shadowOf(Looper.getMainLooper()).idle();
        PointF point = new PointF(10, 10);
        // Direction -1 means upward, and a list at its top cannot scroll up.
        assertFalse(ScrollHelper.canScrollVerticallyCompat(list, -1));
        // canScrollUpAtPoint gives the opposite of the list's own upward check: true while the
        // list is at its top and false once it has scrolled, as the asserts below show.
        assertTrue(ScrollHelper.canScrollUpAtPoint(host, point));
        ScrollHelper.scrollAbsListBy(list, 200);
        assertTrue(ScrollHelper.canScrollVerticallyCompat(list, -1));
        assertFalse(ScrollHelper.canScrollUpAtPoint(host, point));
    }

    @Test
    public void appBarReportsExpandedThenCollapsed() {
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        AppBarLayout bar = new AppBarLayout(activity);
        // A 200 px child gives the bar room to collapse, so an offset of -100 is partway.
        bar.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
        coordinator.addView(bar);
        activity.setContentView(coordinator);
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] nested = {true};
        // The lambda stores the last nested-scroll flag it was given, so the test can read it
        // afterwards.
        BehaviorProvider.Layout layout = enabled -> nested[0] = enabled;
        List<String> states = new ArrayList<>();
        CoordinatorAppBarHelper.attachOffsetListeners(coordinator, () -> layout, (expanded, collapsed) -> states.add(expanded + "/" + collapsed));
        bar.setExpanded(true);
        bar.setOffset(-100);
        bar.setExpanded(false);
        assertFalse(nested[0]);
        // Fully expanded gives true/false, partway (-100 of 200) gives false/false, and fully
        // collapsed gives false/true, each reported once in that order.
        assertEquals(Arrays.asList("true/false", "false/false", "false/true"), states);
    }

    @Test
    public void loadingDialogShowsItsMessageCentredUntilDismissed() {
        LoadingDialog loading = new LoadingDialog(activity, "正在加载");
        loading.show(activity.getFragmentManager(), "loading");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = loading.getDialog();
        // screenText puts a newline after each text it finds, so one message reads as that text
        // followed by "\n".
        assertEquals("正在加载\n", AppHost.screenText(dialog.getWindow().getDecorView()));
        assertEquals(Gravity.CENTER, dialog.getWindow().getAttributes().gravity);
        // A back press leaves the dialog up; only dismiss() closes it.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        loading.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogShowsAgainWhenItsScreenIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        new LoadingDialog(controller.get(), "正在加载").show(controller.get().getFragmentManager(), "loading");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one, so the dialog seen afterwards comes
        // from the fragment restored under the "loading" tag.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((LoadingDialog) controller.get().getFragmentManager().findFragmentByTag("loading")).getDialog().isShowing());
    }

    @Test
    public void switchTakesTheThemesOpaquePrimaryColours() {
        SwitchView view = new SwitchView(activity);
        // The checked track and border take the opaque primary and primary_dark colours resolved
        // from the activity.
        assertEquals(activity.getColor(R.color.primary), view.checkedTrackColor);
        assertEquals(activity.getColor(R.color.primary_dark), view.checkedBorderColor);
    }
}
