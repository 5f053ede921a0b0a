/*
 * Shows a paged list of titles fetched from a server and filtered by four rows of tabs: format,
 * genre, region and year. A tab tap stores that row's name in a filter field, then resetSearch
 * clears the list, joins the four filters into query and starts a refresh. A refresh sets page to
 * 0 and a load-more keeps it; both call loadMovies, which sends query and page and parses the
 * reply into Review rows. Those rows replace the list on the first page after a refresh and are
 * appended after that. The shared fields page and query link these steps. A failure shows the
 * empty-state panel with its retry button when nothing is listed, and a toast otherwise.
 */
package com.torvabex.kdziyuan;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import app.common.UpdateBaseActivity;
import app.model.Review;
import app.ui.RefreshFooterView;
import app.ui.RefreshHeaderView;

import com.github.anzewei.parallaxbacklayout.ParallaxBack;
import com.torvabex.kdziyuan.widgets.MyTabLaout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Callback;
import okhttp3.Call;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Screen state is kept in public fields and read and written by the listener and network callbacks
 * below; page and query in particular are changed from both the UI thread and OkHttp's callback
 * thread.
 */
@ParallaxBack
public class ClassIficationActivity extends UpdateBaseActivity {
    public static final String TAG = "ClassIficationActivity";
    /**
     * Built once in onCreate and used for every request that loadMovies sends.
     */
    public OkHttpClient httpClient;
    public RecyclerView tabRecyclerView;
    public CommonAdapter<Review> adapter;
    /**
     * Starts as the list handed to the adapter, but each reply reassigns it to that reply's new
     * rows list; the displayed rows are always reached through adapter.getDatas().
     */
    public ArrayList<Review> dataList;
    /**
     * Each filter stays null until its tab row is first tapped, so resetSearch writes the text
     * "null" in its place, which loadMovies strips out. A tapped name is stored exactly as shown,
     * including a row's first entry.
     */
    public String formatFilter;
    public String genreFilter;
    public String regionFilter;
    public String yearFilter;
    public LinearLayout noMoreLayout;
    public TextView stateTextView;
    public RefreshLayout refreshLayout;
    /**
     * Counts replies received since the last refresh. onRefresh resets it to 0, each reply adds
     * one, and the value is sent as the "page" key.
     */
    public int page = 0;
    /**
     * Comma-joined filters, empty on startup, so the first automatic refresh sends an empty q.
     */
    public String query = "";

    public void ac_back_click(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initRefreshLayout ends with autoRefresh, whose load needs httpClient and
        // the adapter, so it must run after initHttpClient and initRecyclerView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classification);

        initHttpClient();
        initTabs();
        initRecyclerView();
        initRefreshLayout();
    }

    private void initHttpClient() {
        httpClient = buildHttpClient(getAppContext(), timeoutSeconds, offlineCacheHours);
    }

