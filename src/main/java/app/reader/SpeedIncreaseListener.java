/*
 * Raises the shared speed setting by 10 on each click, never above 500. It then moves the speed
 * slider to the new value and shows that value in a toast.
 */
package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;
import com.talvaro.dr4bworldwide.TtsSettingsActivity;

public class SpeedIncreaseListener implements View.OnClickListener
{
	public final TtsSettingsActivity activity;
	
	public SpeedIncreaseListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}				
			
	@Override
	public void onClick(View v)
	{
		TtsSettingsActivity.speed += 10;
		// Example: a speed of 495 rises to 505 and is clamped back to 500.
		if (TtsSettingsActivity.speed > 500)
			TtsSettingsActivity.speed = 500;
		TtsSettingsActivity.getSpeedSlider(activity).setProgress(TtsSettingsActivity.speed);
		MainActivity.showReplacedToast(R.string.notification_speed, "%n", Integer.toString(TtsSettingsActivity.speed));
	}
}
