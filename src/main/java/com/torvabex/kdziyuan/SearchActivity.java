/*
 * Searches every configured video source for a keyword at once and merges the hits into one list.
 * runSearch clears the list, raises searchId and calls searchHost once per entry of sourceHosts.
 * Each reply's XML feed becomes MovieDetail rows, which are posted to the UI thread and kept only
 * while their searchId still matches. Every searchHost request, whether it succeeds, fails or
 * can't be parsed, ends in exactly one incrementProgress call, which drives the n/total counter
 * and the final count. Tapping a row sends a detail request whose reply DetailCallback shows as a
 * dialog, and typed search texts are kept in the searchHistory table.
 */
package com.torvabex.kdziyuan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.common.UpdateBaseActivity;
import app.model.MovieDetail;

import androidx.annotation.Nullable;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import com.github.anzewei.parallaxbacklayout.ParallaxBack;
import com.kongzue.dialog.v3.WaitDialog;
import com.torvabex.kdziyuan.widgets.barsearchview.SearchView;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Call;

import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@ParallaxBack
public class SearchActivity extends UpdateBaseActivity {

    public final static String TAG = "SearchActivity";

    /**
     * Built once in onCreate and shared by the per-host searches and by openDetail.
     */
    public OkHttpClient httpClient;

    /**
     * Its data list holds the rows of the current search; it is changed only on the UI thread and
     * emptied by runSearch.
     */
    public CommonAdapter<MovieDetail> resultAdapter;

    /**
     * The key is the site name shown in each row and passed on as origin; the value is the host
     * base given to buildSearchUrl. Its size is the total the progress counter counts up to.
     */
    public HashMap<String,String> sourceHosts;

    public ProgressBar progressBar;
    public ImageView successIcon;
    public TextView countView,titleView;

    /**
     * True when the activity was opened with a non-empty title extra; the leave paths then start
     * MainActivity before finishing.
     */
    public boolean hasTitleExtra;

    public LinearLayout loadingLayout;

    public String keyword;
    /**
     * Counts hosts whose request for the current search has ended; it is reset by runSearch and
     * raised only on the UI thread in incrementProgress.
     */
    public int finishedCount=0;
    /**
     * Raised by runSearch. Replies of an earlier search carry an older value, and their rows and
     * counts are dropped.
     */
    public int searchId=0;
    public View tmpView;
    public SearchView searchView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //引入工具栏并将其设为当前视图的actionbar活动栏
        Toolbar tb = findViewById(R.id.sv_toolbar);
        titleView = findViewById(R.id.sv_tv_title);

        searchView = findViewById(R.id.searchView);
        countView = findViewById(R.id.more_search_tv_count);
        progressBar = findViewById(R.id.more_search_pg);
        successIcon = findViewById(R.id.more_search_success);
        loadingLayout = findViewById(R.id.search_loading_ll);
        loadingLayout.setVisibility(View.INVISIBLE);
        tmpView = findViewById(R.id.more_search_tmp);
        tmpView.setVisibility(View.INVISIBLE);
        setSupportActionBar(tb); //使用 setSupportActionBar 替换默认的 actionBar
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        // A passed title fills both the toolbar title and the search box.
        if (!TextUtils.isEmpty(title)) {
            hasTitleExtra = true;
            titleView.setText(title);
            searchView.setSearchEditText(title);
        } else {
            hasTitleExtra = false;
        }
        //加载历史记录
        List<DataRecord> recordList = DataTable.query("searchHistory")
                .order(DataTable.Order.DESC).find();
        // Only the title of each stored history record is handed to the search view, in the order
        // the DESC query returns them.
        List<String> list = new ArrayList<>();
        for(DataRecord record:recordList){
            list.add(record.getString("title"));
        }
        searchView.setNewHistoryList(list);

