package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.TtsSettingsActivity;

/**
 * Saves the settings and closes the activity through apply.
 */
public class ApplyClickListener implements View.OnClickListener
{
	public final TtsSettingsActivity activity;
	
	public ApplyClickListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}			
	
	@Override
	public void onClick(View v)
	{
		TtsSettingsActivity.apply(activity);
	}
}
