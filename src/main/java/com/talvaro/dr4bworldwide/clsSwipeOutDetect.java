package com.talvaro.dr4bworldwide;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity. When the app's task is swiped away (stopWithTask is false in the
 * manifest), it stops speech, removes the notification and stops itself.
 */
public class clsSwipeOutDetect extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (MainActivity.speechController != null)
            MainActivity.speechController.pause();
        if (MainActivity.instance != null)
            MainActivity.instance.cancelNotification();
        stopSelf();
    }
}
