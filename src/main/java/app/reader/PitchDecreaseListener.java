/*
 * Lowers the shared pitch setting by 10 on each click, never below 10. It then moves the pitch
 * slider to the new value and shows that value in a toast.
 */
package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;
import com.talvaro.dr4bworldwide.TtsSettingsActivity;

public class PitchDecreaseListener implements View.OnClickListener
{
	public final TtsSettingsActivity activity;
	
	public PitchDecreaseListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}				
			
	@Override
	public void onClick(View v)
	{
		TtsSettingsActivity.pitch -= 10;
		// Example: a pitch of 15 drops to 5 and is clamped back to 10.
		if (TtsSettingsActivity.pitch < 10)
			TtsSettingsActivity.pitch = 10;
		TtsSettingsActivity.getPitchSlider(activity).setProgress(TtsSettingsActivity.pitch);
		MainActivity.showReplacedToast(R.string.notification_pitch, "%n", Integer.toString(TtsSettingsActivity.pitch));
	}
}
