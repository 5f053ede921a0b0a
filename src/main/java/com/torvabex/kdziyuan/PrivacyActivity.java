package com.torvabex.kdziyuan;

import android.os.Bundle;
import android.view.View;

import b.b.i0;
import b.c.b.e_2;

import com.github.anzewei.parallaxbacklayout.ParallaxBack;

@ParallaxBack
public class PrivacyActivity extends e_2 {

    /**
     * Closes the screen; takes a View to match the click-handler signature.
     */
    public void apr_back_click(View view) {
        finish();
    }

    @Override
    public void onCreate(@i0 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }

}
