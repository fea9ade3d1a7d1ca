/*
 * Lowers the shared speed by 10, down to 10, moves the speed slider to match and shows the speed
 * toast. For example, 15 becomes 10, not 5.
 */
package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;
import com.talvaro.dr4bworldwide.TtsSettingsActivity;

public class SpeedDecreaseListener implements
        View.OnClickListener {

    public final TtsSettingsActivity activity;

    public SpeedDecreaseListener(TtsSettingsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        TtsSettingsActivity.speed -= 10;
        if (TtsSettingsActivity.speed < 10)
            TtsSettingsActivity.speed = 10;
        TtsSettingsActivity.getSpeedSlider(activity).setProgress(
                TtsSettingsActivity.speed);
        // The new value is passed with "%n" to MainActivity.showReplacedToast.
        MainActivity.showReplacedToast(R.string.notification_speed, "%n",
                Integer.toString(TtsSettingsActivity.speed));
    }
}
