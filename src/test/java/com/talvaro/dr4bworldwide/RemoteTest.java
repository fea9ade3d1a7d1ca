/*
 * Robolectric tests of controlling speech from outside the activity: media keys, media-button
 * broadcasts, RemoteControlReceiver actions, phone call states and removal of the task. Setup
 * opens a four-sentence file by VIEW intent and initialises speech, so the reader holds text
 * before any control arrives. The tasks helper fakes ActivityManager's running-task list. The back
 * and open actions then act or do nothing according to which activity is in front.
 */
package com.talvaro.dr4bworldwide;

import static com.talvaro.dr4bworldwide.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import app.reader.TtsReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    private MainActivity activity;
    private TtsReader reader;

    @Before
    public void setUp() throws Exception {
        fresh();
        activity = view(write("doc.txt", "One. Two. Three. Four."));
        initTts();
        reader = MainActivity.speechController;
    }

    private static KeyEvent key(int code) {
        // Builds a key-down event carrying the given code.
        return new KeyEvent(KeyEvent.ACTION_DOWN, code);
    }

    /** The running tasks, front first, each with the given top activity. */
    private static void tasks(Class<?>... tops) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (Class<?> top : tops) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app(), top);
            tasks.add(task);
        }
        // setTasks replaces the whole list, so each call fully defines the tasks the receiver
        // sees, front task first.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** media keys, media-button broadcasts, the notification's buttons and body. */
    @Test
    public void mediaKeysBroadcastsAndNotificationButtons() {
        app().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, key(KeyEvent.KEYCODE_MEDIA_PAUSE)), null);
        idle();
        assertEquals(2, reader.getState());
        // Fast-forward moves from the first sentence to the next, index 1.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        assertEquals(1, reader.getCurrentIndex());
        // With NotificationView in front, ACTION_SINGLE_BACK leaves the index at 1. With
        // MainActivity in front, the same action steps back to 0.
        tasks(NotificationView.class);
        new RemoteControlReceiver().onReceive(app(), new Intent("com.talvaro.dr4bworldwide.ACTION_SINGLE_BACK"));
        assertEquals(1, reader.getCurrentIndex());
        tasks(MainActivity.class);
        new RemoteControlReceiver().onReceive(app(), new Intent("com.talvaro.dr4bworldwide.ACTION_SINGLE_BACK"));
        assertEquals(0, reader.getCurrentIndex());
        new RemoteControlReceiver().onReceive(app(), new Intent("com.talvaro.dr4bworldwide.ACTION_SPEAK"));
        assertEquals(2, reader.getState());
        // ACTION_DR4B starts nothing while MainActivity is in front. It starts MainActivity when
        // NotificationView is in front, and also when MainActivity's task lies behind that one.
        new RemoteControlReceiver().onReceive(app(), new Intent("com.talvaro.dr4bworldwide.ACTION_DR4B"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        tasks(NotificationView.class);
        new RemoteControlReceiver().onReceive(app(), new Intent("com.talvaro.dr4bworldwide.ACTION_DR4B"));
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        tasks(NotificationView.class, MainActivity.class);
        new RemoteControlReceiver().onReceive(app(), new Intent("com.talvaro.dr4bworldwide.ACTION_DR4B"));
        assertNotNull("atop a task behind, it is brought up", shadowOf(app()).getNextStartedActivity());
        // NotificationView is already finishing once setup completes.
        assertTrue(Robolectric.buildActivity(NotificationView.class).setup().get().isFinishing());
    }

    /** a call pauses speech that plays and its end resumes it; a user's pause stays. */
    @Test
    public void callPausesAndItsEndResumes() {
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // State 2 is the state a pause gives and state 1 the one a resume gives. A ringing call
        // pauses, and idle resumes only a pause that the call itself caused.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(2, reader.getState());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1, reader.getState());
        reader.pause();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(2, reader.getState());
    }

    /** removing the task stops speech and removes the notification. */
    @Test
    public void swipeOutStopsSpeechAndRemovesTheNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The service is only created, never started, and its onTaskRemoved is called directly
        // with an empty intent.
        Robolectric.buildService(clsSwipeOutDetect.class).create().get().onTaskRemoved(new Intent());
        assertEquals(2, reader.getState());
        assertTrue(shadowOf(TtsReader.tts).isStopped());
        assertEquals(0, shadowOf(manager).size());
    }
}
