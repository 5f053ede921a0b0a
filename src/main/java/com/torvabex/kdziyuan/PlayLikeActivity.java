/*
 * Shows the signed-in user's favorites list, fetched page by page from a server, and lets the user
 * clear it, delete one entry, or play one. onCreate sets up the HTTP client, views, list adapter
 * and refresh layout in that order, and the refresh layout's autoRefresh starts the first
 * loadHistory. loadHistory and deleteCollection send JSON parameters through buildGetRequest and
 * handle replies on OkHttp callback threads, switching to runOnUiThread before they touch the
 * adapter's list or the empty-state views. The page field ties requests to replies: refresh and
 * clear-all reset it to 0 and every reply increments it, while selectedPosition records which row
 * a single delete removes.
 */
package com.torvabex.kdziyuan;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter.OnItemClickListener;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.common.PlayerLauncher;
import app.common.UpdateBaseActivity;
import app.model.Comment;
import app.ui.RefreshFooterView;
import app.ui.RefreshHeaderView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.github.anzewei.parallaxbacklayout.ParallaxBack;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Callback;
import okhttp3.Call;

import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@ParallaxBack
public class PlayLikeActivity extends UpdateBaseActivity {

    public static final String TAG = "PlayLikeActivity";
    public RefreshLayout refreshLayout;
    public CommonAdapter<Comment> adapter;
    /**
     * Empty-state panel, shown with stateText when there are no favorites, when not signed in, or
     * when a load fails with nothing listed; a pull-to-refresh hides it first.
     */
    public LinearLayout nomoreLayout;
    public TextView stateText;

    /**
     * Zero-based page index sent with readCollection. After the first page's reply it is 1, and
     * that value tells the UI update to replace the rows rather than append.
     */
    public int page = 0;
    public OkHttpClient httpClient;
    /**
     * Adapter index of the row whose single delete is pending; the success handler in
     * deleteCollection reads it to remove that row.
     */
    public int selectedPosition;