        // Unlike a typed search, a history pick isn't inserted into the table again; it only
        // reruns the search.
        searchView.setHistoryItemClickListener(new SearchView.OnHistoryItemClickListener() {
            @Override
            public void onClick(String text, int position) {
                titleView.setText(text);
                searchView.toggle();
                runSearch(text);
            }
        });
        searchView.setOnCleanHistoryClickListener(new SearchView.OnCleanHistoryClickListener() {
            @Override
            public void onClick() {
                //清空搜索历史
                DataTable.query("searchHistory").delete();
            }
        });
        searchView.setOnSearchBackIconClickListener(new SearchView.OnSearchBackIconClickListener() {
            @Override
            public void onClick(View view) {
                // With rows on screen the back icon only closes the search bar; with none it
                // leaves the activity the same way the back key does.
                if(resultAdapter.getDatas().size()>0){
                   searchView.close();
                }else{
                    if (hasTitleExtra) {
                        startActivity(new Intent(SearchActivity.this, MainActivity.class));
                        finish();
                    }else {
                        finish();
                    }
                }
            }
        });
        searchView.setOnSearchActionListener(new SearchView.OnSearchActionListener() {
            /**
             * 处理搜索动作
             * @param v 输入的文本
             */
            @Override
            public void onSearchAction(String v) {
                // Only the plain space is removed, anywhere in the text: " a b " becomes "ab", so
                // space-only input is rejected below, while a tab would pass.
                String text = v.replace(" ","");
                if (TextUtils.isEmpty(text)) {
                    showToast(SearchActivity.this, "搜索不能为空", errorColor);
                    return;
                }

                DataTable.query("searchHistory").insert(new DataRecord()
                        .put("title", text), true);
                searchView.addHistory(text);
                searchView.toggle();
                titleView.setText(text);
                runSearch(text);
            }
        });
        // Runs after the listeners are set. runSearch needs resultAdapter and sourceHosts, which
        // only initResultList assigns, so a search fired before these two calls would hit null
        // fields.
        initHttpClient();
        initResultList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the activity, going to MainActivity first when a title was passed; other
        // keys go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasTitleExtra) {
                startActivity(new Intent(SearchActivity.this, MainActivity.class));
                finish();
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the same leave logic as the back key, for a click handler that takes a View.
     */
    public void sv_back_click(View v){
        if (hasTitleExtra) {
            startActivity(new Intent(SearchActivity.this, MainActivity.class));
            finish();
        }else {
            finish();
        }
    }
    public void sv_search_click(View v){
        searchView.toggle();
    }

    private void initHttpClient() {
        //创建httpClient
        httpClient = buildHttpClient(getAppContext(), 60, offlineCacheHours);
    }

