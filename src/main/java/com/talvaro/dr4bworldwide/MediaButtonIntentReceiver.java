/*
 * Turns media-button presses, delivered as ordered broadcasts to the receiver that MainActivity
 * registers, into calls on the shared static speech controller. Each case depends on getState():
 * play starts from the saved index in state 0 or resumes in state 2, pause acts only in state 1,
 * and play/pause does whichever fits. The skip keys move by paragraph or by sentence.
 */
package com.talvaro.dr4bworldwide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.reader.TtsReader;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        // An intent without a key event is ignored and the broadcast is not aborted.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        // Only the press of a key triggers an action, not its release
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            switch (keyCode) {

                // play
                case KeyEvent.KEYCODE_MEDIA_PLAY:

                    // State 0 starts from TtsReader.currentIndex, the offset that onPostExecute
                    // may have stored.
                    if (MainActivity.speechController.getState() == 0) {
                        MainActivity.speechController.playFrom(TtsReader.currentIndex);
                    } else if (MainActivity.speechController.getState() == 2) {
                        MainActivity.speechController.resume();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (MainActivity.speechController.getState() == 1) {
                        MainActivity.speechController.pause();
                    }
                    break;

                // play/pause
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                    // 0 plays from the stored index, 1 pauses and 2 resumes; any other state does
                    // nothing.
                    switch (MainActivity.speechController.getState()){
                        case 0:
                            MainActivity.speechController.playFrom(TtsReader.currentIndex);
                            break;
                        case 1:
                            MainActivity.speechController.pause();
                            break;
                        case 2:
                            MainActivity.speechController.resume();
                            break;
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    MainActivity.speechController.playNextParagraph();
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    MainActivity.speechController.playNext();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    MainActivity.speechController.playPrevious();
                    break;

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    MainActivity.speechController.playPreviousSentence();
                    break;
            } // end switch
        }


        // Also reached for key releases, so the whole press is kept from receivers of lower
        // priority.
        abortBroadcast();
    }
}
