/*
 * When this receiver gets a broadcast and the auto app backup preference is on, it opens
 * NewAppInstalledPrompt; otherwise it does nothing.
 */
package com.lanlevio.superbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlevio.superbackup.util.AppPreferences;

public class NewInstalled extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (AppPreferences.getInstance(context).getAutoAppBackup())
        {
            Intent prompt = new Intent(context, NewAppInstalledPrompt.class);
            // Needed because a receiver's context is not an activity.
            prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(prompt);
        }
    }
}