    private void initResultList() {
        final RecyclerView recyclerView = findViewById(R.id.as_sv_rv);
        // MovieDetail fields carry search data whatever their names: summary is the shown name
        // with note, title the category, origin the site name, and rating the formatted date.
        resultAdapter = new CommonAdapter<MovieDetail>(this, R.layout.item_more_search, newResultList()) {
            @Override
            public void convert(ViewHolder holder, MovieDetail item, int position) {
                holder.setText(R.id.more_search_tv_title, item.getSummary());//电影名+[备注]
                holder.setText(R.id.more_search_tv_cate, item.getTitle());//类别
                holder.setText(R.id.more_search_tv_from, item.getOrigin());
                holder.setText(R.id.more_search_tv_data,item.getRating());
            }
        };
        resultAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Clicks arrive on the UI thread, so this runs before the detail request is sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.show(SearchActivity.this, "拼命加载中...").setCancelable(false);
                    }
                });
                // keyword is overwritten with the row's shown name; DetailCallback later reads it
                // for the dialog, so after a tap it no longer holds the typed search text.
                keyword = resultAdapter.getDatas().get(position).getSummary();
                // These are the row's host, resource id, site name and note, read back from the
                // poster, genre, origin and year fields that searchHost filled.
                openDetail(
                        resultAdapter.getDatas().get(position).getPoster(),
                        resultAdapter.getDatas().get(position).getGenre(),//资源id
                        resultAdapter.getDatas().get(position).getOrigin(),//站名
                        resultAdapter.getDatas().get(position).getYear()
                );
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(resultAdapter);
        // An empty resourceCache makes getSourceSites supply the hosts. Otherwise the cache map
        // itself is assigned, not a copy, so both names refer to one map.
        if(resourceCache.size()==0){
            sourceHosts = getSourceSites();
        }else {
            sourceHosts = resourceCache;
        }
    }

    private List<MovieDetail> newResultList() {
        List<MovieDetail> result = new ArrayList<>();
        return result;
    }

    public static String buildSearchUrl(String host, String key) {
        if (TextUtils.indexOf(host, "api.php") != -1) {
            return host + "?ac=videosearch&t=&pg=1&h=&ids=&wd=" + Uri.encode(key);
        } else {
            return host + "/inc/api.php?ac=videosearch&t=&pg=1&h=24&ids=&wd=" + Uri.encode(key) + "&ct=1";
        }
    }

    /**
     * A reply without the expected structure still counts as a finished host, so the counter can
     * reach the total.
     */
    private void logEmptyHost(String host, int search) {
        Log.e(TAG, "空的host：" + host);
        incrementProgress(search);
    }

    /**
     * The work is posted to the UI thread, so finishedCount and searchId are only touched there.
     * With 4 hosts the third call shows 3/4, and the fourth hides the spinner, shows the success
     * icon and the adapter's row count. A call carrying an older searchId changes nothing.
     */
    private void incrementProgress(int search) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (search != searchId) {
                    return;
                }
                finishedCount++;
                if (finishedCount == sourceHosts.size()) {
                    progressBar.setVisibility(View.GONE);
                    successIcon.setVisibility(View.VISIBLE);
                    countView.setText(String.format(Locale.CHINA, "共找到%d条资源", resultAdapter.getItemCount()));
                }else {
                    countView.setText(String.format(Locale.CHINA, "资源搜索中 %d/%d...", finishedCount, sourceHosts.size()));
                }
            }
        });
    }

    /**
     * Called from view listeners on the UI thread. searchId is raised before the list is cleared,
     * so rows an older search posts later fail their check instead of mixing in. With an empty
     * sourceHosts no request is sent and the counter stays at 0/0.
     */
    private void runSearch(String key) {
        keyword = key;
        searchId++;
        resultAdapter.getDatas().clear();
        resultAdapter.notifyDataSetChanged();
        finishedCount=0;
        loadingLayout.setVisibility(View.VISIBLE);
        tmpView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        successIcon.setVisibility(View.GONE);
        countView.setText(String.format(Locale.CHINA, "资源搜索中 %d/%d...", finishedCount, sourceHosts.size()));
        // Each entry starts one asynchronous request; the loop doesn't wait for any reply.
        Iterator<HashMap.Entry<String, String>> iterator  = sourceHosts.entrySet().iterator();
        while (iterator.hasNext()){
            HashMap.Entry<String, String> entry = iterator.next();
            searchHost(entry.getValue(),key,entry.getKey());
        }
    }

    /**
     * Searches through buildGetRequest with a JSON parameter object instead of the host's own API.
     * The reply must be JSON with a MagSearch array of title, url, drama, data and cate. Rows are
     * built as in searchHost, with url standing in for the resource id.
     */
    private void searchHostList(String host, String key, String origin){
        // Holds searchId at send time; each reply compares it with the current value to tell a
        // current search from a stale one.
        final int search = searchId;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "zylist"); //固定
        params.put("state", "list");  //固定
        params.put("host", host);     //父接口
        params.put("key", key);       //搜索关键字
        Request request = buildGetRequest("c", JSON.toJSONString(params));
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                incrementProgress(search);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Log.e(TAG, "" + data);
                try {
                    JSONArray list = JSON.parseObject(data).getJSONArray("MagSearch");
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        String title = obj.getString("title");
                        String url = obj.getString("url");
                        String episode = obj.getString("drama");
                        String date = obj.getString("data");
                        String maj = obj.getString("cate");
                        MovieDetail movie = new MovieDetail();
                        // A null drama throws here; the catch then skips the remaining items,
                        // while rows already posted stay.
                        if (episode.equals("暂无资料")) {
                            movie.setSummary(title);
                        } else {
                            movie.setSummary(title + "[" + episode + "]");
                        }
                        movie.setGenre(url);
                        movie.setYear(episode);
                        movie.setRating(formatDate(date));
                        movie.setTitle(maj);
                        movie.setOrigin(origin);
                        movie.setPoster(host);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (search == searchId) {
                                    resultAdapter.getDatas().add(movie);
                                    resultAdapter.notifyItemInserted(resultAdapter.getItemCount() - 1);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                incrementProgress(search);
            }
        });
    }

    /**
     * Queries one host's own API and reads its XML reply along the rss, list, video path. origin
     * is the site name that each row carries.
     */
    private void searchHost(String host, String key, String origin) {
        final int search = searchId;
        String url = buildSearchUrl(host, key);
        Request request = new Request.Builder()
                .url(url)
                .get().removeHeader("User-Agent").addHeader("User-Agent", userAgent).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                incrementProgress(search);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String data = response.body().string();
                    // The XML reply is converted to JSON text and parsed again so that fastjson
                    // can walk rss, list and video.
                    XmlToJson json = new XmlToJson.Builder(data).build();
                    if (json == null) {
                        logEmptyHost(host, search);
                        return;
                    }
                    JSONObject jsonObject = JSON.parseObject(json.toString());
                    if (jsonObject == null) {
                        logEmptyHost(host, search);
                        return;
                    }
                    JSONObject rss = jsonObject.getJSONObject("rss");
                    if (rss == null) {
                        logEmptyHost(host, search);
                        return;
                    }
                    JSONObject list = rss.getJSONObject("list");
                    if (list == null) {
                        logEmptyHost(host, search);
                        return;
                    }
                    // The code reads video as an array only when recordcount exceeds 1 and as a
                    // single object otherwise.
                    int recordcount = list.getIntValue("recordcount");
                    if (recordcount > 1) {
                        //多条搜索结果
                        JSONArray video = list.getJSONArray("video");
                        for (int i = 0; i < video.size(); i++) {
                            JSONObject obj = video.getJSONObject(i);
                            String name = obj.getString("name");
                            String id = obj.getString("id");
                            String note = obj.getString("note");
                            // An empty note becomes the placeholder, and the placeholder leaves
                            // the summary as the bare name: name "X" with note "HD" gives "X[HD]",
                            // with no note just "X".
                            if (TextUtils.isEmpty(note)) {
                                note = "暂无资料";
                            }
                            String last = obj.getString("last");
                            String type = obj.getString("type");
                            MovieDetail movie = new MovieDetail();
                            if (note.equals("暂无资料")) {
                                movie.setSummary(name);
                            } else {
                                movie.setSummary(name + "[" + note + "]");
                            }
                            // Row fields are reused for detail data: genre holds the id, year the
                            // note, poster the host. openDetail reads them back from these fields.
                            movie.setGenre(id);
                            movie.setYear(note);
                            movie.setRating(formatDate(last));
                            movie.setTitle(type);
                            movie.setOrigin(origin);
                            movie.setPoster(host);
                            // Posts one task per row; the task adds the row only if no newer
                            // search has started, and notifies the insert at the new last index.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (search == searchId) {
                                        resultAdapter.getDatas().add(movie);
                                        resultAdapter.notifyItemInserted(resultAdapter.getItemCount() - 1);
                                    }
                                }
                            });
                        }
                    } else {
                        // A recordcount of 0 or 1, or a missing one, which getIntValue reads as 0,
                        // lands here; a missing video then counts as an empty host.
                        JSONObject video = list.getJSONObject("video");
                        if (video == null) {
                            logEmptyHost(host, search);
                            return;
                        }
                        String name = video.getString("name");
                        String id = video.getString("id");
                        String note = video.getString("note");
                        if (TextUtils.isEmpty(note)) {
                            note = "暂无资料";
                        }
                        String last = video.getString("last");
                        String type = video.getString("type");
                        MovieDetail movie = new MovieDetail();
                        if (note.equals("暂无资料")) {
                            movie.setSummary(name);
                        } else {
                            movie.setSummary(name + "[" + note + "]");
                        }
                        movie.setGenre(id);
                        movie.setYear(note);
                        movie.setRating(formatDate(last));
                        movie.setTitle(type);
                        movie.setOrigin(origin);
                        movie.setPoster(host);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (search == searchId) {
                                    resultAdapter.getDatas().add(movie);
                                    resultAdapter.notifyItemInserted(resultAdapter.getItemCount() - 1);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception, including a failed body read or a null video array, is only
                    // logged. Rows posted before it stay, and the host still counts as finished
                    // below.
                    Log.e(TAG, "错误解析的host：" + host);
                    e.printStackTrace();
                }
                incrementProgress(search);
            }
        });
    }

    /**
     * Sends the detail query for one row as a JSON parameter object. DetailCallback receives the
     * row's note as title and the site name as source.
     */
    private void openDetail(String host, String rid, String source, final String title) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "zylist");
        params.put("state", "scr");
        params.put("host", host);
        // rid+"" turns a null id into the text "null".
        params.put("id", rid+"");
        Request request = buildGetRequest("c", JSON.toJSONString(params));
        DetailCallback callback = new DetailCallback(this, title, source);
        httpClient.newCall(request).enqueue(callback);
    }
}
