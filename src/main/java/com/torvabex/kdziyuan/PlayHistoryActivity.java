/*
 * Lists play-history records from the local playHistory table, ten rows per page in descending
 * order, with pull-to-refresh and load-more. onCreate sets up the toolbar and empty-state views,
 * then the adapter, then the refresh layout, whose autoRefresh leads to the first loadData call.
 * loadData queries the table on the calling thread and maps each record to a Comment. It adds the
 * batch to the adapter's list on the UI thread and uses the shared page field both to pick the
 * offset and to decide whether to clear the list first. Tapping an item offers to delete that
 * record or play it through PlayerLauncher. The toolbar's delete icon clears the whole table after
 * the user confirms.
 */
package com.torvabex.kdziyuan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import app.common.PlayerLauncher;
import app.common.UpdateBaseActivity;
import app.model.Comment;
import app.ui.RefreshFooterView;
import app.ui.RefreshHeaderView;

import com.github.anzewei.parallaxbacklayout.ParallaxBack;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;

import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;

import java.util.ArrayList;
import java.util.List;

@ParallaxBack
public class PlayHistoryActivity extends UpdateBaseActivity {
    public static final String TAG = "PlayHistoryActivity";
    public RefreshLayout refreshLayout;
    /**
     * Holds the records of the latest query. loadData replaces it with a new list each time, and
     * the UI Runnable reads the field when it runs rather than a captured copy.
     */
    public ArrayList<Comment> dataList;
    public CommonAdapter<Comment> adapter;
    /**
     * Page number for the next query, counting from 1. Refresh and clear-all set it to 1, and only
     * a full page of 10 moves it on. It is 0 until the first refresh.
     */
    public int page;
    /**
     * Shared empty-state panel, shown when there is nothing to list. Its message goes into
     * stateText.
     */
    public LinearLayout noMoreLayout;
    public TextView stateText;

