package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.TtsSettingsActivity;

/**
 * Saves the settings and closes the activity through closeWithSave.
 */
public class ImportClickListener implements View.OnClickListener
{
	public final TtsSettingsActivity activity;
	
	public ImportClickListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}			
	
	@Override
	public void onClick(View v)
	{
		TtsSettingsActivity.closeWithSave(activity);
	}
}
