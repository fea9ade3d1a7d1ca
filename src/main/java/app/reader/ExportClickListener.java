package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.TtsSettingsActivity;

/**
 * Restores all settings to their defaults through resetToDefaults.
 */
public class ExportClickListener implements View.OnClickListener
{
	public final TtsSettingsActivity activity;
	
	public ExportClickListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}			
	
	@Override
	public void onClick(View v)
	{
		TtsSettingsActivity.reset(activity);
	}
}
