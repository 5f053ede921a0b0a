/*
 * Shows a list of film entries fetched page by page from a remote JSON service, using the id and
 * title passed in the launching Intent. onCreate builds the HTTP client, the views, the adapter
 * and the pull-to-refresh layout, in that order. The refresh and load-more listeners both go
 * through loadData, which sends an asynchronous GET and moves the shared page counter on when a
 * reply arrives. Each reply is parsed into DoubanEntry objects, which are added to the adapter's
 * list on the UI thread; on the first page the list is cleared first. Failures show an error panel
 * with a retry button when nothing is listed, or a toast when items are already shown.
 */
package com.torvabex.kdziyuan;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import app.common.UpdateBaseActivity;
import app.model.DoubanEntry;
import app.ui.RefreshFooterView;
import app.ui.RefreshHeaderView;

import com.github.anzewei.parallaxbacklayout.ParallaxBack;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ParallaxBack
public class PiandanActivity extends UpdateBaseActivity {
    public static final String TAG = "PiandanActivity";
    /**
     * Built once in initHttpClient and reused by every loadData call.
     */
    public OkHttpClient httpClient;
    /**
     * Copied from the "id" Intent extra and sent as the id parameter of every request.
     */
    public String activityId;
    public RefreshLayout refreshLayout;
    /**
     * Starts as the same list the adapter was built with (see createDataList). Each parsed reply
     * then points it at that reply's new batch, so after the first reply it is no longer the
     * adapter's list.
     */
    public ArrayList<DoubanEntry> dataList;
    public CommonAdapter<DoubanEntry> adapter;
    /**
     * Page number for the next request. A refresh sets it to 0 and each reply raises it by one, so
     * requests carry 0, 1, 2 and so on. The reply that brings it to 1 is treated as the first
     * page.
     */
    public int page = 0;
    /**
     * Error panel that showErrorState shows in place of the refresh layout and the retry button
     * hides again.
     */
    public LinearLayout noMoreLayout;
    /**
     * Text inside that panel that receives the error message.
     */
    public TextView stateText;


