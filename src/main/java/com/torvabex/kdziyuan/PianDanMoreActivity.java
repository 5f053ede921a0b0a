/*
 * Shows a title's details passed in the Intent and searches every configured resource site for
 * that title, listing each hit as a row. Startup fills the header views from the intent and builds
 * an HTTP client. It then fires one asynchronous search per entry in hostMap. Each site's XML
 * reply is converted to JSON, turned into MovieDetail rows and appended to the adapter on the UI
 * thread. Each finished site advances a shared counter through updateStatus, which shows progress
 * until every site has answered. Tapping a row requests that entry's episode list from its site
 * and opens an AnthologyDialog with the result.
 */
package com.torvabex.kdziyuan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import app.common.UpdateBaseActivity;
import app.model.KeyValue;
import app.model.MovieDetail;
import app.ui.AnthologyDialog;

import com.github.anzewei.parallaxbacklayout.ParallaxBack;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 片单资源
 */
@ParallaxBack
public class PianDanMoreActivity extends UpdateBaseActivity {

    /**
     * The display title comes from the intent with spaces and full-width commas stripped, and it
     * is the search term sent to every site. A row tap overwrites it with that row's summary,
     * which the episode dialog then shows.
     */
    private String title;
    private CommonAdapter<MovieDetail> adapter;
    /**
     * Maps each site name to its host. Each key becomes a row's origin label and each value is the
     * host queried. Its size is the number of updateStatus calls expected before the search counts
     * as done.
     */
    private HashMap<String, String> hostMap;
    private OkHttpClient client;
    public final static String TAG = "PianDanMoreActivity";
    /**
     * Counts the sites that have answered so far. It changes only inside updateStatus's UI-thread
     * runnable, so OkHttp callback threads never modify it directly.
     */
    private int finishedCount = 0;
    private ProgressBar progressBar;
    private ImageView successIcon;
    private TextView countView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: initViews sets title and finds the progress views, initClient
        // creates client, and only then does initRecyclerView start the per-site requests that use
        // all three.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_more_search);
        initViews();
        initClient();
        initRecyclerView();
    }

    /**
     * Closes the screen; the public signature taking a View fits a layout onClick handler.
     */
    public void apms_back_click(View view) {
        finish();
    }

    private void initClient() {
        // The client comes from the shared base-class builder, so timeouts and offline caching are
        // configured there rather than here.
        client = UpdateBaseActivity.buildHttpClient(getAppContext(), 60, UpdateBaseActivity.offlineCacheHours);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = this.findViewById(R.id.more_search_recycle);
        // The adapter starts with the empty list from newResultList, and rows are added only later
        // by network callbacks. MovieDetail fields are reused as slots: summary is the display
        // name, title the category, origin the site name and rating the formatted update date.
        adapter = new CommonAdapter<MovieDetail>(PianDanMoreActivity.this, R.layout.item_more_search, newResultList()) {
            @Override
            public void convert(ViewHolder holder, MovieDetail item, int position) {
                holder.setText(R.id.more_search_tv_title, item.getSummary());
                holder.setText(R.id.more_search_tv_cate, item.getTitle());
                holder.setText(R.id.more_search_tv_from, item.getOrigin());
                holder.setText(R.id.more_search_tv_data, item.getRating());
            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                PianDanMoreActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.show(PianDanMoreActivity.this, "拼命加载中...")
                                .setCancelable(false);
                    }
                });
                // A click stores the row summary as title, then passes poster (the site host),
                // genre (the site's item id), origin and year (the note) to loadEpisodes.
                // EpisodeCallback calls TipDialog.dismiss on both its failure and response paths.
                PianDanMoreActivity.this.title = adapter.getDatas().get(position).getSummary();
                PianDanMoreActivity.this.loadEpisodes(
                        adapter.getDatas().get(position).getPoster(),
                        adapter.getDatas().get(position).getGenre(),
                        adapter.getDatas().get(position).getOrigin(),
                        adapter.getDatas().get(position).getYear()
                );
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

        recyclerView.setAdapter(adapter);


