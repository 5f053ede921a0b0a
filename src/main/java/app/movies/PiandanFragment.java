/*
 * Shows a paged list of Movie items fetched over HTTP, with pull-to-refresh and load-more driving
 * each request. Every request sends a JSON parameter map carrying the current page. The response's
 * array becomes Movie objects, which on the UI thread either replace the list (first page) or are
 * appended to it. The page counter is the shared state: a refresh resets it to 0, and every
 * response reaching onResponse advances it by one before parsing. When the list is empty, failures
 * show a full error panel with a reload button; otherwise they only toast. Tapping an item opens
 * PiandanActivity with that item's id and title.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.UpdateBaseActivity;
import app.model.Movie;
import app.ui.RefreshFooterView;
import app.ui.RefreshSecondFloorHeader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import com.scwang.smartrefresh.layout.header.TwoLevelHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvabex.kdziyuan.PiandanActivity;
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

public class PiandanFragment extends Fragment {
    public static final String ARG_PARAM1 = "param1";
    /**
     * At first this refers to the list handed to the adapter by resetItems; each response then
     * points it at that response's batch through setItems.
     */
    public ArrayList<Movie> items;
    public OkHttpClient client;
    public CommonAdapter<Movie> adapter;
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public LinearLayout noMoreLayout;
    public TextView stateText;

    /**
     * The page number sent with the next request: 0 after a refresh, then raised by one on every
     * response reaching onResponse. Failed calls leave it unchanged.
     */
    public int page = 0;

    public PiandanFragment() {
    }

    /**
     * Stores param1 in the arguments bundle under ARG_PARAM1 and returns the new fragment.
     */
    public static PiandanFragment newInstance(String param1) {
        PiandanFragment frag = new PiandanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment container attaches the returned
        // view itself.
        View root = inflater.inflate(R.layout.fragment_tab_1, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        noMoreLayout = root.findViewById(R.id.item_nomore_ll);
        stateText = root.findViewById(R.id.item_rv_state_tv);

        // The reload button undoes showError: it hides the error panel, shows the refresh layout
        // again and calls autoRefresh, which runs onRefresh and so restarts from page 0.
        Button reloadBt = root.findViewById(R.id.item_rv_state_bt);
        reloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noMoreLayout.setVisibility(View.GONE);
                        refreshLayout.getLayout().setVisibility(View.VISIBLE);
                        refreshLayout.autoRefresh(); // triggers auto pull to refresh
                    }
                });
            }
        });

        // Both steps need the views found above. initRefresh comes last because it starts the
        // first refresh, whose callbacks read the adapter.
        initAdapter();
        initRefresh(root);

        return root;
    }

    private void initAdapter() {
        // The adapter is seeded with a fresh empty list from resetItems; convert binds one Movie
        // to one row each time a row is shown.
        adapter = new CommonAdapter<Movie>(getActivity(), R.layout.item_tab_1, resetItems()) {
            @Override
            public void convert(ViewHolder holder, Movie item, int position) {
                holder.setText(R.id.tv_title, item.getTitle());
                // The count string sits between fixed text; a null count prints as "null".
                holder.setText(R.id.tv_rate, "共" + item.getCount() + "部");
                ImageView movieImageView = (ImageView) holder.getView(R.id.iv_gallery);

                // Cycles the placeholder's drawable level across the full 0–10000 range while the
                // picture loads. Each bind starts a new animator, which cancels the one a previous
                // bind left on this view, as Glide drops that request without calling back.
                ObjectAnimator anim = ObjectAnimator.ofInt(movieImageView, "ImageLevel", new int[]{0, 10000});
                anim.setDuration(800);//动画周期
                anim.setRepeatCount(ObjectAnimator.INFINITE);//重复次数-1表示重复开始
                anim.setAutoCancel(true);
                anim.start();

                // Loads the picture with a placeholder and an error drawable, cropped to fill and
                // faded in over 1000 ms, into the row's image view.
                Glide.with(getActivity()).load(item.getPic())
                        .placeholder(R.drawable.movie_piandan_loading_anim)
                        .error(R.drawable.movie_piandan_error)
                        .centerCrop()
                        .crossFade(1000)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                anim.cancel();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                anim.cancel();
                                return false;
                            }
                        })
                        .into(movieImageView);
            }
        };
        // Item clicks open the detail screen; long clicks return false so they are not consumed.
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                Intent intent = new Intent(PiandanFragment.this.getActivity(), PiandanActivity.class);
                // The id and title come from the adapter's current data at the tapped position, so
                // they match what the row showed when it was tapped.
                intent.putExtra("id", ((PiandanFragment.this.getAdapter(PiandanFragment.this)).getDatas().get(position)).getId());
                intent.putExtra("title", ((PiandanFragment.this.getAdapter(PiandanFragment.this)).getDatas().get(position)).getTitle());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // scroll states: 0 idle, 1 dragging, 2 settling
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Image requests are paused while the list is dragged or settling and resumed
                    // once it is idle. getContext is null when the fragment is detached, so Glide
                    // is skipped in that case.
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).resumeRequests();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }


    private void initRefresh(View root) {
        // A second-floor header using the root view is wrapped by the TwoLevelHeader from the
        // layout. Its floor rate of 3.5 lies below its max rate of 4.0, which matches the header
        // max drag rate set on the layout below.
        RefreshSecondFloorHeader secondFloorHeader = new RefreshSecondFloorHeader(getContext());
        secondFloorHeader.setSecondView(root);
        TwoLevelHeader header = (TwoLevelHeader) root.findViewById(R.id.header);
        header.setRefreshHeader(secondFloorHeader);
        header.setFloorRage(3.5f);
        header.setMaxRage(4.0f);
        // header, footer and behaviour of the refresh layout
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(new RefreshFooterView(getContext()));
        refreshLayout.setHeaderMaxDragRate(4.0f);
        refreshLayout.h(45.0f);
        refreshLayout.s(true);
        refreshLayout.i(true);
        refreshLayout.e(true);
        refreshLayout.j(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 0;
                fetchPage();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                fetchPage();
            }
        });

        refreshLayout.o(true);
        // This runs onRefresh, so the first load goes through the same reset-to-0 path as a manual
        // pull.
        refreshLayout.autoRefresh();  // triggers auto pull to refresh
    }

    private void fetchPage() {
        // The fixed type and the page as decimal text (page 3 gives "3") are serialized by
        // fastjson into one JSON object string and passed with "c" to buildGetRequest.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "douban_piandan");
        params.put("page", String.valueOf(page));

        Request request = UpdateBaseActivity.buildGetRequest("c", JSON.toJSONString(params));
        // The call runs asynchronously, and OkHttp delivers its callbacks on a background thread,
        // which is why list and view changes are posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (getAdapter(PiandanFragment.this).getDatas().size() == 0) {
                    showError("网络访问错误");
                } else {
                    showMessage("网络访问错误");
                }
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) throws IOException {
                // The page is raised before anything is parsed. firstPage is true only when this
                // response takes page from 0 to 1, as after a refresh.
                page += 1;
                final boolean firstPage = page == 1;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // The whole body is read as one string. This read sits outside the try, so an
                // IOException here leaves onResponse without showing the panel or a toast.
                String jsonString = httpResponse.body().string();
                try {

                    JSONObject dict = JSON.parseObject(jsonString);
                    // A non-empty webMsg is shown as a toast, and the method returns without
                    // touching the list; refresh and load-more have already been finished above.
                    String webMsg = dict.getString("webMsg");
                    if (!TextUtils.isEmpty(webMsg)) {
                        showMessage(webMsg);
                        return;
                    }

                    // fastjson returns null when "MagSearch" is missing, so the size call throws
                    // and the catch below reports a load failure.
                    JSONArray jsonArray = dict.getJSONArray("MagSearch");
                    int arrSize = jsonArray.size();
                    // A full page is treated as 18 items: a batch of 0 to 17 marks the end.
                    if (arrSize < 18) {
                        refreshLayout.finishLoadMoreWithNoMoreData();//这句话是设置没有更多数据了
                    }
                    // setItems stores this new batch list in items and returns it, so the loop
                    // fills the same list that items now refers to.
                    final ArrayList<Movie> batch = setItems(PiandanFragment.this, new ArrayList<Movie>());
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject o = jsonArray.getJSONObject(i);

                        // getString returns null for a missing key, and that null is stored in the
                        // Movie unchanged.
                        String title = o.getString("title");
                        String pic = o.getString("pic");
                        String id = o.getString("id");
                        String count = o.getString("count");

                        Movie item = new Movie();
                        item.setTitle(title);
                        item.setPic(pic);
                        item.setId(id);
                        item.setCount(count);
                        batch.add(item);
                    }
                    // List changes happen on the UI thread, from this response's batch and
                    // firstPage, which a later response cannot change first. If the fragment is
                    // detached, the batch is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (firstPage) {
                                    (getAdapter(PiandanFragment.this)).getDatas().clear();
                                }
                                (getAdapter(PiandanFragment.this)).getDatas().addAll(batch);
                                (getAdapter(PiandanFragment.this)).notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception ex) {
                    // A parse failure shows the error panel only when the list is empty. Otherwise
                    // it only toasts.
                    if (getAdapter(PiandanFragment.this).getDatas().size() == 0) {
                        showError("数据加载失败");
                    } else {
                        showMessage("数据加载失败");
                    }
                }

            }
        });
    }

    /**
     * Creates a new empty list, stores it in items and returns it; it is used to seed the adapter.
     */
    private ArrayList<Movie> resetItems() {
        items = new ArrayList<>();
        return items;
    }

    /**
     * Swaps the refresh layout for the error panel, puts the message into the state text and
     * toasts it in the error color. Nothing happens once the fragment has no activity.
     */
    private void showError(String errorMessage) {
        if (getActivity() != null) {
            final String errStr = errorMessage;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    noMoreLayout.setVisibility(View.VISIBLE);
                    refreshLayout.getLayout().setVisibility(View.GONE);

                    stateText.setText(errStr);
                    UpdateBaseActivity.showToast(getActivity(), errStr, UpdateBaseActivity.errorColor);
                }
            });
        }
    }

    /**
     * Toasts in the downloading color only, leaving the list and layout as they are; nothing
     * happens when the fragment is detached.
     */
    private void showMessage(String message) {
        if (getActivity() != null) {
            final String toast = message;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    UpdateBaseActivity.showToast(getActivity(), toast, UpdateBaseActivity.downloadingColor);
                }
            });
        }
    }

    private void initClient() {
        // The timeout and offline cache duration come from shared UpdateBaseActivity values, so
        // every request from this fragment uses the same settings.
        this.client = UpdateBaseActivity.buildHttpClient(getContext(), UpdateBaseActivity.timeoutSeconds, UpdateBaseActivity.offlineCacheHours);
    }


    /**
     * These static helpers take a fragment instance and read or write its fields or call its
     * private methods; setPage and setItems return the value they store.
     */
    public static LinearLayout getNoMoreLayout(PiandanFragment mainFrag) {
        return mainFrag.noMoreLayout;
    }

    public static RefreshLayout getRefreshLayout(PiandanFragment mainFrag) {
        return mainFrag.refreshLayout;
    }

    public static CommonAdapter<Movie> getAdapter(PiandanFragment mainFrag) {
        return mainFrag.adapter;
    }

    public static int getPage(PiandanFragment mainFrag) {
        return mainFrag.page;
    }

    public static ArrayList<Movie> getItems(PiandanFragment mainFrag) {
        return mainFrag.items;
    }

    public static TextView getStateText(PiandanFragment mainFrag) {
        return mainFrag.stateText;
    }

    public static void loadNextPage(PiandanFragment mainFrag) {
        // Fetches with whatever page is current, without resetting it, so the response is appended
        // unless page was 0.
        mainFrag.fetchPage();
    }

    public static int setPage(PiandanFragment mainFrag, int v) {
        // Changing page before a fetch changes both which page is requested and whether the
        // response counts as the first page, which happens only when it becomes 1.
        mainFrag.page = v;
        return v;
    }

    public static void showMessage(PiandanFragment mainFrag, String message) {
        mainFrag.showMessage(message);
    }


    public static ArrayList<Movie> setItems(PiandanFragment mainFrag, ArrayList<Movie> v) {
        mainFrag.items = v;
        return v;
    }

    public static void showError(PiandanFragment mainFrag, String errorMessage) {
        mainFrag.showError(errorMessage);
    }


}
