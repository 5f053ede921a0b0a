/*
 * Opens PianDanMoreActivity with film details in its Intent and checks the header built from those
 * extras. It then checks the search run across every SearchSteps host, the result count, the
 * poster shared with the backdrop, and the episode dialog opened from a result row. The second
 * test points the API at a local socket that sends a cut-off reply and checks that the wait dialog
 * still closes. setUp installs the SearchSteps hosts and tearDown resets them.
 */
package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import app.common.UpdateBaseActivity;
import app.ui.AnthologyDialog;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PianDanMoreActivityTest {
    @Before
    public void setUp() {
        SearchSteps.hosts();
    }

    @After
    public void tearDown() {
        SearchSteps.reset();
    }

    @Test
    public void headerFromExtrasAndSearchOfEveryHostListsResultsWhoseTapOpensEpisodes() {
        // The title carries a space, which the header shows removed, as the expected text below
        // shows twice.
        Intent intent = new Intent().putExtra("title", "长夜 将尽").putExtra("rating", 8.6).putExtra("genre", "剧情 悬疑")
                .putExtra("actor", "林知远").putExtra("card_subtitle", "2019 / 中国大陆").putExtra("pic", AppHost.server.baseUrl() + "/img/m0.png");
        PianDanMoreActivity a = Robolectric.buildActivity(PianDanMoreActivity.class, intent).setup().get();
        String header = AppHost.screenText(a.getWindow().getDecorView());
        assertTrue(header, header.contains("长夜将尽\n长夜将尽\n2019 / 中国大陆\n8.6\n类型：剧情 悬疑\n主演：林知远\n"));
        // The 8.6 rating out of 10 appears on the star bar as 4.3, half the value.
        assertEquals(4.3f, ((RatingBar) a.findViewById(R.id.rb_piandan_more)).getRating(), 0.01f);
        a.findViewById(R.id.atms_bt_annce).performClick();
        Dialog announce = ShadowDialog.getLatestDialog();
        assertTrue(announce.isShowing());
        announce.dismiss();

        // Waits for both the count line and the poster, which arrive separately; the exact count
        // text is asserted afterwards.
        AppHost.until(() -> AppHost.screenText(a.findViewById(R.id.more_search_tv_count)).startsWith("共")
                && ((ImageView) a.findViewById(R.id.iv_piandan_more_pic)).getDrawable() != null);
        assertEquals("共找到2条资源\n", AppHost.screenText(a.findViewById(R.id.more_search_tv_count)));
        assertNotNull(((ImageView) a.findViewById(R.id.iv_piandan_more_pic)).getDrawable());
        // assertSame means both image views hold one Drawable instance, not two decodes of the
        // image.
        assertSame(((ImageView) a.findViewById(R.id.iv_piandan_more_pic)).getDrawable(),
                ((ImageView) a.findViewById(R.id.iv_piandan_more_back_pic)).getDrawable());

        ViewGroup list = a.findViewById(R.id.more_search_recycle);
        SearchSteps.row(list, "二号资源网").performClick();
        AppHost.until(() -> a.getFragmentManager().findFragmentByTag("anthologyDialog") != null);
        AnthologyDialog dialog = (AnthologyDialog) a.getFragmentManager().findFragmentByTag("anthologyDialog");
        assertEquals("长夜将尽[TC]", dialog.videoTitle);
        assertEquals("正片\n二号资源网提供\n", AppHost.screenText(dialog.rootView).replace("选集\n关闭\n", ""));
    }

    @Test
    public void episodeReplyCutShortStillClosesTheWaitDialog() throws Exception {
        PianDanMoreActivity a = Robolectric.buildActivity(PianDanMoreActivity.class, new Intent().putExtra("title", "长夜将尽")).setup().get();
        AppHost.until(() -> AppHost.screenText(a.findViewById(R.id.more_search_tv_count)).startsWith("共"));
        // Port 0 takes a free loopback port, and a backlog of 1 is enough for the single request.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads request header lines up to the blank line that ends them, so the reply
                    // is written only after the request is consumed.
                    while (!in.readLine().isEmpty()) {
                    }
                    // Declares 100 bytes of body but sends only a fragment of JSON. The socket
                    // then closes when the try block ends, which cuts the reply short.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"MagSearch\":".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            // Only requests made after this assignment reach the cutting socket; the search has
            // already finished against the normal host.
            UpdateBaseActivity.apiUrl = "http://127.0.0.1:" + cut.getLocalPort() + "/api_cat.php";
            SearchSteps.row(a.findViewById(R.id.more_search_recycle), "二号资源网").performClick();
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            assertTrue(AppHost.until(() -> !wait.isShowing()));
        }
    }
}
