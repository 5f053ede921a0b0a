/*
 * Shows a static privacy screen from the activity_privacy layout; apr_back_click closes it, and
 * @ParallaxBack applies the swipe-back library to this activity.
 */
package com.torvabex.kdziyuan;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.anzewei.parallaxbacklayout.ParallaxBack;

@ParallaxBack
public class PrivacyActivity extends AppCompatActivity {

    public void apr_back_click(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }

}
