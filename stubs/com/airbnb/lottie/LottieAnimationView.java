/* Stand-in for Lottie's LottieAnimationView (com.airbnb.lottie.LottieAnimationView): written from this app's callers.
   An ImageView; playAnimation() plays and cancelAnimation() cancels its animation (an Animatable drawable, if it has one). */
package com.airbnb.lottie;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    /**
     * A public flag of this stub only; Lottie reports play state through isAnimating().
     */
    public boolean playing;

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        playing = true;
        if (getDrawable() instanceof Animatable) ((Animatable) getDrawable()).start();
    }

    public void cancelAnimation() {
        playing = false;
        if (getDrawable() instanceof Animatable) ((Animatable) getDrawable()).stop();
    }
}