    public void ap_back_click(View view) {
        PlayHistoryActivity.this.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playhistory);
        // initToolbar runs first because it finds noMoreLayout and stateText. The refresh started
        // at the end of initRefreshLayout uses them at once.
        initToolbar();
        initRecyclerView();
        initRefreshLayout();
    }

    private void initRecyclerView() {
        RecyclerView ph_rv = (RecyclerView) findViewById(R.id.ph_rv);
        // createList returns a new list that only the adapter holds. dataList never points to it.
        adapter = new CommonAdapter<Comment>(this, R.layout.item_play_history, createList()) {

            @Override
            public void convert(ViewHolder helper, Comment item, int position) {
                // Comment fields carry history columns: author is ph_title, time is ph_time and
                // text is ph_from (see loadData).
                helper.setText(R.id.item_ph_title, item.getAuthor());
                helper.setText(R.id.item_ph_time, item.getTime());
                helper.setText(R.id.item_ph_from, item.getText());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder vh, final int position) {
                BottomMenu.show(PlayHistoryActivity.this, new String[]{"删除此记录", "播放"}, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        switch (index) {
                            case 0:
                                // Deletes the row whose ph_time and ph_url both match the tapped
                                // item, passing both through escapeSql. The item leaves the list
                                // only when delete() returns true.
                                if (DataTable.query("playHistory")
                                        .where("ph_time='" + escapeSql(getAdapter(PlayHistoryActivity.this)
                                                .getDatas().get(position).getTime()) + "'")
                                        .where("ph_url='" + escapeSql(getAdapter(PlayHistoryActivity.this).
                                                getDatas().get(position).getAvatar()) + "'")
                                        .delete()) {
                                    // The row leaves the list only after the table delete
                                    // succeeded. notifyItemRemoved updates just that row instead
                                    // of redrawing the whole list.
                                    getAdapter(PlayHistoryActivity.this).getDatas().remove(position);
                                    getAdapter(PlayHistoryActivity.this).notifyItemRemoved(position);
                                    showToast(PlayHistoryActivity.this, "删除记录成功", successColor);
                                    // Deleting the last shown item brings up the empty panel with
                                    // its message.
                                    if (getAdapter(PlayHistoryActivity.this).getDatas().size() == 0) {
                                        PlayHistoryActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PlayHistoryActivity.getNoMoreLayout(PlayHistoryActivity.this).setVisibility(View.VISIBLE);
                                                PlayHistoryActivity.getStateText(PlayHistoryActivity.this).setText("历史记录空空如也~");

                                            }
                                        });
                                    }
                                } else {
                                    showToast(PlayHistoryActivity.this, "删除失败，未知原因", errorColor);
                                }
                                break;

                            case 1:
                                // Plays the stored ph_url, kept in the avatar field, under the
                                // stored title.
                                new PlayerLauncher(PlayHistoryActivity.this)
                                        .setTitle(getAdapter(PlayHistoryActivity.this).getDatas().get(position).getAuthor())
                                        .setUrl(getAdapter(PlayHistoryActivity.this).getDatas().get(position).getAvatar())
                                        .start();
                                break;
                        }
                    }
                }).setTitle(getAdapter(PlayHistoryActivity.this).getDatas().get(position).getAuthor());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        ph_rv.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.ph_sl);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setRefreshFooter(new RefreshFooterView(this));

        refreshLayout.h(45.0F);
        refreshLayout.s(true);
        refreshLayout.i(true);
        refreshLayout.e(true);
        refreshLayout.j(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                PlayHistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the empty panel before reloading, so a refresh that finds rows
                        // does not leave the panel over the list.
                        PlayHistoryActivity.getNoMoreLayout(PlayHistoryActivity.this).setVisibility(View.INVISIBLE);
                    }
                });

                // Page 1 makes the query start at offset 0 and makes the UI step clear the old
                // items before adding the new ones.
                PlayHistoryActivity.setPage(PlayHistoryActivity.this, 1);
                PlayHistoryActivity.reloadData(PlayHistoryActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more keeps page as the last full page left it, so the query reads the next
                // ten rows.
                PlayHistoryActivity.reloadData(PlayHistoryActivity.this);
            }
        });
        refreshLayout.autoRefresh();
    }

    private void initToolbar() {
        Toolbar ph_toolbar = (Toolbar) findViewById(R.id.ph_toolbar);
        ImageView iv_delete = (ImageView) findViewById(R.id.ph_iv_delete);
        noMoreLayout = findViewById(R.id.item_nomore_ll);
        stateText = findViewById(R.id.item_rv_state_tv);
        Button stateButton = findViewById(R.id.item_rv_state_bt);
        // The state panel's button is hidden on this screen, and nothing here gives it a click
        // listener.
        stateButton.setVisibility(View.INVISIBLE);
        // Makes this toolbar the activity's action bar.
        setSupportActionBar(ph_toolbar);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageDialog.show(PlayHistoryActivity.this, "提示", "是否清空历史记录？", "确定", "取消")
                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                // With nothing listed, only a toast appears and the table is not
                                // touched.
                                if (getAdapter(PlayHistoryActivity.this).getDatas().size() == 0) {
                                    showToast(PlayHistoryActivity.this, "还没有历史记录哦~", downloadingColor);
                                    return false;
                                } else {
                                    // Unlike the single-row delete, delete() is called here with no
                                    // a(...) condition. page is set to 1 and the list is emptied
                                    // on the UI thread.
                                    DataTable.query("playHistory").delete();
                                    PlayHistoryActivity.setPage(PlayHistoryActivity.this, 1);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getAdapter(PlayHistoryActivity.this).getDatas().clear();
                                            getAdapter(PlayHistoryActivity.this).notifyDataSetChanged();
                                            getNoMoreLayout(PlayHistoryActivity.this).setVisibility(View.VISIBLE);
                                            getStateText(PlayHistoryActivity.this).setText("历史记录空空如也~");
                                        }
                                    });
                                    return false;
                                }
                            }
                        })
                        .setButtonOrientation(LinearLayout.VERTICAL)
                        .setCancelable(false);
            }
        });

    }

    private List<Comment> createList() {
        return new ArrayList<>();
    }

    private void loadData() {

        // The offset is (page - 1) * 10 with 10 rows per query. Page 1 reads rows 0 to 9 and page
        // 3 reads rows 20 to 29. The query runs on whatever thread calls loadData.
        List<DataRecord> records = DataTable.query("playHistory")
                .limit((page - 1) * 10, 10)
                .order(DataTable.Order.DESC)
                .find();

        // With no rows and nothing shown, the empty state is set and loading stops here. With no
        // rows but items already shown, the code falls through: nothing is appended and the size
        // check below calls finishLoadMoreWithNoMoreData().
        if (records.size() == 0) {
            if (getAdapter(PlayHistoryActivity.this).getDatas().size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noMoreLayout.setVisibility(View.VISIBLE);
                        stateText.setText("历史记录空空如也~");
                    }
                });
                // Both the refresh and the load-more are ended here, because this early return
                // skips the matching calls at the bottom.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMoreWithNoMoreData();
                return;
            }
        }
        // Records map to Comment fields as ph_from to text, ph_title to author, ph_time to time
        // and ph_url to avatar. The delete and play actions depend on the time and avatar values.
        dataList = new ArrayList<>();
        for (DataRecord record : records) {
            Comment comment = new Comment();
            comment.setText(record.getString("ph_from"));
            comment.setAuthor(record.getString("ph_title"));
            comment.setTime(record.getString("ph_time"));
            comment.setAvatar(record.getString("ph_url"));
            dataList.add(comment);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On page 1 the old items are cleared first. On later pages the batch is appended.
                if (getPage(PlayHistoryActivity.this) == 1) {
                    getAdapter(PlayHistoryActivity.this).getDatas().clear();
                }
                getAdapter(PlayHistoryActivity.this).getDatas().addAll(getDataList(PlayHistoryActivity.this));
                getAdapter(PlayHistoryActivity.this).notifyDataSetChanged();
            }
        });
        // Ends the refresh header whether the call came from refresh or load-more.
        refreshLayout.finishRefresh();
        // page advances only after a full page of 10. A short page, e.g. 7 rows, calls finishLoadMoreWithNoMoreData() and
        // leaves page unchanged.
        if (records.size() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            page++;
            refreshLayout.finishLoadMore();
        }


    }

    // doubles single quotes so a stored value cannot break out of the SQL string literal
    private static String escapeSql(String value) {
        // A null value stays null, and the string concatenation in the delete turns it into the
        // text null. A title such as it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Static accessors like this one give the anonymous listeners and Runnables the activity's
     * fields through an explicit instance.
     */
    public static CommonAdapter<Comment> getAdapter(PlayHistoryActivity playHistoryActivity) {
        return playHistoryActivity.adapter;
    }

    public static int getPage(PlayHistoryActivity playHistoryActivity) {
        return playHistoryActivity.page;
    }

    public static LinearLayout getNoMoreLayout(PlayHistoryActivity playHistoryActivity) {
        return playHistoryActivity.noMoreLayout;
    }

    public static TextView getStateText(PlayHistoryActivity playHistoryActivity) {
        return playHistoryActivity.stateText;
    }

    public static void reloadData(PlayHistoryActivity playHistoryActivity) {
        playHistoryActivity.loadData();
    }

    /**
     * Stores page on the given activity and returns the same value.
     */
    public static int setPage(final PlayHistoryActivity playHistoryActivity, int page) {
        playHistoryActivity.page = page;
        return page;
    }

    public static ArrayList getDataList(PlayHistoryActivity playHistoryActivity) {
        return playHistoryActivity.dataList;
    }
}
