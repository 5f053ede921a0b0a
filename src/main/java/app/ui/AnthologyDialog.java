/*
 * Bottom sheet that lists a video's episodes. When one is tapped, it records a play-history row
 * and launches the player for that episode's URL. The constructor takes the episodes, provider,
 * title and current episode and mirrors them into the arguments bundle. onCreate reads them back
 * from there after the framework rebuilds the fragment through the no-argument constructor.
 * onCreateView inflates the layout and stores rootView, which onViewCreated then needs to build
 * the RecyclerView and its adapter, and the adapter's bind step and its click listener share the
 * selection state in selectedIndex and selectedView.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import app.common.PlayerLauncher;
import app.model.KeyValue;

import com.torvabex.kdziyuan.R;

import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnthologyDialog extends DialogFragment {

    public static final String TAG = "AnthologyDialog";
    public Context context;
    public View rootView;
    public CommonAdapter<KeyValue> adapter;
    /**
     * Each KeyValue's key is the episode label shown in the list and its value is the URL handed
     * to the player and to the history row.
     */
    public ArrayList<KeyValue> episodes;
    public String currentEpisode;
    public String videoTitle;
    public String provider;

    /**
     * The title view currently highlighted, or null before any selection; the click handler uses
     * it to clear the previous highlight.
     */
    public TextView selectedView = null;
    /**
     * Adapter position of the highlighted episode; -1 means none, so no row matches while binding.
     */
    public int selectedIndex = -1;

    /**
     * Used by the framework when it recreates the sheet; onCreate then takes the fields back from
     * the arguments.
     */
    public AnthologyDialog() {
    }

    public AnthologyDialog(Context context, ArrayList<KeyValue> episodes, String provider, String videoTitle, String currentEpisode) {
        this.context = context;
        this.episodes = episodes;
        this.currentEpisode = currentEpisode;
        this.videoTitle = videoTitle;
        this.provider = provider;
        // The same four values go into the arguments so they survive recreation, when only the
        // empty constructor runs and these fields start out null.
        Bundle args = new Bundle();
        args.putSerializable("episodes", episodes);
        args.putString("provider", provider);
        args.putString("videoTitle", videoTitle);
        args.putString("currentEpisode", currentEpisode);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null list marks the no-argument constructor path, so the fields are read back from the
        // arguments and the context is taken from the hosting activity.
        if (episodes == null) {
            Bundle args = getArguments();
            context = getActivity();
            episodes = (ArrayList<KeyValue>) args.getSerializable("episodes");
            provider = args.getString("provider");
            videoTitle = args.getString("videoTitle");
            currentEpisode = args.getString("currentEpisode");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottom_dialog_anthology_, container, false);
        // 2. 设置数据
        TextView provider = rootView.findViewById(R.id.and_foot);
        // The provider name is placed before the fixed suffix in the footer label.
        provider.setText(String.format("%s提供", this.provider));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pins the sheet to the bottom at full width and content height; the transparent window
        // background leaves only the layout's own drawing visible.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            Dialog dialog = getDialog();
            // Back press may close the sheet, but a touch outside it does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            params.gravity = Gravity.BOTTOM;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.windowAnimations = R.style.BottomDialogAnimation;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Runs here because setupEpisodeList reads rootView, which onCreateView has already
        // assigned.
        setupEpisodeList();
        ImageView bt_close = rootView.findViewById(R.id.ad_bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Builds 100 placeholder entries whose keys are "1" followed by the index, e.g. index 5 gives
     * key "15", each with value "2".
     */
    private List<KeyValue> buildDummyEpisodes() { // 生成100集测试数据
        ArrayList<KeyValue> keyValues = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("1" + i);
            keyValue.setValue("2");
            keyValues.add(keyValue);
        }
        return keyValues;
    }

    private void setupEpisodeList() {
        // 1. 获取RecyclerView并配置
        RecyclerView recyclerView = rootView.findViewById(R.id.and_rv);
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // The list height is fixed at 35% of the screen height, e.g. a 2000 px tall display gives
        // 700 px, so long episode lists scroll inside the sheet.
        layoutParams.height = (int) (height * 0.35);
        recyclerView.setLayoutParams(layoutParams);
        // 2. 创建适配器
        adapter = new CommonAdapter<KeyValue>(context, R.layout.item_more_search_list, episodes) {
            @Override
            public void convert(ViewHolder holder, final KeyValue keyValue, int pos) {
                holder.setText(R.id.item_more_search_list_tv_title, keyValue.getKey());
            }

            @Override
            public void onBindViewHolder(final ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                if (selectedIndex == position) {
                    TextView sel = (TextView) holder.getView(R.id.item_more_search_list_tv_title);
                    selectedView = sel;
                    sel.setActivated(true);
                } else {

                    holder.getView(R.id.item_more_search_list_tv_title).setActivated(false);

                }

            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                TextView tt = (TextView) holder.itemView.findViewById(R.id.item_more_search_list_tv_title);
                // Only the previous view is deactivated instead of rebinding the whole list;
                // selectedIndex keeps rows bound later in step with the choice.
                if (selectedView != null)
                    selectedView.setActivated(false);
                selectedIndex = position;
                selectedView = tt;
                tt.setActivated(true);
                // Timestamp for the history row: year-month-day, a hyphen, then 24-hour
                // hour:minute:second.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA);//设置日期格式
                String date = df.format(new Date(System.currentTimeMillis()));
                // 选中当前剧集时只显示标题，否则在标题后追加剧集名
                String videoName = null;
                // For example, title Show and key 03 give Show[03]. TextUtils.equals also treats
                // two nulls as equal.
                if (TextUtils.equals(adapter.getDatas().get(position).getKey(), currentEpisode)) {
                    videoName = videoTitle;
                } else {
                    videoName = videoTitle + "[" + adapter.getDatas().get(position).getKey() + "]";
                }
                // The history row is written before the player starts, with the same name and URL
                // that the player receives.
                DataTable.query("playHistory").insert(new DataRecord().put("ph_title", videoName).put("ph_from", provider).put("ph_time", date).put("ph_url", adapter.getDatas().get(position).getValue()));
                new PlayerLauncher(getActivity()).setTitle(videoName).setUrl(adapter.getDatas().get(position).getValue()).start();

            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        recyclerView.setAdapter(adapter);
    }
}
