/*
 * Raises the shared pitch by 10, up to 200, moves the pitch slider to match and shows the pitch
 * toast. For example, 195 becomes 200, not 205.
 */
package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;
import com.talvaro.dr4bworldwide.TtsSettingsActivity;

public class PitchIncreaseListener implements
        View.OnClickListener {

    public final TtsSettingsActivity activity;

    public PitchIncreaseListener(TtsSettingsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        TtsSettingsActivity.pitch += 10;
        if (TtsSettingsActivity.pitch > 200)
            TtsSettingsActivity.pitch = 200;
        TtsSettingsActivity.getPitchSlider(activity).setProgress(
                TtsSettingsActivity.pitch);
        // The new value is passed with "%n" to MainActivity.showReplacedToast.
        MainActivity.showReplacedToast(R.string.notification_pitch, "%n",
                Integer.toString(TtsSettingsActivity.pitch));
    }
}
