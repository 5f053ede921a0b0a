/*
 * Refresh header for a SmartRefreshLayout that also handles the two-level pull, where a deeper
 * pull opens a second floor view. setSecondView stores that view's content container and its
 * nested refresh layout. onStateChanged updates the status text for normal refresh states. It
 * fades the stored content in when the second floor is released and out when it finishes.
 * setSecondView must therefore be called before any two-level state arrives, since those branches
 * animate secondFloorContent directly.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvabex.kdziyuan.R;

public class RefreshSecondFloorHeader extends LinearLayout implements RefreshHeader {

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
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel provider, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        // 开启动画
        loadingView.playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {

        // Same result handling as the plain header: text chosen by outcome, animation cancelled, 0
        // returned.
        if (success) {
            textView.setText("刷新成功");

        } else {
            textView.setText("加载失败,请重试");

        }
        loadingView.cancelAnimation();
        return 0;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedFront;
    }

    /*
     *  1. 加入二楼视图
     * */
    public void setSecondView(View secondView) {
        // Both views are looked up by id inside the passed view, so it must contain
        // second_floor_content and refreshLayout.
        this.secondFloorContent = secondView.findViewById(R.id.second_floor_content);
        //设置二级刷新区域
        this.secondFloorRefreshLayout = secondView.findViewById(R.id.refreshLayout);
    }

    @Override
    public boolean isSupportHorizontalDrag() {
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
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // The normal refresh states only set text; the later branches handle the two-level states.
        if (newState == RefreshState.None || newState == RefreshState.PullDownToRefresh) {
            textView.setText("下拉开始刷新");
        } else if (newState == RefreshState.ReleaseToRefresh) {
            textView.setText("释放立即刷新");
        } else if (newState == RefreshState.Refreshing) {
            textView.setText("正在加载数据");
        }

        /*
        *  2.二级刷新状态的处理
        * */
        else if (newState == RefreshState.TwoLevelReleased) {
            textView.setText("进入彩蛋中");
            // Fades the second-floor content to fully opaque over 2000 ms while the floor opens.
            secondFloorContent.animate().alpha(1).setDuration(2000);
        } else if (newState == RefreshState.ReleaseToTwoLevel) {
            textView.setText("释放开启彩蛋");
        } else if (newState == RefreshState.TwoLevel) {
            // 二楼已展开，不做处理
        } else if (newState == RefreshState.TwoLevelFinish) {
            // Fades the content back to transparent over 500 ms as the second floor closes, so it
            // is hidden again before the next opening.
            secondFloorContent.animate().alpha(0).setDuration(500);
        }
    }
}