    /**
     * Closes the screen; the clicked View is not used.
     */
    public void apl_back_click(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlike);
        // The client has to exist before initRefreshLayout runs, because autoRefresh there calls
        // loadHistory, which enqueues on httpClient.
        initHttpClient();
        initViews();
        initRecyclerView();
        initRefreshLayout();
    }

    /**
     * Binds the empty-state views and the clear-all icon. The button in the shared empty-state
     * layout is hidden so that only the text shows.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.pl_toolbar);
        ImageView imageView = findViewById(R.id.pl_iv_delete);
        nomoreLayout = findViewById(R.id.item_nomore_ll);
        stateText = findViewById(R.id.item_rv_state_tv);
        Button button = findViewById(R.id.item_rv_state_bt);
        button.setVisibility(View.INVISIBLE);
        setSupportActionBar(toolbar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear-all confirmation. The OK handler checks the local list first, so an empty
                // list never reaches the server.
                MessageDialog.show(PlayLikeActivity.this, "提示", "是否清空收藏记录？", "确定", "取消").setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        if (adapter.getDatas().size() == 0) {
                            showToast(PlayLikeActivity.this, "还没有收藏记录哦~", downloadingColor);
                        } else {
                            // This is the same login gate as loadHistory: both loginSetting
                            // checks must pass before a delete request is sent.
                            if (loginSetting.isEnabled() && !TextUtils.isEmpty(loginSetting.getName())) {
                                WaitDialog.show(PlayLikeActivity.this, "删除记录中...").setCancelable(false);
                                // This wait dialog cannot be cancelled; deleteCollection's
                                // callbacks call TipDialog.dismiss when the server replies or the
                                // call fails.
                                startDelete(PlayLikeActivity.this, "all", null);
                            } else {
                                showToast(PlayLikeActivity.this, "您还没有登录哦~", downloadingColor);
                            }
                        }
                        return false;
                    }
                }).setButtonOrientation(LinearLayout.VERTICAL).setCancelable(false);
            }
        });
    }

    private void initHttpClient() {
        httpClient = buildHttpClient(getAppContext(), 0, offlineCacheHours);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.pl_rv);
        // The adapter owns the list from createEmptyList. Every later change goes through
        // adapter.getDatas() on the UI thread and is followed by a notify call.
        adapter = new CommonAdapter<Comment>(this, R.layout.item_play_history, createEmptyList()) {
            @Override
            public void convert(ViewHolder helper, Comment item, int position) {
                // the stored timestamp is in seconds
                String time = formatTime(Long.parseLong(item.getTime() + "000"));
                // Comment serves as the row model: author holds the video name, avatar the video
                // id and time the timestamp, as filled in by loadHistory.
                helper.setText(R.id.item_ph_title, item.getAuthor());
                helper.setText(R.id.item_ph_time, time);
                helper.setVisible(R.id.item_ph_from, false);
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // Menu index 0 deletes the tapped entry and index 1 plays it; the menu title is
                // the entry's name.
                BottomMenu.show(PlayLikeActivity.this, new String[]{"删除此记录", "播放"}, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        switch (index) {
                            case 0:
                                // Stored before the request so that the reply handler knows which
                                // row to remove.
                                selectedPosition = position;
                                WaitDialog.show(PlayLikeActivity.this, "删除记录中...").setCancelable(false);
                                // The row's time value identifies the entry; deleteCollection
                                // appends it after '#' to the encoded user name.
                                startDelete(PlayLikeActivity.this, "one", adapter.getDatas().get(position).getTime());
                                break;
                            case 1:
                                // Before the player starts, a row with the current local time and
                                // "我的收藏" as its source goes into the local playHistory table. The
                                // avatar field holds the address to play.
                                String time = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
                                DataTable.query("playHistory").insert(new DataRecord()
                                        .put("ph_title", adapter.getDatas().get(position).getAuthor())
                                        .put("ph_from", "我的收藏")
                                        .put("ph_time", time)
                                        .put("ph_url", adapter.getDatas().get(position).getAvatar()));
                                new PlayerLauncher(PlayLikeActivity.this)
                                        .setTitle(adapter.getDatas().get(position).getAuthor())
                                        .setUrl(adapter.getDatas().get(position).getAvatar())
                                        .start();
                                break;
                            default:
                                break;
                        }
                    }
                }).setTitle(adapter.getDatas().get(position).getAuthor());
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends a deleteCollection request. State "all" clears everything, and any other state removes
     * the single entry named by openID. Only a body equal to "right" counts as success. Example
     * openID for one entry: user name "abc" and id "1600000000" give "abc#1600000000", and
     * URLEncoder turns a space in the name into "+".
     */
    private void deleteCollection(final String state, String openID) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "deleteCollection");
            params.put("state", state);
            if (TextUtils.equals(state, "all")) {
                params.put("openID", URLEncoder.encode(loginSetting.getName(), "UTF-8"));
            } else {
                params.put("openID", URLEncoder.encode(loginSetting.getName(), "UTF-8") + "#" + openID);
            }
            String json = JSON.toJSONString(params);
            Request request = buildGetRequest("c", json);
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the wait dialog closes and the list stays as it was.
                    TipDialog.dismiss();
                    showToastMessage(PlayLikeActivity.this, "网络访问错误");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    TipDialog.dismiss();
                    // Any body other than exactly "right", including an empty one, takes the
                    // failure branch below.
                    String data = response.body().string();
                    if (TextUtils.equals(data, "right")) {
                        if (TextUtils.equals(state, "all")) {
                            // Resetting page makes the next load-more or refresh ask for the first
                            // page again.
                            page = 0;
                            PlayLikeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.getDatas().clear();
                                    adapter.notifyDataSetChanged();
                                    nomoreLayout.setVisibility(View.VISIBLE);
                                    stateText.setText("我的收藏空空如也~");
                                }
                            });
                        } else {
                            PlayLikeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Removing the item and then calling notifyItemRemoved updates
                                    // only that row. If it was the last row, the empty-state panel
                                    // appears.
                                    adapter.getDatas().remove(selectedPosition);
                                    adapter.notifyItemRemoved(selectedPosition);
                                    showToast(PlayLikeActivity.this, "删除记录成功", successColor);
                                    if (adapter.getDatas().size() == 0) {
                                        nomoreLayout.setVisibility(View.VISIBLE);
                                        stateText.setText("我的收藏空空如也~");
                                    }
                                }
                            });
                        }
                    } else {
                        // showToastMessage goes through showToast(String), which posts to the UI
                        // thread itself, so it can be called from this callback thread.
                        if (TextUtils.equals(state, "all")) {
                            showToastMessage(PlayLikeActivity.this, "清空失败，未知原因");
                        } else {
                            showToastMessage(PlayLikeActivity.this, "删除失败，未知原因");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors while encoding the name or building and enqueuing the request end here with a
            // toast, and the list is unchanged.
            showToast("数据加载错误");
            e.printStackTrace();
        }
    }

    /**
     * Pull-down reloads from page 0 and pull-up fetches the current page. The autoRefresh at the
     * end starts the first load, so this has to run after the adapter exists.
     */
    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.pl_sl);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setRefreshFooter(new RefreshFooterView(this));
        refreshLayout.h(45.0F);
        refreshLayout.s(true);
        refreshLayout.i(true);
        refreshLayout.e(true);
        refreshLayout.j(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                PlayLikeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The empty-state panel is hidden before reloading, and a reply that is
                        // still empty shows it again.
                        nomoreLayout.setVisibility(View.INVISIBLE);
                    }
                });
                // Reset before loading so that the reply raises page to 1 and the rows are
                // replaced.
                page = 0;
                loadHistory();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // No reset here: the request uses the page left by the last reply, so the rows are
                // appended.
                loadHistory();
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * Fetches one page of favorites for the signed-in user. Without sign-in no request is sent;
     * the panel shows a message and the refresh layout is hidden.
     */
    private void loadHistory() {
        try {
            if (loginSetting.isEnabled() && !TextUtils.isEmpty(loginSetting.getName())) {
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "readCollection");
                params.put("page", String.valueOf(page));
                params.put("openID", URLEncoder.encode(loginSetting.getName(), "UTF-8"));
                String json = JSON.toJSONString(params);
                Request request = buildGetRequest("c", json);
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // With nothing listed the failure becomes the full empty-state message;
                        // otherwise a toast leaves the shown rows in place.
                        if (adapter.getDatas().size() == 0) {
                            showEmptyMessage(PlayLikeActivity.this, "网络访问错误");
                        } else {
                            showToastMessage(PlayLikeActivity.this, "网络访问错误");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Incremented first, so page is already 1 when the first page's rows reach
                        // the UI-thread block below.
                        page++;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        String data = response.body().string();
                        try {
                            JSONObject object = JSON.parseObject(data);
                            // A non-empty webMsg is shown as a toast, and the page's rows are not
                            // read.
                            String webMsg = object.getString("webMsg");
                            if (!TextUtils.isEmpty(webMsg)) {
                                showToastMessage(PlayLikeActivity.this, webMsg);
                                return;
                            }
                            final JSONArray array = object.getJSONArray("MagSearch");
                            int size = array.size();
                            // Nothing returned and nothing shown means the user has no favorites.
                            // The empty panel is shown and load-more is switched off.
                            if (size == 0 && adapter.getDatas().size() == 0) {
                                PlayLikeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nomoreLayout.setVisibility(View.VISIBLE);
                                        stateText.setText("我的收藏空空如也~");
                                    }
                                });
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                return;
                            } else if (size > 0 && size < 15) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            ArrayList<Comment> showList = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject js = array.getJSONObject(i);
                                String videoname = js.getString("videoname");
                                String videoid = js.getString("videoid");
                                String timeasp = js.getString("timeasp");
                                // Field mapping: videoname becomes author (the row title), videoid
                                // becomes avatar (the player address), and timeasp becomes time
                                // (in seconds).
                                Comment comment = new Comment();
                                comment.setAuthor(videoname);
                                comment.setAvatar(videoid);
                                comment.setTime(timeasp);
                                showList.add(comment);
                            }
                            PlayLikeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // page 1 means this reply answers a refresh or the first load,
                                    // so the old rows are dropped; later pages only append.
                                    if (page == 1)
                                        adapter.getDatas().clear();
                                    adapter.getDatas().addAll(showList);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            // A reply that cannot be parsed only shows a message when the list is
                            // empty; otherwise the current rows stay without notice.
                            if (adapter.getDatas().size() == 0) {
                                showEmptyMessage(PlayLikeActivity.this, "数据加载失败");
                            }
                        }
                    }
                });
            } else {
                PlayLikeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nomoreLayout.setVisibility(View.VISIBLE);
                        // The refresh layout is hidden so that only the message shows;
                        // showEmptyState is the path that makes it visible again.
                        refreshLayout.getLayout().setVisibility(View.GONE);
                        stateText.setText("尚未登录，无法同步收藏信息");
                    }
                });
            }
        } catch (Exception e) {
            // Errors from encoding the name or building the request are only logged here.
            e.printStackTrace();
        }
    }

    /**
     * A fresh mutable list, which the adapter then changes through getDatas().
     */
    private List<Comment> createEmptyList() {
        return new ArrayList<>();
    }

    /**
     * Posts to the UI thread so that OkHttp callback threads can use it, then calls the inherited
     * three-argument showToast with downloadingColor.
     */
    private void showToast(final String msg) {
        PlayLikeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(PlayLikeActivity.this, msg, downloadingColor);
            }
        });
    }

    /**
     * These static forwarders let the anonymous callbacks reach the private instance helpers
     * through an explicit activity reference.
     */
    public static void showToastMessage(PlayLikeActivity play, String msg) {
        play.showToast(msg);
    }

    /**
     * The refresh layout stays shown under the message, so a pull loads again.
     */
    private void showEmptyState(final String msg) {
        PlayLikeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nomoreLayout.setVisibility(View.VISIBLE);
                refreshLayout.getLayout().setVisibility(View.VISIBLE);
                stateText.setText(msg);
                showToast(PlayLikeActivity.this, msg, errorColor);
            }
        });
    }

    public static void showEmptyMessage(PlayLikeActivity play, String msg) {
        play.showEmptyState(msg);
    }

    public static void startDelete(PlayLikeActivity play, String state, String openID) {
        play.deleteCollection(state, openID);
    }

    /**
     * Takes epoch milliseconds and formats them as yyyy-MM-dd HH:mm:ss in the device's default
     * time zone, with a new SimpleDateFormat made for each call.
     */
    public String formatTime(long time) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return formatter.format(new Date(time));
    }

}
