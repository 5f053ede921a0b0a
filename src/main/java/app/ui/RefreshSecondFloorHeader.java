package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import c.i.a.a.c.g_2;
import c.i.a.a.c.i;
import c.i.a.a.c.j;
import c.i.a.a.d.b_2;
import c.i.a.a.d.c_2;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvabex.kdziyuan.R;

/**
 * Refresh header that also handles the two-level ("second floor") states by fading a content view
 * in and out.
 */
public class RefreshSecondFloorHeader extends LinearLayout implements g_2 {

    public TextView textView;
    public LottieAnimationView loadingView;
    public Context context;
    public FrameLayout secondFloorContent;
    public ImageView imageView;
    public static final String TAG = "Refresh_Header_Second_V";
    public SmartRefreshLayout secondFloorRefreshLayout;

    public RefreshSecondFloorHeader(Context context) {
        super(context);
        this.setGravity(Gravity.CENTER);
        this.context = context;
        View view = inflate(context, R.layout.item_tab_refresh_load, null);
        this.textView = view.findViewById(R.id.item_load_tv);
        this.loadingView = view.findViewById(R.id.loading_lottie);
        addView(view);
    }

    @Override
    public void a(float percent, int offset, int height) {

    }

    @Override
    public void a(@NonNull i provider, int height, int maxDragHeight) {

    }

    @Override
    public void a(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void b(@NonNull j layout, int height, int maxDragHeight) {
        // 开启动画
        loadingView.playAnimation();
    }

    @Override
    public int a(@NonNull j layout, boolean success) {

        if (success) {
            textView.setText("刷新成功");

        } else {
            textView.setText("加载失败,请重试");

        }
        loadingView.cancelAnimation();
        return 0;
    }

    @Override
    public void a(@NonNull j layout, int height, int maxDragHeight) {

    }

    @NonNull
    @Override
    public c_2 getSpinnerStyle() {
        return c_2.d;
    }

    /*
     *  1. 加入二楼视图
     * */
    public void setSecondView(View secondView) {
        // Must be called with a view containing second_floor_content before a two-level state is
        // reached. Otherwise secondFloorContent is null and the fade calls throw.
        this.secondFloorContent = secondView.findViewById(R.id.second_floor_content);
        //设置二级刷新区域
        this.secondFloorRefreshLayout = secondView.findViewById(R.id.refreshLayout);
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void a(@NonNull j layout, @NonNull b_2 oldState, @NonNull b_2 newState) {
        // The states are mutually exclusive, so the order of this chain does not matter. Unlisted
        // states leave the text as it was.
        if (newState == b_2.None || newState == b_2.PullDownToRefresh) {
            textView.setText("下拉开始刷新");
        } else if (newState == b_2.ReleaseToRefresh) {
            textView.setText("释放立即刷新");
        } else if (newState == b_2.Refreshing) {
            textView.setText("正在加载数据");
        }

        /*
        *  2.二级刷新状态的处理
        * */
        else if (newState == b_2.TwoLevelReleased) {
            textView.setText("进入彩蛋中");
            // Fades in over 2000 ms. TwoLevelFinish fades out over 500 ms, so a quick finish can
            // overlap the fade-in still running.
            secondFloorContent.animate().alpha(1).setDuration(2000);
        } else if (newState == b_2.ReleaseToTwoLevel) {
            textView.setText("释放开启彩蛋");
        } else if (newState == b_2.TwoLevel) {
            // 二楼已展开，不做处理
        } else if (newState == b_2.TwoLevelFinish) {
            secondFloorContent.animate().alpha(0).setDuration(500);
        }
    }
}
