/*
 * Acts as an invisible router for push-notification deep links. It reads one string extra from the
 * launching intent and compares it, ignoring case, against the DeepLinkKeys values. Depending on
 * the match it opens a screen, runs an ad or app action, or opens AllBackupActivity for one backup
 * category through openAllBackup. Nearly every branch calls finish() first, so this activity does
 * not stay in the back stack, and failures fall back to MainLauncher.
 */
package com.lanlevio.superbackup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import app.adshandler.AdPromoHelper;
import app.adshandler.AdsManager;
import app.fcm.DeepLinkKeys;
import app.links.AppActions;

import com.lanlevio.superbackup.appbackup.AppBackupActivity;
import com.lanlevio.superbackup.util.AppPreferences;

import java.io.File;

public class MapperActivity extends Activity {
     /**
      * Created and initialised in onCreate before any branch runs, because the full-ads branch
      * uses it.
      */
     private AdsManager adsManager;
    Intent intent;

    private String value = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


            // A transparent window keeps this routing screen from showing anything before it
            // closes.
            getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));


        adsManager = new AdsManager();
        adsManager.init(this);

        intent = getIntent();
        // This is null when the intent has no such extra, and that case is handled below by
        // closing without opening anything.
        value = intent.getStringExtra(DeepLinkKeys.EXTRA_KEY);

        System.out.println("0643 key value " + value);

        // Routes the deep-link value of a push notification to its screen or action
        try {
            if(value!=null)
            {
                if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_SPLASH)){
                    // finish() only schedules the activity to close, so starting the next screen
                    // right after it still works from this context.
                    finish();
                    startActivity(new Intent(this, SplashActivityV3.class));
                }
                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_DASHBOARD)){
                    finish();
                    startActivity(new Intent(this, MainLauncher.class));
                }
                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_FULL_ADS)){
                    finish();
                    adsManager.showFullAds(this, false);
                }

                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_MORE_APPS)){
                finish();

                AppActions appActions=new AppActions();
                appActions.showMoreApps(this);

            }

                 else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_RATE_APP)){
                finish();

                AppActions appActions=new AppActions();
                appActions.rateApp(this);

            }
                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_PROMO)){
                    // This is the only branch that does not call finish(), so this activity stays
                    // open while the promo helper uses it as its context.
                    AdPromoHelper promoHelper = new AdPromoHelper();
                    promoHelper.showRateDialog(this, getResources().getDrawable(R.drawable.app_icon),true);

                }
                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_SHARE_APP)){
                finish();

                 AppActions appActions=new AppActions();
                 appActions.shareApp(this);

            }


                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_SETTINGS)){

                // If starting the screen throws, the catch closes this activity and opens
                // MainLauncher instead; the same guard wraps each category branch below.
                try {
                    finish();
                    startActivity(new Intent(this,SettingsActivity.class));
                }catch (Exception e2){
                    finish();
                    startActivity(new Intent(this, MainLauncher.class));

                }
            }
                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_APP_BACKUP)){

                try {
                    finish();
                    startActivity(new Intent(this,AppBackupActivity.class));
                }catch (Exception e2){
                    finish();
                    startActivity(new Intent(this, MainLauncher.class));

                }
            }

                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_PLAYLISTS)){

                try{
                    finish();
                    // Each category passes its title string resource and a fixed numeric id, and
                    // openAllBackup forwards both unchanged.
                    openAllBackup(R.string.playlists, 5);
                }catch(Exception e2){
                    finish();
                    startActivity(new Intent(this, MainLauncher.class));
                }

            }

                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_BOOKMARKS)){

                try{
                    finish();
                    openAllBackup(R.string.bookmarks, 1);
                }catch(Exception e2){
                    finish();
                    startActivity(new Intent(this, MainLauncher.class));
                }

            }

                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_CONTACTS)){
                try{
                    finish();
                    openAllBackup(R.string.contacts, 8);
                }catch(Exception e2){
                    finish();
                    startActivity(new Intent(this, MainLauncher.class));
                }
            }

                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_CALL_LOGS)){

                try{
                    finish();
                    openAllBackup(R.string.calllogs, 2);
                }catch(Exception e2){
                    finish();
                    startActivity(new Intent(this, MainLauncher.class));
                }

            }

                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_SMS)){
                try{
                    finish();
                    openAllBackup(R.string.smsmessages, 3);
                }catch(Exception e2){
                    finish();
                    startActivity(new Intent(this, MainLauncher.class));
                }
            }

                else if(value.equalsIgnoreCase(DeepLinkKeys.VALUE_SYSTEM_SETTINGS)){
                try{
                    finish();
                    openAllBackup(R.string.settings, 6);
                }catch(Exception e2){
                    finish();
                    startActivity(new Intent(this, MainLauncher.class));
                }
            }

                else {
                finish();
                startActivity(new Intent(this, MainLauncher.class));
            }
        }else {
            // With no extra at all, the activity just closes without starting anything.
            finish();

            }
        }catch (Exception e1){
                finish();
                startActivity(new Intent(this, MainLauncher.class));


            }
        }


    /**
     * Sets the shared static MainLauncher.backupDir from the stored storage location before
     * launching, so the directory is in place when AllBackupActivity starts. nameId goes out as
     * the "nameid" extra and backupId as "id".
     */
    private void openAllBackup(int nameId, int backupId) {

            MainLauncher.backupDir = new File(AppPreferences.getInstance(MapperActivity.this)
                    .getStorageLocation());
            Intent intent = new Intent(MapperActivity.this, AllBackupActivity.class);
            intent.putExtra("nameid", nameId);
            intent.putExtra("id", backupId);
            startActivity(intent);
        }
}
