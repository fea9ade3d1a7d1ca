/*
 * Handles the broadcasts that the reader notification's buttons send. ACTION_DR4B brings up
 * MainActivity when it is not on top. The other actions replay a click on the matching static
 * MainActivity button only while that activity is on top, so the button fields are set and the
 * click follows the on-screen path. Actions are compared without regard to case.
 */
package com.talvaro.dr4bworldwide;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class RemoteControlReceiver extends BroadcastReceiver {
    /**
     * True if MainActivity is the top activity of the front task; atop a task behind, it is not.
     */
    public final boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task is checked, the one getRunningTasks lists as most recent; the string
        // form of its top component is searched for the activity's class name.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        if (!tasks.isEmpty() && tasks.get(0).topActivity.toString().contains("com.talvaro.dr4bworldwide.MainActivity")) {
            return true;
        }
        return false;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("com.talvaro.dr4bworldwide.ACTION_DR4B")) {
            if (!isAppForeground(context)) {
                Intent mainIntent = new Intent(context, MainActivity.class);
                // A receiver's context is not an activity, so starting one from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.talvaro.dr4bworldwide.ACTION_SPEAK")) {
            if (!isAppForeground(context))
                return;
            MainActivity.speakButton.performClick();
        } else if (intent.getAction().equalsIgnoreCase("com.talvaro.dr4bworldwide.ACTION_DOUBLE_BACK")) {
            if (isAppForeground(context))
                MainActivity.doubleBackButton.performClick();
        } else if (intent.getAction().equalsIgnoreCase("com.talvaro.dr4bworldwide.ACTION_SINGLE_BACK")) {
            if (isAppForeground(context))
                MainActivity.singleBackButton.performClick();
        } else if (intent.getAction().equalsIgnoreCase("com.talvaro.dr4bworldwide.ACTION_SINGLE_FORWARD")) {
            if (isAppForeground(context))
                MainActivity.singleForwardButton.performClick();
        } else if (intent.getAction().equalsIgnoreCase("com.talvaro.dr4bworldwide.ACTION_DOUBLE_FORWARD")) {
            if (isAppForeground(context))
                MainActivity.doubleForwardButton.performClick();
        }
    }
}
