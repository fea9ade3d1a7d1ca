/*
 * A click hands the held activity to the static reset method, where the work is done; this class
 * keeps no other state.
 */
package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.TtsSettingsActivity;

/**
 * Restores all settings to their defaults through resetToDefaults.
 */
public class ResetDefaultsClickListener implements View.OnClickListener
{
	public final TtsSettingsActivity activity;
	
	public ResetDefaultsClickListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}			
	
	@Override
	public void onClick(View v)
	{
		TtsSettingsActivity.reset(activity);
	}
}