// 获取资源列表
        if (resourceCache.size() == 0) {
            // A non-empty resourceCache is reused as the site list; otherwise the list comes from
            // getSourceSites.
            this.hostMap = UpdateBaseActivity.getSourceSites();
        } else {
            this.hostMap = resourceCache;
        }

        // Starts one request per site, all in parallel. Replies arrive in whatever order the sites
        // answer, so row order does not follow site order.
        for (Map.Entry<String, String> entry : hostMap.entrySet()) {
            this.loadSiteResults(entry.getValue(), this.title, entry.getKey());
        }

    }

    private void initViews() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        ImmersionBar.with(this)
                .titleBar(toolbar)
                .init();
        Intent intent = getIntent();

        String pic = intent.getStringExtra("pic");
        this.title = intent.getStringExtra("title");
        if (this.title != null) {
            // Spaces and full-width commas are removed before the title is shown or searched, so
            // "A B，C" becomes "ABC". A null title is left null.
            this.title = this.title.replace(" ", "");
            this.title = this.title.replace("，", "");
        }
        String actor = intent.getStringExtra("actor");
        String genre = intent.getStringExtra("genre");
        // A missing rating defaults to 0.0, and the view then shows "0.0".
        double rating = intent.getDoubleExtra("rating", 0.0);
        String card_subtitle = intent.getStringExtra("card_subtitle");


        RatingBar rb_piandan_more = this.findViewById(R.id.rb_piandan_more);

        TextView tv_piandan_more_title = this.findViewById(R.id.tv_piandan_more_title);
        TextView tv_piandan_more_title2 = this.findViewById(R.id.tv_piandan_more_title2);

        TextView tv_piandan_more_card_subtitle = this.findViewById(R.id.tv_piandan_more_card_subtitle);
        TextView tv_piandan_more_rating = this.findViewById(R.id.tv_piandan_more_rating);
        TextView tv_piandan_more_genry = this.findViewById(R.id.tv_piandan_more_genry);
        TextView tv_piandan_more_actor = this.findViewById(R.id.tv_piandan_more_actor);

        ImageView iv_piandan_more_pic = this.findViewById(R.id.iv_piandan_more_pic);
        ImageView iv_piandan_more_back_pic = this.findViewById(R.id.iv_piandan_more_back_pic);

        tv_piandan_more_title.setText(this.title);
        tv_piandan_more_title2.setText(this.title);

        tv_piandan_more_card_subtitle.setText(card_subtitle);
        tv_piandan_more_rating.setText(String.valueOf(rating));
        tv_piandan_more_genry.setText(String.format("类型：%s", genre));
        tv_piandan_more_actor.setText(String.format("主演：%s", actor));


        // The bar shows half the rating, so 8.6 becomes 4.3. Going through Double.toString and
        // Float.valueOf converts the double to the float that setRating takes.
        rb_piandan_more.setRating(Float.valueOf(Double.toString(rating)) / 2);

        // updateStatus reads these three views, so they must be found before any request
        // completes.
        this.countView = findViewById(R.id.more_search_tv_count);
        this.progressBar = findViewById(R.id.more_search_pg);
        this.successIcon = findViewById(R.id.more_search_success);

        // Glide loads the poster once into a SimpleTarget, which hands the same drawable to both
        // the foreground and background image views. The placeholder and error drawables cover
        // loading and failure.
        Glide.with(PianDanMoreActivity.this).load(pic).crossFade(1000).placeholder(R.drawable.movie_default)
                .error(R.drawable.movie_error).into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                          com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                // 设置图片到多个ImageView
                iv_piandan_more_pic.setImageDrawable(resource);
                iv_piandan_more_back_pic.setImageDrawable(resource);
            }

        });

        Button atms_bt_annce = this.findViewById(R.id.atms_bt_annce);

        atms_bt_annce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The announcement dialog only inflates its layout. The bind callback is empty, so
                // nothing is filled in at runtime.
                CustomDialog.build(PianDanMoreActivity.this, R.layout.item_piandanmore_annnce, new CustomDialog.OnBindView() {
                            @Override
                            public void onBind(CustomDialog dialog, View v) {

                            }
                        })
                        .setAlign(CustomDialog.ALIGN.DEFAULT)
                        .show();
            }
        });


    }

    private List<MovieDetail> newResultList() {

        // The list is mutable so that the network callbacks can grow it through
        // adapter.getDatas().add.
        return new ArrayList<>();
    }


    private void updateStatus() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example with five sites: the third completion shows 3/5 in the progress text,
                // and the fifth hides the progress bar, shows the success icon and reports the
                // adapter's row count as the total.
                finishedCount++;
                // The check uses ==, so completion is reached only if each site reports exactly
                // once. loadSiteResults calls updateStatus exactly once on each of its paths.
                if (finishedCount == hostMap.size()) {
                    progressBar.setVisibility(View.GONE);
                    successIcon.setVisibility(View.VISIBLE);
                    countView.setText(String.format(Locale.CHINA, "共找到%d条资源", adapter.getItemCount()));
                } else {
                    countView.setText(String.format(Locale.CHINA, "资源搜索中 %d/%d...", finishedCount, hostMap.size()));
                }
            }
        });

    }

    // 按关键字查询资源站列表
    private void loadListResults(String host, String searchKey, String originSite) {
        // Searches a site's list by keyword through the base-class request builder, whose JSON
        // parameters carry type, state "list", host and key. Entries come back under MagSearch
        // with title, url, drama, data and cate.
        HashMap params = new HashMap<>();
        params.put("type", "zylist");
        params.put("state", "list");
        params.put("host", host);
        params.put("key", searchKey);

        Request request = UpdateBaseActivity.buildGetRequest("c", JSON.toJSONString(params));
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                updateStatus();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The site is counted as finished before its body is read, so the status can
                // report completion while rows from this reply are still being added.
                updateStatus();
                String json = response.body().string();
                try {
                    JSONArray jsonArray = JSON.parseObject(json).getJSONArray("MagSearch");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject headerMap = jsonArray.getJSONObject(i);
                        String title = headerMap.getString("title");
                        String url = headerMap.getString("url");
                        String dramaName = headerMap.getString("drama");
                        String data = headerMap.getString("data");
                        String cate = headerMap.getString("cate");

                        MovieDetail item = new MovieDetail();
                        // When the note equals the placeholder string, the summary stays the bare
                        // title; otherwise the note is appended in brackets, so title "X" with
                        // note "Y" gives "X[Y]".
                        if (dramaName.equals("暂无资料")) {
                            item.setSummary(title);
                        } else {
                            item.setSummary(title + "[" + dramaName + "]");
                        }
                        item.setGenre(url);
                        item.setYear(dramaName);
                        item.setRating(UpdateBaseActivity.formatDate(data));
                        item.setTitle(cate);
                        item.setOrigin(originSite); // 资源站
                        item.setPoster(host); // 资源站对应的host

                        // Each row gets its own UI-thread post, and the add and the notify run
                        // together there. The index passed to notifyItemInserted is therefore the
                        // row that was just appended at the end.
                        PianDanMoreActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //更新UI操作
                                adapter.getDatas().add(item);
                                adapter.notifyItemInserted(adapter.getItemCount() - 1);
                            }
                        });
                    }
                } catch (Exception e) {
                    // A malformed reply is only logged; no row or message appears for that site.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles each reply that lacks an expected level. It also counts the site as finished, so
     * callers return straight after calling it.
     */
    private void logEmptyHost(String host) {
        Log.e(TAG, "空的host：" + host);
        updateStatus();
    }

    /**
     * Handles the episode-list reply for a tapped row. It keeps the activity and the row's origin
     * and note, which are passed on to AnthologyDialog as currentEpisode and searchTerm.
     */
    private class EpisodeCallback implements Callback {
        private final PianDanMoreActivity activity;
        private final String currentEpisode;
        private final String searchTerm;

        public EpisodeCallback(PianDanMoreActivity activity, String currentEpisode, String searchTerm) {
            this.activity = activity;
            this.currentEpisode = currentEpisode;
            this.searchTerm = searchTerm;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // On a network failure the dialog is closed and no message is shown.
            TipDialog.dismiss();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Called before the body is read and parsed, so neither a read nor a parse error can
            // skip it. The failure path calls it too.
            TipDialog.dismiss();
            String xml = response.body().string();
            try {
                JSONObject jsonObject = JSON.parseObject(xml);
                JSONArray jsonArray = jsonObject.getJSONArray("MagSearch");

                // Each MagSearch entry becomes a KeyValue, with title as the key and url as the
                // value, kept in reply order.
                ArrayList episodeList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject headerMap = jsonArray.getJSONObject(i);
                    String mag = headerMap.getString("title");
                    String magLink = headerMap.getString("url");

                    KeyValue keyValue = new KeyValue();
                    keyValue.setKey(mag);
                    keyValue.setValue(magLink);
                    episodeList.add(keyValue);
                }

                // The dialog is built and shown on the UI thread, because OkHttp's enqueue
                // callbacks run on a background thread.
                activity.runOnUiThread(new EpisodeDialogRunnable(episodeList));
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A parse failure, including a missing MagSearch array, ends with an error
                        // toast instead of a dialog.
                        showToast(activity, "数据加载错误", errorColor);
                    }
                });
            }
        }


        private class EpisodeDialogRunnable implements Runnable {
            private final ArrayList episodeList;

            public EpisodeDialogRunnable(ArrayList episodeList) {
                this.episodeList = episodeList;
            }

            @Override
            public void run() {
                PianDanMoreActivity activity = EpisodeCallback.this.activity;
                // title is read from the outer activity when the dialog is shown, so it is the
                // summary of the row most recently tapped.
                AnthologyDialog episodeDialog = new AnthologyDialog(
                        activity,
                        episodeList,
                        EpisodeCallback.this.currentEpisode,
                        PianDanMoreActivity.this.title,
                        EpisodeCallback.this.searchTerm);
                episodeDialog.show(activity.getSupportFragmentManager(), "anthologyDialog");
            }
        }
    }

    //选集回调
    private void loadEpisodes(String host, String categoryId, String currentEpisode, String searchTerm) {

        // Requests a site's episode list. State "scr" and the item id go through the same
        // base-class request builder that the list search uses. categoryId is the row's genre
        // slot, which holds the site's id.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "zylist");
        params.put("state", "scr");
        params.put("host", host);
        params.put("id", "" + categoryId);

        Request request = UpdateBaseActivity.buildGetRequest("c", JSON.toJSONString(params));
        client.newCall(request).enqueue(new PianDanMoreActivity.EpisodeCallback(this, currentEpisode, searchTerm));
    }

    //分类资源回调
    private void loadSiteResults(String host, String searchTerm, String originSite) {
        // Unlike the list and episode calls, this queries the site directly with a URL built by
        // SearchActivity. The request replaces the User-Agent header with the shared value.
        String url = SearchActivity.buildSearchUrl(host, searchTerm);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", UpdateBaseActivity.userAgent)
                .build();


        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                updateStatus();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String xml = response.body().string();
                    // The reply is XML. XmlToJson converts it, and fastjson reparses the string
                    // form so that the nested rss, list and video levels can be walked.
                    XmlToJson xmlDoc = new XmlToJson.Builder(xml).build();

                    if (xmlDoc == null) {
                        logEmptyHost(host);
                        return;
                    }

                    JSONObject responseObject = JSON.parseObject(xmlDoc.toString());
                    if (responseObject == null) {
                        logEmptyHost(host);
                        return;
                    }

                    JSONObject rssObject = responseObject.getJSONObject("rss");
                    if (rssObject == null) {
                        logEmptyHost(host);
                        return;
                    }

                    JSONObject listObject = rssObject.getJSONObject("list");
                    if (listObject == null) {
                        logEmptyHost(host);
                        return;
                    }

                    // recordcount chooses how video is read: above 1 it is read as an array,
                    // otherwise as a single object. A recordcount of 3 yields three rows, and 1
                    // yields one row. A missing video object is logged as an empty host.
                    int recordCount = listObject.getIntValue("recordcount");
                    if (recordCount > 1) {
                        JSONArray jsonArray = listObject.getJSONArray("video");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject headerMap = jsonArray.getJSONObject(i);
                            String title = headerMap.getString("name");
                            String ids = headerMap.getString("id");
                            String dramaName = headerMap.getString("note");
                            // An empty or missing note is replaced by the placeholder. The summary
                            // then stays the bare title, while the row still stores the
                            // placeholder in its year slot.
                            if (TextUtils.isEmpty(dramaName))
                                dramaName = "暂无资料";
                            String data = headerMap.getString("last");
                            String cate = headerMap.getString("type");

                            MovieDetail item = new MovieDetail();
                            if (dramaName.equals("暂无资料")) {
                                item.setSummary(title);
                            } else {
                                item.setSummary(title + "[" + dramaName + "]");
                            }
                            // Uses the same slot mapping as the list search, except that genre
                            // stores the site's id, which is later sent as the id in the episode
                            // request.
                            item.setGenre(ids);
                            item.setYear(dramaName);
                            item.setRating(UpdateBaseActivity.formatDate(data));
                            item.setTitle(cate);
                            item.setOrigin(originSite); // 资源站
                            item.setPoster(host); // 资源站对应的host

                            PianDanMoreActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //更新UI操作
                                    adapter.getDatas().add(item);
                                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                                }
                            });

                        }
                    } else {
                        // A recordcount of 0 or 1 lands here, and so does a reply with no
                        // recordcount, which getIntValue reads as 0.
                        JSONObject videoObject = listObject.getJSONObject("video");
                        if (videoObject == null) {
                            logEmptyHost(host);
                            return;
                        }

                        String title = videoObject.getString("name");
                        String ids = videoObject.getString("id");
                        String dramaName = videoObject.getString("note");
                        if (TextUtils.isEmpty(dramaName))
                            dramaName = "暂无资料";
                        String data = videoObject.getString("last");
                        String cate = videoObject.getString("type");

                        MovieDetail item = new MovieDetail();
                        if (dramaName.equals("暂无资料")) {
                            item.setSummary(title);
                        } else {
                            item.setSummary(title + "[" + dramaName + "]");
                        }
                        item.setGenre(ids);
                        item.setYear(dramaName);
                        item.setRating(UpdateBaseActivity.formatDate(data));
                        item.setTitle(cate);
                        item.setOrigin(originSite); // 资源站
                        item.setPoster(host); // 资源站对应的host

                        PianDanMoreActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //更新UI操作
                                adapter.getDatas().add(item);
                                adapter.notifyItemInserted(adapter.getItemCount() - 1);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any parse failure is logged with the host and then falls through to
                    // updateStatus below, so the site still counts as finished.
                    Log.e(TAG, "解析错误的host：" + host);
                    e.printStackTrace();
                }
                // This call is reached on success and after a caught error. Early returns have
                // already been counted through logEmptyHost, so each site is counted once.
                updateStatus();
            }

        });


    }

}
