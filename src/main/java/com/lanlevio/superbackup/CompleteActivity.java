package com.lanlevio.superbackup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adshandler.AdsManager;

/**
 * Completion screen. A progress bar fills first, then the content appears and the ad panel slides
 * up.
 */
public class CompleteActivity extends Activity {
    LinearLayout adsLayout, contentLayout, okLayout;
    ProgressBar progressBar;
    public static String KEY = "msg";
    Animation slideUpAnimation;
    ProgressAnimation progressAnimation;
    TextView promptText;
    int progress = 0;

    public String message = "Done";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_activity);
        // Applied after setContentView so the window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Callers must put a String under KEY. Without it getStringExtra returns null and
        // toString() throws NullPointerException.
        message = getIntent().getStringExtra(KEY).toString();

        promptText = (TextView) findViewById(R.id.prompttext);
        promptText.setText(message);


        contentLayout = (LinearLayout) findViewById(R.id.linear);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);

        AdsManager ads = new AdsManager();
        View nativeAd = ads.createNativeAdView(this);
        adsLayout.addView(nativeAd);

        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_activity);
        // Overrides whatever duration the animation resource declares.
        slideUpAnimation.setDuration(500);
        progressAnimation = new ProgressAnimation(progressBar, 0, 100);
        progressAnimation.setDuration(1000);
        progressBar.startAnimation(progressAnimation);

        // Setting the listener right after startAnimation still catches the end, because the
        // animation only runs on the next draw pass.
        progressAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is replaced by the content first, and only then does the ad panel start
                // sliding up.
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                adsLayout.startAnimation(slideUpAnimation);

            }
        });

        slideUpAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is marked visible only once the slide-up has finished.
                adsLayout.setVisibility(View.VISIBLE);
            }
        });

        okLayout = (LinearLayout) findViewById(R.id.okLayout);
        okLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }
}
