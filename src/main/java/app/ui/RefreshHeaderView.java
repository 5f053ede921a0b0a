/*
 * Pull-to-refresh header for a SmartRefreshLayout, built from the same inflated text-plus-Lottie
 * layout as the footer. The layout drives it through three calls. onStateChanged sets the pull,
 * release and refreshing texts, onStartAnimator plays the animation, and onFinish shows the result
 * and stops the animation. The drag and color callbacks are left empty.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import com.airbnb.lottie.LottieAnimationView;
import com.torvabex.kdziyuan.R;

public class RefreshHeaderView extends LinearLayout implements RefreshHeader {
    public TextView textView;
    public LottieAnimationView loadingView;
    public Context context;
    public static final String TAG = "Refresh_HeaderView";

    public RefreshHeaderView(Context context) {
        super(context);
        this.setGravity(Gravity.CENTER);
        this.context = context;
        // Inflated without a parent, then added as the only child and centered by this view's
        // gravity.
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

        // Success and failure each get their own text; the animation is cancelled either way, and
        // 0 is returned as the finish delay.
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
        // The header itself is the view placed into the refresh layout.
        return this;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // None shares the pull-down text so the header reads correctly again after a refresh;
        // other states leave the text unchanged.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                textView.setText("下拉开始刷新");
                break;
            case ReleaseToRefresh:
                textView.setText("释放立即刷新");
                break;
            case Refreshing:
                textView.setText("正在加载数据");
                break;
        }
    }
}
