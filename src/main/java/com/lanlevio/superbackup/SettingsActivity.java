/*
 * Lets the user view and change backup settings: checkboxes toggled by tapping their rows,
 * per-type auto-backup schedules and maximum file counts picked from string-array lists, and the
 * backup folder. Schedules and counts are written to AppPreferences as soon as a choice is made,
 * and their summary lines are then refreshed from it. The checkbox states are only written back in
 * onDestroy. Changing the folder goes through showDialog, changePath and moveFile, which move
 * export files and then update both the stored location and the shared MainLauncher.backupDir.
 * Banner ads are added on create, and full-screen ads may be shown on row taps.
 */
package com.lanlevio.superbackup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import app.adshandler.AdsManager;
import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;

/**
 * Serves as the click listener for every settings row registered in initViews; onClick tells the
 * rows apart by view id.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton backButton;

    LinearLayout topBannerLayout, bannerLayout;
    private RelativeLayout overrideLayout, settingsLayout, reminderLayout, appBackupLayout, autoAppBackupLayout, contactBackupLayout, contactMaxLayout, smsBackupLayout, smsMaxLayout, callLogBackupLayout, callLogMaxLayout, playlistBackupLayout, playlistMaxLayout, bookmarkBackupLayout, bookmarkMaxLayout;
    private CheckBox overrideCheckBox, reminderCheckBox, deleteOldVersionCheckBox, autoAppBackupCheckBox, ramUseCheckBox;
    private TextView autoContactText, maxContactText, autoSmsText, maxSmsText, autoCallLogText, maxCallLogText, autoPlaylistText, maxPlaylistText, autoBookmarkText, maxBookmarkText;
    private AppPreferences appPreference;
    /**
     * Labels read from string arrays in onCreate. The chosen label itself is what gets stored, so
     * the dialogs find the current choice by matching the stored string against these arrays.
     */
    private String[] autoBackupOptions, cycleCountOptions;

    /**
     * Set only by setupBanner when a network connection is found; while it is null, onClick shows
     * no full-screen ad.
     */
    AdsManager adsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before initViews, which reads every stored setting from it to fill the
        // checkboxes and summaries.
        appPreference = AppPreferences.getInstance(this);
        setContentView(R.layout.appsettings);

        topBannerLayout = (LinearLayout) findViewById(R.id.adsbanner2);
        AdsManager adsManager = new AdsManager();
        // The top banner is added whether or not a network is connected, unlike the lower one in
        // setupBanner.
        topBannerLayout.addView(adsManager.getBannerView(this));

        // Loaded before any dialog can open, since showAutoBackupDialog and showMaxBackupDialog
        // index into these arrays.
        autoBackupOptions = getResources().getStringArray(R.array.settings_autobackup);
        cycleCountOptions = getResources().getStringArray(R.array.settings_cyclecountvalues);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.settings_page));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs after setContentView, because it finds every view in the inflated layout.
        initViews();

        bannerLayout = (LinearLayout) findViewById(R.id.adsbanner);
        setupBanner();
    }

    private void setupBanner() {
        // Without a connection the lower banner keeps the visibility its layout gives it, and
        // adsHandler stays null.
        if (AppUtils.isNetworkConnected(this)) {
            bannerLayout.setVisibility(View.VISIBLE);
            AdsManager adsHandler = new AdsManager();
            bannerLayout.addView(adsHandler.getBannerView(this));
            this.adsHandler = new AdsManager();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow acts like the back key and closes the screen, which
                // leads to onDestroy saving the checkboxes.
                super.onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for a folder name relative to external storage and prefills it with the stored location
     * relative to it. For example, "/storage/emulated/0/Backups" prefills "Backups".
     */
    private void showDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setHint(R.string.settings_storagelocation_hint);
        String storageLocation = appPreference.getStorageLocation();
        String location[] = storageLocation.split("/");
        String root = Environment.getExternalStorageDirectory() + File.separator;
        input.setText(storageLocation.startsWith(root) ? storageLocation.substring(root.length()) : location[location.length - 1]);
        alert.setView(input);

        alert.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Surrounding spaces are trimmed, so " Backups " becomes "Backups"; input
                        // of only spaces becomes empty, which changePath treats as the default
                        // folder.
                        changePath(input.getText().toString().trim());
                    }
                });

        alert.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        alert.show();

    }

    /**
     * Returns false if newPath is null, matches the current MainLauncher.backupDir, names an
     * existing regular file, or an export file can't be moved. Otherwise it moves export files,
     * stores the new location, resets the open backup list and returns true.
     */
    private boolean changePath(String newPath) {
        if (newPath != null) {
            // The candidate is the folder the change would store: the external storage root plus
            // the name. An empty name stands for the default folder, for the checks, the move
            // target and the stored path alike.
            String newBackupDirString = Environment.getExternalStorageDirectory() + File.separator + newPath;
            if (TextUtils.isEmpty(newPath)) {
                newBackupDirString = AppUtils.backupDirectory;
            }
            File newBackupDir = new File(newBackupDirString);
            System.out.println("<<<checking SettingsActivity.changePath() " + newBackupDir.getAbsolutePath());
            // File.equals compares the path strings, so picking the current folder again answers
            // false, with nothing moved or stored.
            if (!MainLauncher.backupDir.equals(newBackupDir)) {
                if (!newBackupDir.isFile()) {
                    // If the old folder doesn't exist there is nothing to move, and the new
                    // location is stored directly.
                    if (MainLauncher.backupDir.exists()) {
                        // Only export files accepted by ExportFilter are moved; other files stay
                        // in the old folder. They are listed from MainLauncher.backupDir but read
                        // from the stored location, which the two assignments below keep equal.
                        // A file that can't be moved keeps the folder in use, so no backup is left
                        // behind in a folder that is no longer listed.
                        for (File file : MainLauncher.backupDir.listFiles(new ExportFilter())) {
                            if (!moveFile(AppPreferences.getInstance(this).getStorageLocation(), file.getName(), newBackupDirString)) {
                                return false;
                            }
                        }
                    }
                } else {
                    return false;
                }
                // The stored location is the candidate. For example, "/storage/emulated/0" + "/" +
                // "Backups" gives "/storage/emulated/0/Backups".
                appPreference.setStorageLocation(newBackupDirString);
                MainLauncher.backupDir = new File(appPreference.getStorageLocation());
                // Resets the list in an open AllBackupActivity, once MainLauncher.backupDir holds
                // the new folder, so that it lists the moved backups.
                if (AllBackupActivity.instance != null) {
                    if (AllBackupActivity.instance.adapter != null) {
                        AllBackupActivity.instance.adapter.reset();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Picks export files by name: the name must end in ".xml" and contain "_export_" after its
     * first character. "sms_export_1.xml" passes; "_export_1.xml" fails because indexOf returns 0,
     * and "sms_export_1.txt" fails on the suffix.
     */
    private final class ExportFilter implements FilenameFilter {
        public boolean accept(File directory, String fileName) {
            return (fileName.endsWith(".xml") && fileName.indexOf("_export_") > 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Checkbox toggles are written to AppPreferences only here. Until the screen is destroyed,
        // the stored values still hold what they had when it opened.
        appPreference.setOverrideBackup(overrideCheckBox.isChecked());
        appPreference.setBackupReminder(reminderCheckBox.isChecked());
        appPreference.setAutoAppBackup(autoAppBackupCheckBox.isChecked());
        appPreference.setRamUse(ramUseCheckBox.isChecked());
        appPreference.setDeleteOldApk(deleteOldVersionCheckBox.isChecked());
        super.onDestroy();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_bck);
        // Finishing here leads to onDestroy, so leaving by this button also saves the checkboxes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        overrideLayout = (RelativeLayout) findViewById(R.id.rlayout_backup_override);
        settingsLayout = (RelativeLayout) findViewById(R.id.rlayout_backup_settings);
        reminderLayout = (RelativeLayout) findViewById(R.id.rlayout_backup_reminder);
        appBackupLayout = (RelativeLayout) findViewById(R.id.rlayout_appbackup_settings);
        autoAppBackupLayout = (RelativeLayout) findViewById(R.id.rlayout_autoappbackup);
        contactBackupLayout = (RelativeLayout) findViewById(R.id.rlayout_contactbackup);
        contactMaxLayout = (RelativeLayout) findViewById(R.id.rlayout_contactmax);
        smsBackupLayout = (RelativeLayout) findViewById(R.id.rlayout_smsbackup);
        smsMaxLayout = (RelativeLayout) findViewById(R.id.rlayout_smsmax);
        callLogBackupLayout = (RelativeLayout) findViewById(R.id.rlayout_calllogbackup);
        callLogMaxLayout = (RelativeLayout) findViewById(R.id.rlayout_calllogmax);
        playlistBackupLayout = (RelativeLayout) findViewById(R.id.rlayout_playlistbackup);
        playlistMaxLayout = (RelativeLayout) findViewById(R.id.rlayout_playlistmax);
        bookmarkBackupLayout = (RelativeLayout) findViewById(R.id.rlayout_bmarkbackup);
        bookmarkMaxLayout = (RelativeLayout) findViewById(R.id.rlayout_bmarkmax);

        overrideCheckBox = (CheckBox) findViewById(R.id.chk_override);
        reminderCheckBox = (CheckBox) findViewById(R.id.chk_backup_reminder);
        deleteOldVersionCheckBox = (CheckBox) findViewById(R.id.chk_deleteoldversion);
        autoAppBackupCheckBox = (CheckBox) findViewById(R.id.chk_autoappbackup);
        // The RAM-use row has no field of its own; it is looked up again when its listener is set
        // below.
        ramUseCheckBox = (CheckBox) findViewById(R.id.ramuselayout_ck);

        autoContactText = (TextView) findViewById(R.id.txt_autocontact);
        maxContactText = (TextView) findViewById(R.id.txt_maxcontact);
        autoSmsText = (TextView) findViewById(R.id.txt_autosms);
        maxSmsText = (TextView) findViewById(R.id.txt_maxsms);
        autoCallLogText = (TextView) findViewById(R.id.txt_autocalllog);
        maxCallLogText = (TextView) findViewById(R.id.txt_maxcalllog);
        autoPlaylistText = (TextView) findViewById(R.id.txt_autoplayllist);
        maxPlaylistText = (TextView) findViewById(R.id.txt_maxplaylist);
        autoBookmarkText = (TextView) findViewById(R.id.txt_autobmark);
        maxBookmarkText = (TextView) findViewById(R.id.txt_bmarkmax);

        // The checkboxes start from the stored values. Their later changes are held only in the
        // views until onDestroy.
        overrideCheckBox.setChecked(appPreference.getOverrideBackup());
        reminderCheckBox.setChecked(appPreference.getBackupReminder());
        deleteOldVersionCheckBox.setChecked(appPreference.getDeleteOldApk());
        autoAppBackupCheckBox.setChecked(appPreference.getAutoAppBackup());
        ramUseCheckBox.setChecked(appPreference.getRamUse());

        // Every row sends its taps to this activity's onClick, which dispatches on the view id.
        overrideLayout.setOnClickListener(this);
        reminderLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        appBackupLayout.setOnClickListener(this);
        autoAppBackupLayout.setOnClickListener(this);
        contactBackupLayout.setOnClickListener(this);
        contactMaxLayout.setOnClickListener(this);
        smsBackupLayout.setOnClickListener(this);
        smsMaxLayout.setOnClickListener(this);
        callLogBackupLayout.setOnClickListener(this);
        callLogMaxLayout.setOnClickListener(this);
        playlistBackupLayout.setOnClickListener(this);
        playlistMaxLayout.setOnClickListener(this);
        findViewById(R.id.ramuselayout).setOnClickListener(this);
        bookmarkBackupLayout.setOnClickListener(this);
        bookmarkMaxLayout.setOnClickListener(this);

        // Backup types: 8 contacts, 3 SMS, 2 call log, 5 playlist, 1 bookmarks
        autoContactText.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSchedule(8))));
        autoSmsText.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSchedule(3))));
        autoCallLogText.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSchedule(2))));
        autoPlaylistText.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSchedule(5))));
        autoBookmarkText.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSchedule(1))));

        // Each summary puts the stored string into a string resource, and the formatted text is
        // parsed as HTML before display.
        maxContactText.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(8))));
        maxSmsText.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(3))));
        maxCallLogText.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(2))));
        maxPlaylistText.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(5))));
        maxBookmarkText.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(1))));
    }

    @Override
    public void onClick(View v) {
        // Each tap on a registered row first gives the full-screen ad a chance to show, before the
        // row's own action runs.
        if (adsHandler != null) {
            adsHandler.showFullAds(this, false);
        }
        switch (v.getId()) {
            case R.id.rlayout_backup_override:
                // Toggle rows only flip the checkbox; the new state is saved in onDestroy.
                overrideCheckBox.setChecked(!overrideCheckBox.isChecked());
                break;

            case R.id.rlayout_backup_settings:
                showDialog();
                break;
            case R.id.ramuselayout:
                ramUseCheckBox.setChecked(!ramUseCheckBox.isChecked());
                break;
            case R.id.rlayout_appbackup_settings:
                deleteOldVersionCheckBox.setChecked(!deleteOldVersionCheckBox.isChecked());
                break;

            case R.id.rlayout_autoappbackup:
                autoAppBackupCheckBox.setChecked(!autoAppBackupCheckBox.isChecked());
                break;

            case R.id.rlayout_backup_reminder:
                reminderCheckBox.setChecked(!reminderCheckBox.isChecked());
                break;

            // Each data type has one row for its schedule and one for its maximum count. Both rows
            // share the dialogs below, keyed by the backup type number.
            case R.id.rlayout_contactbackup:
                showAutoBackupDialog(8);
                break;

            case R.id.rlayout_contactmax:
                showMaxBackupDialog(8);
                break;

            case R.id.rlayout_smsbackup:
                showAutoBackupDialog(3);
                break;

            case R.id.rlayout_smsmax:
                showMaxBackupDialog(3);
                break;

            case R.id.rlayout_calllogbackup:
                showAutoBackupDialog(2);
                break;

            case R.id.rlayout_calllogmax:
                showMaxBackupDialog(2);
                break;

            case R.id.rlayout_playlistbackup:
                showAutoBackupDialog(5);
                break;

            case R.id.rlayout_playlistmax:
                showMaxBackupDialog(5);
                break;

            case R.id.rlayout_bmarkbackup:
                showAutoBackupDialog(1);
                break;

            case R.id.rlayout_bmarkmax:
                showMaxBackupDialog(1);
                break;

            default:
                break;
        }
    }

    /**
     * Opens a single-choice list of schedule labels with the stored one checked. If the stored
     * string isn't in the array, indexOf gives -1 and no item starts checked.
     */
    private void showAutoBackupDialog(final int backupType) {
        new AlertDialog.Builder(this).setTitle(Html.fromHtml(String.format(getString(R.string.regular_backup_title), getString(AppUtils.getBackupTitleRes(backupType)))))
                .setSingleChoiceItems(autoBackupOptions, Arrays.asList(autoBackupOptions).indexOf(appPreference.getAutoBackupSchedule(backupType)), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The label is stored as chosen. "Never", in any letter case, resets the
                        // schedule time to 0; any other choice stores the current time in
                        // milliseconds.
                        appPreference.setAutoBackupSchedule(backupType, autoBackupOptions[which]);
                        if (autoBackupOptions[which].equalsIgnoreCase("Never")) {
                            appPreference.setAutoBackupTime(backupType, 0L);
                        } else {
                            appPreference.setAutoBackupTime(backupType, System.currentTimeMillis());
                        }
                        // Only the summary of the type just changed is refreshed. A type number
                        // without a case here is still stored, but no text changes.
                        switch (backupType) {
                            case 8:
                                autoContactText.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSchedule(8))));
                                break;

                            case 3:
                                autoSmsText.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSchedule(3))));
                                break;

                            case 2:
                                autoCallLogText.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSchedule(2))));
                                break;

                            case 5:
                                autoPlaylistText.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSchedule(5))));
                                break;

                            case 1:
                                autoBookmarkText.setText(Html.fromHtml(String.format(getString(R.string.auto_backup_msg), appPreference.getAutoBackupSchedule(1))));
                                break;

                            default:
                                break;
                        }
                        // Choosing an item closes the list at once; the list has no separate OK
                        // button.
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).create().show();
    }

    /**
     * Single-choice list of cycle counts, preselected like the schedule list by matching the
     * stored string.
     */
    private void showMaxBackupDialog(final int backupType) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.max_backup_title))
                .setSingleChoiceItems(cycleCountOptions, Arrays.asList(cycleCountOptions).indexOf(appPreference.getMaxBackup(backupType)), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Only the last option is saved straight away; any other option needs
                        // confirmation in showMaxWarning. With four options, picks 0 to 2 warn and
                        // pick 3 saves.
                        if (which != cycleCountOptions.length - 1)
                            showMaxWarning(backupType, which);
                        else
                            setMaxBackupCount(backupType, which);
                        // The list closes before the warning is answered, so cancelling the
                        // warning leaves the stored count unchanged.
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).create().show();
    }

    /**
     * Asks for confirmation before storing a count. Its message names the data type through
     * AppUtils.getBackupTitleRes.
     */
    private void showMaxWarning(final int backupType, final int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(android.R.string.dialog_alert_title);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only OK stores the choice; which is the index into cycleCountOptions that came
                // from the list dialog.
                setMaxBackupCount(backupType, which);
                dialog.cancel();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        // An empty message on the builder makes the created dialog include its message area.
        // Without it, the setMessage call after create() below would have nowhere to show.
        builder.setMessage("");
        AlertDialog dialog = builder.create();
        dialog.setMessage(Html.fromHtml(String.format(getString(R.string.max_limit_setting_warning), getString(AppUtils.getBackupTitleRes(backupType)))));
        dialog.show();
    }

    /**
     * Stores the label at index which and refreshes that type's maximum-count summary; which must
     * be a valid index into cycleCountOptions.
     */
    private void setMaxBackupCount(int backupType, int which) {
        appPreference.setMaxBackup(backupType, cycleCountOptions[which]);
        switch (backupType) {
            case 8:
                maxContactText.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(8))));
                break;

            case 3:
                maxSmsText.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(3))));
                break;

            case 2:
                maxCallLogText.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(2))));
                break;

            case 1:
                maxBookmarkText.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(1))));
                break;

            case 5:
                maxPlaylistText.setText(Html.fromHtml(String.format(getString(R.string.max_backup_files), appPreference.getMaxBackup(5))));
                break;

            default:
                break;
        }
    }

    /**
     * Copies inputPath/inputFile into outputPath under the same name, creating outputPath if
     * needed. An existing file there is overwritten. The source is deleted only after the copy
     * completes without an exception; failures are logged and answer false.
     */
    private boolean moveFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;
        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            // If mkdirs can't create the folder, opening the output file below throws, and the
            // method answers false.
            if (!dir.exists()) {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath + File.separator + inputFile);
            out = new FileOutputStream(outputPath + File.separator + inputFile);

            // Copies in 1024-byte chunks. read returns the count it filled, so a 2500-byte file
            // goes across as 1024, 1024 and 452 bytes, and -1 ends the loop.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // The copy is flushed and closed before the source is deleted, so the output is fully
            // written by the time the original goes.
            out.flush();
            out.close();

            // delete the original file
            new File(inputPath + File.separator + inputFile).delete();
            // Reached only when every step above succeeded; the result of the delete doesn't
            // change the answer.
            return true;

        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        // Any exception from the folder, open, copy or close steps ends here, and the source file
        // stays in place.
        return false;

    }

}
