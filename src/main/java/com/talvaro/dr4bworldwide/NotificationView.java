/*
 * Closes itself as soon as it is created; the notification's body opens it.
 */
package com.talvaro.dr4bworldwide;

import android.app.Activity;
import android.os.Bundle;

public class NotificationView extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
