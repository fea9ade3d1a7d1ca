/*
 * Stores the show-text checkbox as 1 or 0 in the shared showText setting. The open-file listeners
 * read that setting to decide whether to fill the text view.
 */
package app.reader;

import android.widget.CompoundButton;

import com.talvaro.dr4bworldwide.TtsSettingsActivity;

public class ShowTextCheckListener implements CompoundButton.OnCheckedChangeListener
{
	public final TtsSettingsActivity activity;
	
	public ShowTextCheckListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}			
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		TtsSettingsActivity.showText = isChecked ? 1 : 0;
	}
}
