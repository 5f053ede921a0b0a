package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import c.i.a.a.c.g_2;
import c.i.a.a.c.i;
import c.i.a.a.c.j;
import c.i.a.a.d.b_2;
import c.i.a.a.d.c_2;

import com.airbnb.lottie.LottieAnimationView;
import com.torvabex.kdziyuan.R;

/**
 * Pull-to-refresh header showing a prompt per state and a Lottie animation while refreshing.
 */
public class RefreshHeaderView extends LinearLayout implements g_2 {
    public TextView textView;
    public LottieAnimationView loadingView;
    public Context context;
    public static final String TAG = "Refresh_HeaderView";

    public RefreshHeaderView(Context context) {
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

        // On failure this shows the same load-failure wording as the footer.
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
        // None and PullDownToRefresh share one prompt. Any other state keeps the previous text,
        // including the result text set when refreshing finished.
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
