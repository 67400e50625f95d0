/*
 * Shows the splash screen and opens MainLauncher once. On a first launch the splash image fades
 * in, then a start layout appears; a tap on it opens the main screen and clears the first-launch
 * flag, and the ad callbacks do nothing. On later launches the logo fades in instead. The main
 * screen then opens when the ad is closed or fails, or after six seconds, whichever comes first.
 * The launched flag and the removal of the delayed runnable make these paths open MainLauncher at
 * most once.
 */
package com.lanlevio.superbackup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.adshandler.AdsManager;
import app.links.AppActions;
import app.fcm.FcmManager;

public class SplashActivityV3 extends AppCompatActivity {
    RelativeLayout startLayout;
    private ImageView splashImage;
    private Animation animation;
    private FcmManager fcmManager;
    private Handler delayHandler;
    /**
     * Guards launchMainActivity so that the tap, the ad callbacks and the timer together start
     * MainLauncher at most once; onDestroy also sets it.
     */
    private boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        launched = false;
        splashImage = (ImageView) findViewById(R.id.imageView);

        AdsManager adsManager = new AdsManager();
        adsManager.initAds(this, new AdsManager.AdsListener() {
            @Override
            public void onAdFailed() {
                if (!fcmManager.isFirstLaunch()) {
                    launchMainActivity();
                }
            }

            @Override
            public void onAdClosed() {
                if (!fcmManager.isFirstLaunch()) {

                    launchMainActivity();
                    // Once the ad has closed and the main screen is opening, the pending
                    // six-second fallback is cancelled.
                    try {
                        if (delayHandler != null) {
                            delayHandler.removeCallbacks(launchRunnable);
                        }
                    } catch (Exception e) {
                        System.out.println("exception splash 1 " + e);
                    }
                }
            }
        });

        fcmManager = new FcmManager(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_splash);

        startLayout = (RelativeLayout) findViewById(R.id.layoutStart);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The start layout is revealed only on a first launch, and only after the fade-in
                // ends.
                if (fcmManager.isFirstLaunch()) {
                    startLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMainActivity();
                // Clearing the flag after the tap means the next start takes the logo and timer
                // path.
                fcmManager.setFirstLaunch(false);
            }
        });

        if (fcmManager.isFirstLaunch()) {
            splashImage.setAnimation(animation);

        } else {
            findViewById(R.id.imageView).setVisibility(View.GONE);
            ImageView logoImageView = (ImageView) findViewById(R.id.Logo);
            logoImageView.setVisibility(View.VISIBLE);
            logoImageView.setAnimation(animation);
            startLayout.setVisibility(View.GONE);
            delayHandler = new Handler();
            // Fallback that opens the main screen after 6000 ms if no ad callback has done so.
            delayHandler.postDelayed(launchRunnable, 6000L);
        }
        LinearLayout termsAndCondition = (LinearLayout) findViewById(R.id.layout_tnc);
        AppActions appAction = new AppActions();
        // The terms layout is told whether this is a first launch.
        appAction.setupTermsLayout(SplashActivityV3.this, termsAndCondition, fcmManager.isFirstLaunch());


        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.adsbanner);
        AdsManager adsHandler = new AdsManager();
        bannerLayout.addView(adsHandler.getBannerView(this));
    }

    /**
     * Held in a field so that removeCallbacks can cancel this same instance.
     */
    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            SplashActivityV3.this.launchMainActivity();
        }
    };

    /** A splash left before the ad callback or the 6-second fallback opens nothing later. */
    @Override
    protected void onDestroy() {
        launched = true;
        if (delayHandler != null) {
            delayHandler.removeCallbacks(launchRunnable);
        }
        super.onDestroy();
    }

    private void launchMainActivity() {
        if (!launched) {
            launched = true;
            Intent intent = new Intent(this,
                    MainLauncher.class);
            startActivity(intent);
            finish();
        }
    }
}
