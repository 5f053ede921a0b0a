/*
 * Lists movie search results for a keyword in a RecyclerView inside a pull-to-refresh layout,
 * fetching them page by page over HTTP. The first time the fragment is visible with its view built
 * it triggers a refresh; refresh resets page to 0 and load-more keeps it, and both call loadData,
 * which queues an OkHttp request for the keyword and page. Responses are parsed off the UI thread
 * into Review objects, and each batch is posted to the UI thread to replace or extend the
 * adapter's data. Failures show an error layout when nothing is listed, otherwise a toast; tapping
 * an item opens PianDanMoreActivity.
 */
package app.movies;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import app.model.Review;
import app.common.UpdateBaseActivity;
import app.ui.RefreshFooterView;
import app.ui.RefreshHeaderView;

import com.torvabex.kdziyuan.PianDanMoreActivity;
import com.torvabex.kdziyuan.R;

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
import java.util.Map;

public class MovieListFragment extends Fragment {
    /**
     * Shared key under which newInstance stores the keyword and onCreate reads it back; both go
     * through this same static field, so they always match.
     */
    public static String argKey;
    public String keyword;
    public RecyclerView recyclerView;
    public CommonAdapter<Review> adapter;
    public RefreshLayout refreshLayout;
    public LinearLayout noMoreLayout;
    public TextView stateText;
    /**
     * Page number sent with the next request: 0 after a refresh, and advanced by one on every
     * response that arrives, including ones that end in a server message or a parse error.
     */
    public int page = 0;
    /**
     * Set the first time the fragment is shown with its view built, so later visibility changes do
     * not reload.
     */
    public boolean loaded;
    /**
     * Starts as the adapter's data list, but each response reassigns it to that response's batch,
     * so adapter.getDatas() is the list actually displayed.
     */
    public ArrayList<Review> movies;
    public OkHttpClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyword = getArguments().getString(argKey);
        // The client is built here, before onCreateView wires up the refresh listeners whose
        // loadData calls use it.
        initClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_tab_2, container, false);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.tab2_recycler_view);
        refreshLayout = contentView.findViewById(R.id.tab2_refreshLayout);
        noMoreLayout = (LinearLayout) contentView.findViewById(R.id.item_nomore_ll);
        stateText = (TextView) contentView.findViewById(R.id.item_rv_state_tv);
        // The retry button inside the error layout that showError reveals.
        Button refreshButton = (Button) contentView.findViewById(R.id.item_rv_state_bt);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes showError: hides the error layout and shows the list container again
                // before calling autoRefresh().
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noMoreLayout.setVisibility(View.GONE);
                        refreshLayout.getLayout().setVisibility(View.VISIBLE);
                        refreshLayout.autoRefresh();
                    }
                });
            }
        });
        setupList();
        setupRefresh();
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // refreshLayout is null until onCreateView has run, so a hint that arrives earlier loads
        // nothing and leaves loaded false. With the view present, the first visible hint sets
        // loaded and calls autoRefresh, which runs the refresh listener from setupRefresh.
        if (isVisibleToUser && !loaded && refreshLayout != null) {
            loaded = true;
            refreshLayout.autoRefresh();
        }
    }

    private void initClient() {
        // Timeout and offline cache duration come from shared static settings on
        // UpdateBaseActivity.
        client = UpdateBaseActivity.buildHttpClient(getContext(), UpdateBaseActivity.timeoutSeconds, UpdateBaseActivity.offlineCacheHours);
    }

    /** 设置列表样式 */
    private void setupList() {
        adapter = new CommonAdapter<Review>(getActivity(), R.layout.item_tab_2, resetMovies()) {
            @Override
            public void convert(ViewHolder holder, final Review movie, int position) {
                // Given the mapping in loadData, author holds the movie title, link holds the
                // actor string and content holds the poster URL.
                holder.setText(R.id.tab2_tv_title, movie.getAuthor());
                holder.setText(R.id.tab2_tv_rate, movie.getLink());
                final ImageView imageView = (ImageView) holder.getView(R.id.tab2_iv_gallery);
                // 0 to 10000 is the full Drawable level range; with an INFINITE repeat count it loops
                // until one of the two overrides below cancels it, or the next bind of this view
                // starts its own (Glide drops the old request without calling back).
                final ObjectAnimator animator = ObjectAnimator.ofInt(imageView, "ImageLevel", 0, 10000);
                animator.setDuration(800);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setAutoCancel(true);
                animator.start();
                // Both listener methods stop the level animation and return false, so Glide still
                // shows the loaded image with its 1000 ms cross-fade, or the error drawable on
                // failure.
                Glide.with(getActivity()).load(movie.getContent()).placeholder(R.drawable.movie_loading_anim).error(R.drawable.movie_error).centerCrop().crossFade(1000).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        animator.cancel();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        animator.cancel();
                        return false;
                    }
                }).into(imageView);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                // Sends the item's fields back out under the JSON keys they were parsed from, e.g.
                // getLink(), filled from actor, goes out as actor; position indexes
                // adapter.getDatas().
                Intent intent = new Intent(getContext(), PianDanMoreActivity.class);
                intent.putExtra("pic", adapter.getDatas().get(position).getContent());
                intent.putExtra("title", adapter.getDatas().get(position).getAuthor());
                intent.putExtra("card_subtitle", adapter.getDatas().get(position).getTitle());
                intent.putExtra("rating", adapter.getDatas().get(position).getScore());
                intent.putExtra("genre", adapter.getDatas().get(position).getDate());
                intent.putExtra("actor", adapter.getDatas().get(position).getLink());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Glide requests are paused while the list is dragged or settling and resumed once
                // it stops, so images load only when scrolling ends; the getContext() checks skip
                // this when the fragment is detached.
                super.onScrollStateChanged(recyclerView, newState);
                // 0: idle, 1: dragging, 2: settling
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).resumeRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** 刷新设置 */
    private void setupRefresh() {
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        refreshLayout.setRefreshFooter(new RefreshFooterView(getContext()));
        refreshLayout.h(45.0f);
        refreshLayout.s(true);
        refreshLayout.i(true);
        refreshLayout.e(true);
        refreshLayout.j(true);
        // Refresh resets page to 0 so the next response counts as the first page and replaces the
        // list; load more keeps page, requesting the page after the last one received.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 0;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
    }

    /** 加载数据 */
    private void loadData() {
        // The three values go out as one JSON object of strings, with the page as text, e.g. page
        // 0 becomes "0", and are passed to buildGetRequest together with "c".
        Map<String, String> map = new HashMap<>();
        map.put("type", "douban_movie");
        map.put("q", keyword);
        map.put("page", String.valueOf(page));
        Request httpRequest = UpdateBaseActivity.buildGetRequest("c", JSON.toJSONString(map));
        // OkHttp runs both callbacks on a background thread, which is why the adapter changes, the
        // error layout and the toasts are posted with runOnUiThread.
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                // Both finish calls end whichever of the refresh or load-more indicators is
                // active. With nothing listed, the full error layout replaces the list; otherwise
                // a toast keeps the existing items visible.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (adapter.getDatas().size() == 0) {
                    showError("网络访问错误");
                    return;
                }
                showToast("网络访问错误");
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) throws IOException {
                // page is advanced before parsing, so firstPage is true only for the response to a
                // request sent with page 0, e.g. refresh sends 0, this makes it 1 and the list is
                // replaced; the next load more sends 1, this makes it 2 and results are appended.
                page++;
                final boolean firstPage = page == 1;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                String jsonString = httpResponse.body().string();
                // 解析响应对象
                try {
                    JSONObject jsonObj = JSON.parseObject(jsonString);
                    // A non-empty webMsg is a server message: it is toasted and the response adds
                    // nothing to the list.
                    String msg = jsonObj.getString("webMsg");
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg);
                        return;
                    }
                    // fastjson returns null for a missing MagSearch key, so size() then throws and
                    // the catch below reports a load failure.
                    JSONArray jsonArray = jsonObj.getJSONArray("MagSearch");
                    int pageCount = jsonArray.size();
                    // Only a short page of 0 to 17 results reaches this call; one with 18 or more
                    // skips it.
                    if (pageCount < 18) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    final ArrayList<Review> batch = movies = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        String title = json.getString("title");
                        String img = json.getString("pic");
                        String director = json.getString("actor");
                        String act = json.getString("card_subtitle");
                        // getDoubleValue gives 0 when rating is absent, while the string getters
                        // give null for missing keys.
                        double rate = json.getDoubleValue("rating");
                        String genre = json.getString("genre");
                        Review movie = new Review();
                        movie.setAuthor(title);
                        movie.setContent(img);
                        movie.setLink(director);
                        movie.setTitle(act);
                        movie.setScore(rate);
                        movie.setDate(genre);
                        batch.add(movie);
                    }
                    // If the fragment has been detached, getActivity() is null and the parsed
                    // batch is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing only on the first page makes a refresh replace the
                                // list, while later pages append to it.
                                if (firstPage) {
                                    adapter.getDatas().clear();
                                }
                                // Adds this response's batch, not whatever the movies field holds
                                // when the runnable runs.
                                adapter.getDatas().addAll(batch);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A parse failure with items already shown only toasts.
                    if (adapter.getDatas().size() == 0) {
                        showError("数据加载失败");
                    } else {
                        showToast("数据加载失败");
                    }
                }
            }
        });
    }

    /**
     * Swaps the list container for the error layout and shows msg both there and as a toast; the
     * retry button set up in onCreateView reverses the swap.
     */
    private void showError(String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noMoreLayout.setVisibility(View.VISIBLE);
                    refreshLayout.getLayout().setVisibility(View.GONE);
                    stateText.setText(msg);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Toasts msg on the UI thread, doing nothing once the fragment has no activity.
     */
    private void showToast(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Stores keyword in the arguments bundle under argKey, where onCreate reads it.
     */
    public static MovieListFragment newInstance(String keyword) {
        MovieListFragment movieListFragment = new MovieListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(argKey, keyword);
        movieListFragment.setArguments(bundle);
        return movieListFragment;
    }

    /**
     * Gives a fresh empty list and keeps it in movies; setupList hands it to the adapter as its
     * data.
     */
    private ArrayList<Review> resetMovies() {
        movies = new ArrayList<>();
        return movies;
    }
}
