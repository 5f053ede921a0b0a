package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import c.i.a.a.c.f_2;
import c.i.a.a.c.i;
import c.i.a.a.c.j;
import c.i.a.a.d.b_2;
import c.i.a.a.d.c_2;

import com.airbnb.lottie.LottieAnimationView;
import com.torvabex.kdziyuan.R;

/**
 * Load-more footer with a status line and a Lottie animation. Its text follows the refresh state.
 */
public class RefreshFooterView extends LinearLayout implements f_2 {
    public TextView textView;
    public LottieAnimationView loadingView;
    public boolean noMoreData;
    public static final String TAG = "Refresh_FooterView";

    public RefreshFooterView(Context context) {
        super(context);
        this.setGravity(Gravity.CENTER);
        View view = inflate(context, R.layout.item_tab_refresh_load, null);
        this.textView = view.findViewById(R.id.item_load_tv);
        this.loadingView = view.findViewById(R.id.loading_lottie);
        addView(view);
    }

    @Override
    public int a(@NonNull j layout, boolean success) {
        if (success) {
            textView.setText("加载成功");
        } else {
            textView.setText("加载失败,请重试");
        }
        loadingView.cancelAnimation();
        return 0;
    }

    @Override
    public boolean a(boolean noMoreData) {
        // 记录是否已无更多数据，状态切换时据此更新提示
        this.noMoreData = noMoreData;
        // The flag is only read on the None and PullUpToLoad states, where it swaps the prompt for
        // the end-of-list text and hides the animation.
        return true;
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
    public void a(@NonNull j layout, int height, int maxDragHeight) {

    }

    @NonNull
    @Override
    public c_2 getSpinnerStyle() {
        return c_2.d;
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
        // States not listed leave the text unchanged. ReleaseToLoad and Loading do not restore the
        // animation's visibility, which only None and PullUpToLoad set.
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
