/*
 * Drives real activities through Robolectric against a local BackendServer that records every
 * request it receives as a JSON object with a type field. Tests start a screen, wait until its
 * OkHttp client has no running calls, then read the screen through AppHost.screenText, tap rows
 * and tabs, and check the intents that were started. Gestures are sent as synthetic MotionEvent
 * sequences to the refresh layouts, pulling down to refresh or up to load more. A test turns
 * request failure on with the server's apiDown flag, and tearDown always turns it off.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.OkHttpClient;

import server.BackendServer;

/** The piandan and movie tabs of MainActivity, PiandanActivity and ClassIficationActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        // Clearing the log here means request counts and indexes in each test start from zero.
        server.requests.clear();
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails while apiDown is true, so no test leaves the flag set.
        server.apiDown = false;
    }

    @Test
    public void piandanTabListsPiandansAndOpensOne() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView tab = main.findViewById(R.id.recycler_view);
        AppHost.until(() -> tab.getChildCount() > 0);
        String screen = AppHost.screenText(tab);
        // screenText joins the visible texts with newlines, so this checks the first two list rows
        // with their titles and counts, in order.
        assertTrue(screen, screen.contains("高分悬疑 烧脑到底\n共8部\n周末看点喜剧\n共8部"));
        row(tab, 1).performClick();
        // peek, unlike get, leaves the intent in the queue for AppHost.next below.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals("1002", intent.getStringExtra("id"));
        Activity piandan = AppHost.next(main);
        await(((PiandanActivity) piandan).httpClient);
        screen = AppHost.screenText(piandan.getWindow().getDecorView());
        assertTrue(screen, screen.contains("周末看点喜剧\n快乐搬家\n"));
        assertTrue(screen, screen.contains("老街喜事"));
        // Pulling the main list down 250 px goes past the normal refresh point into the
        // second-floor state: the header shows its second-floor text and the hidden content is
        // fully opaque.
        drag(main.findViewById(R.id.refreshLayout), 250);
        assertEquals("进入彩蛋中", ((TextView) main.findViewById(R.id.header).findViewById(R.id.item_load_tv)).getText().toString());
        assertEquals(1f, main.findViewById(R.id.second_floor_content).getAlpha(), 0);
    }

    @Test
    public void movieTabLoadsWhenShownAndOpensDetail() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AppHost.settle(300);
        // The movie tab has sent no request yet, because loading waits until the tab is shown.
        assertEquals(0, requests("douban_movie").size());
        View page = ((ViewPager) main.findViewById(R.id.pager)).getChildAt(2);
        ListView list = page.findViewById(R.id.tab2_recycler_view);
        ((View) text(main.findViewById(R.id.tab_layout), "电影").getParent()).performClick();
        AppHost.until(() -> list.getChildCount() > 0);
        List<JSONObject> sent = requests("douban_movie");
        assertEquals(1, sent.size());
        // The q value is compared in its encoded form, with the sort parameter sent as part of the
        // same value.
        assertEquals("%E7%94%B5%E5%BD%B1&sort=U", sent.get(0).getString("q"));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(AppHost.screenText(list).startsWith("长夜将尽\n林知远 周晚晴\n海港往事\n"));
        row(list, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PianDanMoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("长夜将尽", intent.getStringExtra("title"));
        assertEquals(server.baseUrl() + "/img/m0.png", intent.getStringExtra("pic"));
        assertEquals("2019 / 中国大陆 / 剧情 悬疑 / 林知远 周晚晴", intent.getStringExtra("card_subtitle"));
        // A 1e-9 delta allows for floating-point error in the parsed rating.
        assertEquals(8.1, intent.getDoubleExtra("rating", 0), 1e-9);
        assertEquals("剧情 悬疑", intent.getStringExtra("genre"));
        assertEquals("林知远 周晚晴", intent.getStringExtra("actor"));
    }

    @Test
    public void piandanActivityPagesToTheEndAndOpensDetail() throws Exception {
        PiandanActivity activity = piandan("1005");
        ListView list = activity.findViewById(R.id.recycler_piandan);
        // The first page gives 18 rows; the next pull adds the last 2 and asks for page "1" in the
        // second request.
        assertEquals(18, list.getCount());
        pullUp(activity, list);
        assertEquals(20, list.getCount());
        assertEquals("1", requests("douban_piandan_list").get(1).getString("page"));
        pullUp(activity, list);
        // After the last page a further pull sends no request and shows the end-of-list footer
        // instead.
        assertEquals(2, requests("douban_piandan_list").size());
        assertTrue(AppHost.screenText(activity.findViewById(R.id.sl_piandan)).contains("-好像到底了噢-"));
        // row() counts from the first visible child, so this index is the last row on screen.
        row(list, list.getLastVisiblePosition() - list.getFirstVisiblePosition()).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PianDanMoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("无声证人", intent.getStringExtra("title"));
        assertEquals("犯罪 悬疑", intent.getStringExtra("genre"));
    }

    @Test
    public void classificationListsWhatTwoFiltersSelect() throws Exception {
        ClassIficationActivity activity = Robolectric.setupActivity(ClassIficationActivity.class);
        await(activity.httpClient);
        ListView list = activity.findViewById(R.id.class_tab_rv);
        assertEquals(18, list.getCount());
        ((View) text(activity.findViewById(R.id.class_tl_2), "喜剧").getParent()).performClick();
        await(activity.httpClient);
        ((View) text(activity.findViewById(R.id.class_tl_3), "中国大陆").getParent()).performClick();
        await(activity.httpClient);
        List<JSONObject> sent = requests("douban_class");
        // q joins the selected filters in row order with commas, so genre then region gives
        // "喜剧,中国大陆".
        assertEquals("喜剧,中国大陆", sent.get(sent.size() - 1).getString("q"));
        assertTrue(AppHost.screenText(list), AppHost.screenText(list).startsWith("快乐搬家\n王小川 李莉\n老街喜事\n"));
        assertEquals(5, list.getCount());
        row(list, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("老街喜事", intent.getStringExtra("title"));
        assertEquals(server.baseUrl() + "/img/m12.png", intent.getStringExtra("pic"));
    }

    @Test
    public void secondFilterTappedBeforeTheFirstRepliesListsWhatBothSelect() throws Exception {
        ClassIficationActivity activity = Robolectric.setupActivity(ClassIficationActivity.class);
        await(activity.httpClient);
        ((View) text(activity.findViewById(R.id.class_tl_2), "喜剧").getParent()).performClick();
        ((View) text(activity.findViewById(R.id.class_tl_3), "中国大陆").getParent()).performClick();
        ListView list = activity.findViewById(R.id.class_tab_rv);
        AppHost.until(() -> list.getCount() > 0);
        List<JSONObject> sent = requests("douban_class");
        assertEquals("喜剧,中国大陆", sent.get(sent.size() - 1).getString("q"));
        assertEquals(5, list.getCount());
        assertEquals(1, activity.page);
    }

    @Test
    public void filterStringDropsUnselectedAndAllRows() throws Exception {
        ClassIficationActivity activity = Robolectric.setupActivity(ClassIficationActivity.class);
        await(activity.httpClient);
        ((View) text(activity.findViewById(R.id.class_tl_1), "电影").getParent()).performClick();
        await(activity.httpClient);
        ((View) text(activity.findViewById(R.id.class_tl_4), "90年代").getParent()).performClick();
        await(activity.httpClient);
        ((View) text(activity.findViewById(R.id.class_tl_1), "全部形式").getParent()).performClick();
        await(activity.httpClient);
        List<String> qs = new ArrayList<>();
        for (JSONObject r : requests("douban_class")) {
            qs.add(r.getString("q"));
        }
        // Trace: the first load sends an empty q, tapping the form filter gives "电影", adding the
        // decade gives "电影,90年代", and picking the all-forms row drops the form, leaving "90年代".
        assertEquals("[, 电影, 电影,90年代, 90年代]", qs.toString());
        assertTrue(AppHost.screenText(activity.findViewById(R.id.class_tab_rv)), AppHost.screenText(activity.findViewById(R.id.class_tab_rv)).startsWith("江湖夜雨\n梁志强 邱美玲\n巴黎的早晨\n"));
    }

    @Test
    public void refreshAfterPagingStartsAgainFromTheFirstPage() throws Exception {
        PiandanActivity activity = piandan("1005");
        ListView list = activity.findViewById(R.id.recycler_piandan);
        pullUp(activity, list);
        assertEquals(20, list.getCount());
        // Back to the top first, since a downward drag only refreshes when the list cannot scroll
        // up.
        list.setSelection(0);
        AppHost.settle(100);
        drag(activity.findViewById(R.id.sl_piandan), 120);
        await(activity.httpClient);
        // Refresh replaces the paged 20 rows with page one's 18 and resets the page counter to 1.
        assertEquals(18, list.getCount());
        assertEquals(1, activity.page);
    }

    @Test
    public void failureShowsErrorPanelOnlyWhenEmptyAndWebMsgOnlyToasts() throws Exception {
        server.apiDown = true;
        PiandanActivity activity = piandan("1004");
        View panel = activity.findViewById(R.id.item_nomore_ll);
        // With nothing loaded, a failure shows the error panel and hides the list.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sl_piandan).getVisibility());
        assertEquals("网络访问错误", ((TextView) activity.findViewById(R.id.item_rv_state_tv)).getText().toString());
        server.apiDown = false;
        // The retry button loads again, and with the server back up the panel goes away and 9 rows
        // appear.
        activity.findViewById(R.id.item_rv_state_bt).performClick();
        await(activity.httpClient);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(9, ((ListView) activity.findViewById(R.id.recycler_piandan)).getCount());

        activity = piandan("1005");
        ListView list = activity.findViewById(R.id.recycler_piandan);
        server.apiDown = true;
        // A paging failure while rows are present only shows a toast; the 18 rows stay and the
        // panel stays hidden.
        pullUp(activity, list);
        assertEquals("网络访问错误", ShadowToast.getTextOfLatestToast());
        assertEquals(18, list.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.item_nomore_ll).getVisibility());
        server.apiDown = false;
        // The failed page is not skipped: the next pull still brings the total to 20.
        pullUp(activity, list);
        assertEquals(20, list.getCount());

        // A missing list returns a server message that is shown as a toast; the error panel stays
        // hidden and the list is empty.
        activity = piandan("999");
        assertEquals("片单不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.item_nomore_ll).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.recycler_piandan)).getCount());
    }

    @Test
    public void rowsScrolledPastWhileLoadingKeepOneLoadingAnimationEach() throws Exception {
        // The checks happen inside scrollDownAndBack, once for each of the three scrolling lists.
        ClassIficationActivity activity = Robolectric.setupActivity(ClassIficationActivity.class);
        await(activity.httpClient);
        scrollDownAndBack(activity.findViewById(R.id.class_tab_srl), 600);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AppHost.until(() -> ((ListView) main.findViewById(R.id.recycler_view)).getChildCount() > 0);
        scrollDownAndBack(main.findViewById(R.id.refreshLayout), 150);
        View page = ((ViewPager) main.findViewById(R.id.pager)).getChildAt(2);
        ((View) text(main.findViewById(R.id.tab_layout), "电影").getParent()).performClick();
        AppHost.until(() -> ((ListView) page.findViewById(R.id.tab2_recycler_view)).getChildCount() > 0);
        scrollDownAndBack(page.findViewById(R.id.tab2_refreshLayout), 600);
    }

    private static PiandanActivity piandan(String id) {
        // The screen reads the list id and title from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PiandanActivity.class)
                .putExtra("id", id).putExtra("title", "片单 " + id);
        PiandanActivity activity = Robolectric.buildActivity(PiandanActivity.class, intent).setup().get();
        // Waits for the first page, so callers begin with a loaded screen.
        await(activity.httpClient);
        return activity;
    }

    private List<JSONObject> requests(String type) {
        List<JSONObject> out = new ArrayList<>();
        // Loops over a copy, not the live request list, and keeps only requests whose type
        // matches.
        for (JSONObject r : new ArrayList<>(server.requests)) {
            if (type.equals(r.getString("type"))) {
                out.add(r);
            }
        }
        return out;
    }

    private static View row(ListView list, int index) {
        // getChildAt counts on-screen children from the first visible row, not adapter positions,
        // and gives null past the last child.
        return list.getChildAt(index);
    }

    private static TextView text(View root, String s) {
        // Depth-first search that returns the first TextView, in child order, whose text equals s;
        // contentEquals compares a CharSequence with its spans ignored. Null if none matches.
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), s);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Scrolls the list to its end and drags up there, as a user loads more. */
    private static void pullUp(PiandanActivity activity, ListView list) {
        // Jumps to the last row; the assert makes sure the list really cannot scroll further down,
        // so the drag that follows loads more instead of scrolling.
        list.setSelection(list.getCount() - 1);
        AppHost.settle(100);
        assertFalse(list.canScrollVertically(1));
        // A negative dy moves the finger upward, the load-more gesture.
        drag(activity.findViewById(R.id.sl_piandan), -120);
        await(activity.httpClient);
    }

    /** Runs the main looper until the screen's requests are answered and their replies shown. */
    private static void await(OkHttpClient client) {
        // A reply can still be in flight after a call starts, so the looper keeps running until
        // the dispatcher reports no running calls.
        AppHost.until(() -> client.dispatcher().runningCallsCount() == 0);
    }


    /**
     * Drags a finger dy up and back down twice, so rows come into view and their views are reused
     * while their pictures wait (loading pauses while the list moves); before the finger lifts, no
     * view may be driven by two loading animations.
     */
    private static void scrollDownAndBack(View layout, int dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The finger starts 5 px above the bottom edge so upward moves stay inside the layout.
        float x = layout.getWidth() / 2f, y = layout.getHeight() - 5;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            // The offset follows a triangle wave: dy*(10-|10-i%20|)/10 is full at i=10 and i=30
            // and zero at i=20 and i=40; for dy=600 and i=5 it is 300 px. Steps are 100 ms apart.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - dy * (10 - Math.abs(10 - i % 20)) / 10f, 0));
        }
        // Reads AnimationHandler's private callback list by reflection, so this depends on that
        // field's name; only ObjectAnimators are kept, by target.
        Field running = AnimationHandler.class.getDeclaredField("mAnimationCallbacks");
        running.setAccessible(true);
        List<Object> animated = new ArrayList<>();
        for (Object a : (List<?>) running.get(AnimationHandler.getInstance())) {
            if (a instanceof ObjectAnimator) {
                animated.add(((ObjectAnimator) a).getTarget());
            }
        }
        // The set is as large as the list only when no target appears twice, meaning no view has
        // two loading animations at once.
        assertEquals(new HashSet<>(animated).size(), animated.size());
        // The finger lifts 100 ms after the last move, and the settle that follows lets the list
        // come to rest.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 4100, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle(100);
    }

    static void drag(View layout, int dy) {
        long t = SystemClock.uptimeMillis();
        // Starts in the middle of the layout, so a drag either way has room.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            // Six moves 16 ms apart, each 1/6 of dy further; for dy=120 each step adds 20 px.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 6f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 112, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Moving the looper clock on by two seconds lets the release animations and any posted
        // load or refresh work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }
}