    private void initRecyclerView() {
        noMoreLayout = (LinearLayout) findViewById(R.id.item_nomore_ll);
        stateTextView = (TextView) findViewById(R.id.item_rv_state_tv);
        // Retry reverses showEmptyState: it hides the panel, shows the list again, and starts a
        // refresh, which reloads from page 0.
        Button retryButton = (Button) findViewById(R.id.item_rv_state_bt);
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        noMoreLayout.setVisibility(View.GONE);
                        refreshLayout.getLayout().setVisibility(View.VISIBLE);
                        refreshLayout.autoRefresh();
                    }
                });
            }
        });
        tabRecyclerView = (RecyclerView) findViewById(R.id.class_tab_rv);
        // Review fields carry server keys under other names, set in loadMovies: author holds
        // title, content holds pic, link holds actor, title holds card_subtitle, score holds
        // rating and date holds genre. So the rate view shows the actor value.
        adapter = new CommonAdapter<Review>(this, R.layout.item_tab_2, createDataList()) {
            @Override
            public void convert(ViewHolder holder, Review data, int position) {
                holder.setText(R.id.tab2_tv_title, data.getAuthor());
                holder.setText(R.id.tab2_tv_rate, data.getLink());
                final ImageView imageView = (ImageView) holder.getView(R.id.tab2_iv_gallery);
                // Run the loading drawable animation until the image request finishes
                final ObjectAnimator animator = ObjectAnimator.ofInt(imageView, "ImageLevel", 0, 10000);
                // One sweep over the full drawable level range of 0 to 10000 takes 800 ms,
                // animating the level-driven loading placeholder.
                animator.setDuration(800L);
                // -1 repeats forever, so the animator runs until one of the request callbacks
                // below cancels it, or the next bind of this view starts its own (Glide drops the
                // old request without calling back).
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setAutoCancel(true);
                animator.start();
                // Bound to this activity, so Glide ties these requests to the activity's lifecycle
                // and to the pause and resume calls in the scroll listener.
                Glide.with(ClassIficationActivity.this)
                        .load(data.getContent())
                        .placeholder(R.drawable.movie_loading_anim)
                        .error(R.drawable.movie_error)
                        .centerCrop()
                        .crossFade(1000)
                        .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e,
                                             String model,
                                             Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                             boolean isFirstResource) {
                                animator.cancel();
                                // Returning false lets Glide go on and show the error drawable;
                                // the listener only stops the animator.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                              String model,
                                              Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                              boolean isFromMemoryCache,
                                              boolean isFirstResource) {
                                animator.cancel();
                                // Returning false lets Glide place the image with its crossfade as
                                // usual.
                                return false;
                            }
                        }).into(imageView);
            }
        };
        tabRecyclerView.setAdapter(adapter);

        // Image loads are paused while the list is dragged or flinging and resumed once it is
        // idle, so images only load for rows where scrolling stopped. Any exception from Glide is
        // printed and kept inside this callback.
        tabRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                          int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    try {
                        Glide.with(ClassIficationActivity.this).resumeRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                else if ((newState == RecyclerView.SCROLL_STATE_DRAGGING) || (newState == RecyclerView.SCROLL_STATE_SETTLING))
                    try {
                        Glide.with(ClassIficationActivity.this).pauseRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
        // Passes the tapped row to the detail screen, putting each Review field back under the
        // server key it came from, such as content as "pic" and link as "actor".
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            public void onItemClick(View view, RecyclerView.ViewHolder rv, int position) {
                Intent intent = new Intent(ClassIficationActivity.this, PianDanMoreActivity.class);
                intent.putExtra("pic", adapter.getDatas().get(position).getContent());
                intent.putExtra("title", adapter.getDatas().get(position).getAuthor());
                intent.putExtra("card_subtitle", adapter.getDatas().get(position).getTitle());
                intent.putExtra("rating", adapter.getDatas().get(position).getScore());
                intent.putExtra("genre", adapter.getDatas().get(position).getDate());
                intent.putExtra("actor", adapter.getDatas().get(position).getLink());
                startActivity(intent);
            }

            // Returning false leaves long presses unconsumed.
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder rv, int position) {
                return false;
            }
        });
    }

    /**
     * The same list is stored in dataList and handed to the adapter.
     */
    private ArrayList<Review> createDataList() {
        dataList = new ArrayList<Review>();
        return dataList;
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.class_tab_srl);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(ClassIficationActivity.this));
        refreshLayout.setRefreshFooter(new RefreshFooterView(ClassIficationActivity.this));
        refreshLayout.h(45.0F);
        refreshLayout.s(true);
        refreshLayout.i(true);
        refreshLayout.e(true);
        refreshLayout.j(true);
        // Resetting page makes the next reply count as the first page, so it replaces the rows
        // rather than being appended. The old rows stay visible until that reply arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 0;
                loadMovies();
            }
        });
        // Leaves page as the previous reply set it, so the request asks for the next page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMovies();
            }
        });
        // Starts the first load as soon as the screen is built.
        refreshLayout.autoRefresh();
    }

    private void initTabs() {
        MyTabLaout tabCategory = (MyTabLaout) findViewById(R.id.class_tl_1);
        MyTabLaout tabGenre = (MyTabLaout) findViewById(R.id.class_tl_2);
        MyTabLaout tabRegion = (MyTabLaout) findViewById(R.id.class_tl_3);
        MyTabLaout tabYear = (MyTabLaout) findViewById(R.id.class_tl_4);

        tabCategory.setTitle(Arrays.asList("全部形式", "电影", "电视剧", "综艺", "动漫", "纪录片"));
        tabGenre.setTitle(Arrays.asList("全部类型", "剧情", "喜剧", "动作", "爱情", "科幻", "动画", "悬疑",
                "惊悚", "恐怖", "犯罪", "同性", "音乐", "歌舞", "传记", "历史", "战争",
                "西部", "奇幻", "冒险", "灾难", "武侠", "情色"));
        tabRegion.setTitle(Arrays.asList("全部地区", "中国大陆", "美国", "中国香港", "中国台湾", "日本",
                "韩国", "英国", "法国", "德国", "意大利", "西班牙", "印度", "泰国",
                "俄罗斯", "伊朗", "加拿大", "澳大利亚", "爱尔兰", "瑞典", "巴西", "丹麦"));
        tabYear.setTitle(Arrays.asList("全部年代", "2019", "2018", "2010年代", "2000年代", "90年代",
                "80年代", "70年代", "60年代", "更早"));


        // All four listeners follow one pattern: store the tapped name in that row's filter, then
        // reset the list and query.
        tabCategory.setOnTabItemClickListener(new MyTabLaout.OnTabItemClickListener() {
            @Override
            public void onItemClick(String name) {
                formatFilter = name;
                resetSearch();
            }
        });
        tabGenre.setOnTabItemClickListener(new MyTabLaout.OnTabItemClickListener() {
            @Override
            public void onItemClick(String name) {
                genreFilter = name;
                resetSearch();
            }
        });
        tabRegion.setOnTabItemClickListener(new MyTabLaout.OnTabItemClickListener() {
            @Override
            public void onItemClick(String name) {
                regionFilter = name;
                resetSearch();
            }
        });
        tabYear.setOnTabItemClickListener(new MyTabLaout.OnTabItemClickListener() {
            @Override
            public void onItemClick(String name) {
                yearFilter = name;
                resetSearch();
            }
        });
    }

    /**
     * The list is cleared at once rather than on the reply, so rows from the old filters vanish as
     * soon as a tab is tapped. page is not reset here; the refresh that autoRefresh starts resets
     * it through onRefresh.
     */
    private void resetSearch() {
        adapter.getDatas().clear();
        adapter.notifyDataSetChanged();
        // With only genre tapped, for example with 喜剧, this builds "null,喜剧,null,null", which
        // loadMovies cuts down to "喜剧".
        query = formatFilter + "," + genreFilter + "," + regionFilter + "," + yearFilter;
        refreshLayout.autoRefresh();
    }

    private void loadMovies() {
        // Drop the filters that were never selected
        query = query.replace(",null", "");
        // Trace for 电影 and 2019 chosen: "电影,null,null,2019" loses ",null" twice in the first step
        // and becomes "电影,2019". A leading null, as in "null,喜剧", is only removed here, and the
        // last step catches a lone "null".
        query = query.replace("null,", "");
        query = query.replace("null", "");
        // The request parameters are the request type, the cleaned query and the page number, sent
        // together as one JSON string.
        HashMap<String, String> keys = new HashMap();
        keys.put("type", "douban_class");
        keys.put("q", query);
        keys.put("page", String.valueOf(page));
        // Captured after cleanup, and the cleaned text is written back to query too. So the check
        // on the UI thread matches only if no tab tap has since put a new raw string in query.
        final String sentQuery = query;
        String jsonstring = JSON.toJSONString(keys);
        Request request = buildGetRequest("c", jsonstring);
        httpClient.newCall(request)
                .enqueue(new Callback() {
                    // Runs for a failure during either a refresh or a load-more, so both
                    // indicators are stopped. page is not advanced, so a retry asks for the same
                    // page.
                    public void onFailure(Call call, IOException e) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (adapter.getDatas().size() == 0) {
                            showEmptyState("网络访问错误");
                        } else {
                            showToast("网络访问错误");
                        }
                    }

                    public void onResponse(Call call, Response response)
                            throws IOException {
                        // page advances for every reply that arrives, including one that ends in
                        // the webMsg toast or in the parse failure below. firstPage is true only
                        // for the first reply after a reset to 0.
                        page += 1;
                        final boolean firstPage = page == 1;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        String json = response.body().string();
                        try {
                            JSONObject object = JSON.parseObject(json);
                            // A non-empty webMsg is treated as a server message. It is shown as a
                            // toast and the reply adds no rows.
                            String reason = object.getString("webMsg");
                            if (!TextUtils.isEmpty(reason)) {
                                showToast(reason);
                                return;
                            }
                            JSONArray array = object.getJSONArray("MagSearch");
                            int count = array.size();
                            // A short page, even an empty one, means there is nothing more to load
                            if (count < 18) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            // Built off the UI thread as a new list. Only the runnable below
                            // touches the adapter's list; it copies in these rows and reads
                            // firstPage, both fixed for this reply.
                            final ArrayList<Review> rows = dataList = new ArrayList<Review>();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject mags = array.getJSONObject(i);
                                String title = mags.getString("title");
                                String pic = mags.getString("pic");
                                String actor = mags.getString("actor");
                                String subtitle = mags.getString("card_subtitle");
                                // Primitive getter, so a missing rating gives 0 rather than null.
                                double rating = mags.getDoubleValue("rating");
                                String genre = mags.getString("genre");
                                Review entity = new Review();
                                entity.setAuthor(title);
                                entity.setContent(pic);
                                entity.setLink(actor);
                                entity.setTitle(subtitle);
                                entity.setScore(rating);
                                entity.setDate(genre);
                                rows.add(entity);
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // A reply to a query the tabs have changed since is dropped.
                                    // If the tab found the refresh busy and sent nothing, autoRefresh()
                                    // starts that refresh now; if its load is out, autoRefresh() does nothing.
                                    if (!sentQuery.equals(query)) {
                                        refreshLayout.autoRefresh();
                                        return;
                                    }
                                    // The first page replaces whatever is listed, such as rows
                                    // kept during a pull-to-refresh. Later pages are appended
                                    // after the rows already shown.
                                    if (firstPage) {
                                        adapter.getDatas().clear();
                                    }
                                    adapter.getDatas().addAll(rows);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            // A parse failure with items already shown only toasts.
                            if (adapter.getDatas().size() == 0) {
                                showEmptyState("数据加载失败");
                            } else {
                                showToast("数据加载失败");
                            }
                        }
                    }
                });
    }

    /**
     * Wraps the base class's three-argument toast in runOnUiThread so the network callbacks can
     * call it. The inner call resolves to that overload, not to this method.
     */
    private void showToast(String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                showToast(ClassIficationActivity.this, text, downloadingColor);
            }
        });
    }

    /**
     * Swaps the list for the state panel and shows the message in both the panel and an
     * error-coloured toast. Runs on the UI thread because the callers are network callbacks.
     */
    private void showEmptyState(String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                noMoreLayout.setVisibility(View.VISIBLE);
                refreshLayout.getLayout().setVisibility(View.GONE);
                stateTextView.setText(text);
                showToast(ClassIficationActivity.this, text, errorColor);
            }
        });
    }
}
