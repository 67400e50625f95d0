/*
 * Shows a backup prompt on a screen that exists only to host it. OK opens AppBackupActivity, and
 * OK, Cancel or dismissing the dialog all finish this activity so it never stays behind.
 * NewInstalled starts it when the auto app backup preference is on.
 */
package com.lanlevio.superbackup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lanlevio.superbackup.appbackup.AppBackupActivity;

public class NewAppInstalledPrompt extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showBackupPrompt(this);
    }

    public void showBackupPrompt(Context context)
    {
        // The builder uses this activity with the MyDialogTheme style, so the dialog lives in this
        // screen's window.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Super Backup");
        builder.setMessage(getString(R.string.wanttotakebackup));
        builder.setPositiveButton(
            getString(android.R.string.ok),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(NewAppInstalledPrompt.this,
                            AppBackupActivity.class);
                    // The backup screen starts before finish(), so the prompt leaves the back
                    // stack and Back from the backup screen does not return to it.
                    startActivity(intent);
                    NewAppInstalledPrompt.this.finish();
                }
            });
        builder.setNegativeButton(getString(android.R.string.cancel),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    NewAppInstalledPrompt.this.finish();
                }
            });
        // Back or a touch outside closes the screen with the prompt.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    NewAppInstalledPrompt.this.finish();
                }
            });
        builder.show();

    }


}