    public void iv_back_click(View v) {
        PiandanActivity.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_list);
        // Order matters: initRefreshLayout goes last because it ends by calling autoRefresh(). The listeners
        // it registers call loadData, which uses httpClient, activityId and the adapter set up by
        // the earlier steps.
        initHttpClient();
        initViews();
        initRecyclerView();
        initRefreshLayout();
    }

    private void initHttpClient() {
        Context context = getAppContext();
        // Timeout and cache lifetime are the static values held by UpdateBaseActivity, not
        // settings of this screen.
        httpClient = UpdateBaseActivity.buildHttpClient(context, UpdateBaseActivity.timeoutSeconds, UpdateBaseActivity.offlineCacheHours);
    }

    private void initViews() {
        Intent intent = getIntent();
        activityId = intent.getStringExtra("id");
        // All spaces are removed from the title before it goes into the toolbar. For example, "Top
        // 10 Films" shows as "Top10Films".
        String name = intent.getStringExtra("title").replace(" ", "");
        TextView tv_title = findViewById(R.id.tv_piandan_toolbar_title);
        tv_title.setText(name);
        noMoreLayout = findViewById(R.id.item_nomore_ll);
        stateText = findViewById(R.id.item_rv_state_tv);
        Button stateButton = findViewById(R.id.item_rv_state_bt);
        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick already runs on the UI thread, so this Runnable runs at once. It undoes
                // the visibility swap made by showErrorState and calls autoRefresh() again, as
                // initRefreshLayout does at its end.
                PiandanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PiandanActivity.getNoMoreLayout(PiandanActivity.this).setVisibility(View.GONE);
                        PiandanActivity.getRefreshLayout(PiandanActivity.this).getLayout().setVisibility(View.VISIBLE);
                        PiandanActivity.getRefreshLayout(PiandanActivity.this).autoRefresh();
                    }
                });
            }
        });


    }


    private void initRecyclerView() {
        RecyclerView piandanRecyclerView = findViewById(R.id.recycler_piandan);
        // The adapter is built over the list that createDataList returns, and getDatas() gives
        // back that list. Later replies change its contents through getDatas() and do not replace
        // it.
        adapter = new CommonAdapter<DoubanEntry>(this, R.layout.item_tab_list, createDataList()) {
            @Override
            public void convert(ViewHolder helper, final DoubanEntry doubanEntry, int position) {

                // The entry fields hold the JSON values under other names (see loadData). summary
                // is the title, year is the blurb and genre is the card subtitle.
                String summary = doubanEntry.getSummary();
                double rating = doubanEntry.getRating();
                String year = doubanEntry.getYear();
                String cardSubTitle = doubanEntry.getGenre();

                helper.setText(R.id.tv_item_piandan_title, summary);
                helper.setText(R.id.tv_item_piandan_rating, String.valueOf(rating));
                helper.setText(R.id.tv_item_piandan_cardtitle, cardSubTitle);
                helper.setText(R.id.tv_item_piandan_blurb, year);
                // The bar shows half the rating on a five-star scale, so 8.6 becomes 4.3. Going
                // through Double.toString makes the float take the printed decimal value.
                helper.setRating(R.id.rb_item_piandan, Float.valueOf(Double.toString(rating)) / 2);

                final ImageView picView = (ImageView) helper.getView(R.id.iv_item_piandan);
                // loading animation runs until the image load finishes or fails
                final ObjectAnimator animator = ObjectAnimator.ofInt(picView, "ImageLevel", 0, 10000);
                // ObjectAnimator drives setImageLevel on picView. 0 to 10000 is the full Drawable
                // level range, swept every 800 ms with no end, so the cancel calls in both
                // callbacks below are what stop it, or the next bind of this view starting its own
                // (Glide drops the old request without calling back).
                animator.setDuration(800);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setAutoCancel(true);
                animator.start();
                // getAuthor holds the "pic" value from the reply, so it is the image address
                // loaded here.
                Glide.with(PiandanActivity.this).load(doubanEntry.getAuthor())
                        .placeholder(R.drawable.movie_loading_anim)
                        .error(R.drawable.movie_piandan_error)
                        .centerCrop().crossFade(1000)
                        .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                                animator.cancel();
                                // Returning false lets Glide still put the error drawable into
                                // picView. The listener only stops the animation.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                animator.cancel();
                                // Returning false lets Glide show the loaded image itself with the
                                // 1000 ms cross-fade.
                                return false;
                            }
                        })
                        .into(picView);

            }
        };
        piandanRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
                // Each extra is read from the shown list at the tapped position. The keys turn the
                // values back into the JSON names they came from: author back to pic, summary to
                // title, genre to card_subtitle, director to genre and cover to actor.
                Intent intent = new Intent(PiandanActivity.this, PianDanMoreActivity.class);
                intent.putExtra("pic", PiandanActivity.getAdapter(PiandanActivity.this).getDatas().get(position).getAuthor());
                intent.putExtra("title", PiandanActivity.getAdapter(PiandanActivity.this).getDatas().get(position).getSummary());
                intent.putExtra("card_subtitle", getAdapter(PiandanActivity.this).getDatas().get(position).getGenre());
                // rating goes in as a double extra, not a string.
                intent.putExtra("rating", getAdapter(PiandanActivity.this).getDatas().get(position).getRating());
                intent.putExtra("genre", getAdapter(PiandanActivity.this).getDatas().get(position).getDirector());
                intent.putExtra("actor", getAdapter(PiandanActivity.this).getDatas().get(position).getCover());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }

        });

    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.sl_piandan);

        RefreshHeaderView refreshHeaderView = new RefreshHeaderView(this);
        RefreshFooterView refreshFooterView = new RefreshFooterView(this);
        refreshLayout.setRefreshHeader(refreshHeaderView);
        refreshLayout.setRefreshFooter(refreshFooterView);
        refreshLayout.s(true);
        refreshLayout.i(true);
        refreshLayout.e(true);
        refreshLayout.j(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Resetting to 0 means the next reply raises page to 1. That marks it as the first
                // page, so the old list is cleared before the new items are added.
                page = 0;
                PiandanActivity.reloadData(PiandanActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more keeps page as the last reply left it, so it asks for the next page
                // number.
                PiandanActivity.reloadData(PiandanActivity.this);
            }
        });
        // Starts the first load as soon as the screen is built, which goes through the onRefresh
        // listener above.
        refreshLayout.autoRefresh();
    }

    private void loadData() {
        final Map<String, String> params = new HashMap<>();
        params.put("type", "douban_piandan_list");
        // page is read here, when the request is built, not when the reply arrives.
        params.put("page", String.valueOf(page));
        params.put("id", activityId);

        // All three parameters travel as one JSON text built from the map, passed to
        // buildGetRequest with the name "c".
        Request apiReq = UpdateBaseActivity.buildGetRequest("c", JSON.toJSONString(params));

        // enqueue delivers the reply on an OkHttp background thread, not the UI thread.
        httpClient.newCall(apiReq).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                // Both the refresh header and the load-more footer are stopped, since either
                // gesture may have started this request.
                PiandanActivity.getRefreshLayout(PiandanActivity.this).finishRefresh();
                PiandanActivity.getRefreshLayout(PiandanActivity.this).finishLoadMore();
                // With nothing listed yet, the error panel replaces the list so its button can
                // retry. Otherwise the loaded items stay and only a toast appears.
                if(PiandanActivity.getAdapter(PiandanActivity.this).getDatas().size()==0){
                    PiandanActivity.showErrorView(PiandanActivity.this, "网络访问错误");
                }else{
                    PiandanActivity.showToastFromActivity(PiandanActivity.this, "网络访问错误");
                }
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) throws IOException {
                // page is raised as soon as any reply arrives, before the body is read or checked.
                // A refresh that set 0 now has 1.
                page++;
                final boolean firstPage = page == 1;
                PiandanActivity.getRefreshLayout(PiandanActivity.this).finishRefresh();
                PiandanActivity.getRefreshLayout(PiandanActivity.this).finishLoadMore();
                // string() reads the whole body into memory, and a response body can be read this
                // way only once.
                String jsonBody = httpResponse.body().string();
                try {
                    JSONObject rootJO = JSON.parseObject(jsonBody);
                    // A non-empty webMsg is shown as a toast and the reply's items are ignored.
                    // page has already been raised above.
                    String msg = rootJO.getString("webMsg");
                    if (!TextUtils.isEmpty(msg)) {
                        PiandanActivity.this.showToast(msg);
                        return;
                    }
                    // A missing MagSearch array comes back as null, so size() throws and control
                    // goes to the catch below.
                    JSONArray dramaArray = rootJO.getJSONArray("MagSearch");
                    // Counts from 0 to 17 call finishLoadMoreWithNoMoreData(). A full page of 18 does not.
                    int size;
                    // a short page means there is nothing more to load
                    if((size=dramaArray.size())<18){
                        PiandanActivity.getRefreshLayout(PiandanActivity.this).finishLoadMoreWithNoMoreData();
                    }
                    // Each reply builds its own batch, which is also stored in dataList.
                    final ArrayList<DoubanEntry> batch = dataList = new ArrayList<>();
                    for (int i = 0; i < dramaArray.size(); i++) {
                        JSONObject jo = dramaArray.getJSONObject(i);
                        // Names cross over here. The "pic" value is stored as the entry's author
                        // and "title" as its summary, which is how convert and the click handler
                        // read them.
                        String summary = jo.getString("pic");
                        String author = jo.getString("title");
                        // getDoubleValue gives 0 for a missing rating, so such an entry shows
                        // "0.0" and no stars.
                        double rating = jo.getDoubleValue("rating");
                        String year = jo.getString("blurb");
                        String cardSubTitle = jo.getString("card_subtitle");
                        String genre = jo.getString("genre");
                        String actors = jo.getString("actor");
                        DoubanEntry doubanEntry = new DoubanEntry();
                        doubanEntry.setSummary(author);
                        doubanEntry.setAuthor(summary);
                        doubanEntry.setRating(rating);
                        doubanEntry.setYear(year);
                        doubanEntry.setGenre(cardSubTitle);
                        doubanEntry.setCover(actors);
                        doubanEntry.setDirector(genre);
                        batch.add(doubanEntry);
                    }
                    // The adapter's list is changed, and notifyDataSetChanged() called, only inside runOnUiThread,
                    // not in the network callback itself. It reads this reply's batch and
                    // firstPage, which a later reply cannot change first.
                    PiandanActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (firstPage) {
                                PiandanActivity.getAdapter(PiandanActivity.this).getDatas().clear();
                            }
                            PiandanActivity.getAdapter(PiandanActivity.this).getDatas().addAll(batch);
                            PiandanActivity.getAdapter(PiandanActivity.this).notifyDataSetChanged();
                        }
                    });

                } catch (Exception e) {
                    // A failure while reading the JSON shows the error state only when no items
                    // are loaded. Otherwise the shown items stay and a toast appears.
                    if (PiandanActivity.getAdapter(PiandanActivity.this).getDatas().size() == 0) {
                        PiandanActivity.showErrorView(PiandanActivity.this, "数据加载失败");
                    } else {
                        PiandanActivity.showToastFromActivity(PiandanActivity.this, "数据加载失败");
                    }
                }

            }
        });
    }

    /**
     * Creates the adapter's backing list and also stores it in dataList, so both start as one
     * object.
     */
    private List<DoubanEntry> createDataList() {
        dataList = new ArrayList<>();
        return dataList;
    }

    /**
     * Static accessors like this one give the anonymous listeners and Runnables the activity's
     * fields through an explicit instance.
     */
    public static CommonAdapter<DoubanEntry> getAdapter(PiandanActivity piandanActivity) {
        return piandanActivity.adapter;
    }

    public static RefreshLayout getRefreshLayout(PiandanActivity piandanActivity) {
        return piandanActivity.refreshLayout;
    }

    public static int getPage(PiandanActivity piandanActivity) {
        return piandanActivity.page;
    }

    /**
     * Both refresh and load-more call loadData through here.
     */
    public static void reloadData(PiandanActivity piandanActivity) {
        piandanActivity.loadData();
    }

    public static ArrayList getDataList(PiandanActivity piandanActivity) {
        return piandanActivity.dataList;
    }

    public static LinearLayout getNoMoreLayout(PiandanActivity piandanActivity) {
        return piandanActivity.noMoreLayout;
    }

    public static TextView getStateText(PiandanActivity piandanActivity) {
        return piandanActivity.stateText;
    }
    public static void showToastFromActivity(PiandanActivity piandanActivity, String msg) {
        piandanActivity.showToast(msg);
    }
    /**
     * Posts the toast to the UI thread, so the OkHttp callbacks can call it. It uses the
     * downloading color, not the error color that showErrorState uses.
     */
    private void showToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateBaseActivity.showToast(PiandanActivity.this, msg, UpdateBaseActivity.downloadingColor);
            }
        });
    }
    public static void showErrorView(PiandanActivity piandanActivity, String msg) {
        piandanActivity.showErrorState(msg);
    }

    /**
     * Hides the whole refresh layout and shows the panel with msg, plus a toast in the error
     * color. The retry button undoes the visibility change.
     */
    private void showErrorState(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PiandanActivity.getNoMoreLayout(PiandanActivity.this).setVisibility(View.VISIBLE);
                PiandanActivity.getRefreshLayout(PiandanActivity.this).getLayout().setVisibility(View.GONE);
                PiandanActivity.getStateText(PiandanActivity.this).setText(msg);
                UpdateBaseActivity.showToast(PiandanActivity.this, msg, UpdateBaseActivity.errorColor);
            }
        });
    }
}
