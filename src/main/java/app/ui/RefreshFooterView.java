/*
 * Footer for a SmartRefreshLayout that shows load-more status text and a Lottie animation from one
 * inflated layout. The layout calls onStateChanged as the user pulls, releases and loads,
 * onStartAnimator when loading begins and onFinish when it ends. setNoMoreData stores a flag, and
 * the next None or PullUpToLoad state reads it to show the end-of-list text and hide the
 * animation.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import com.airbnb.lottie.LottieAnimationView;
import com.torvabex.kdziyuan.R;

public class RefreshFooterView extends LinearLayout implements RefreshFooter {
    public TextView textView;
    public LottieAnimationView loadingView;
    /**
     * Set only through setNoMoreData and read in onStateChanged.
     */
    public boolean noMoreData;
    public static final String TAG = "Refresh_FooterView";

    public RefreshFooterView(Context context) {
        super(context);
        this.setGravity(Gravity.CENTER);
        // Inflated without a parent, then added as the only child and centered by this layout's
        // gravity.
        View view = inflate(context, R.layout.item_tab_refresh_load, null);
        this.textView = view.findViewById(R.id.item_load_tv);
        this.loadingView = view.findViewById(R.id.loading_lottie);
        addView(view);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Shows success or failure text and stops the animation; returning 0 asks for no extra
        // delay before the layout finishes.
        if (success) {
            textView.setText("加载成功");
        } else {
            textView.setText("加载失败,请重试");
        }
        loadingView.cancelAnimation();
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // 记录是否已无更多数据，状态切换时据此更新提示
        this.noMoreData = noMoreData;
        // Returning true tells the layout that this footer displays the no-more-data state itself.
        return true;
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
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // FixedFront keeps the footer drawn at a fixed position in front instead of moving with
        // the content.
        return SpinnerStyle.FixedFront;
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
        // States not listed here keep their previous text. Loading also starts the animation,
        // alongside onStartAnimator.
        switch (newState) {
            case None:
            case PullUpToLoad:
                if (noMoreData) {
                    textView.setText("-好像到底了噢-");
                    loadingView.setVisibility(GONE);
                } else {
                    textView.setText("上拉加载更多");
                    loadingView.setVisibility(VISIBLE);
                }
                break;
            case ReleaseToLoad:
                textView.setText("释放立即加载");
                break;
            case Loading:
                textView.setText("正在加载数据");
                loadingView.playAnimation();
                break;
        }
    }
}
