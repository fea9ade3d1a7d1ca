/*
 * Whenever the voice spinner selection changes, records the locale string of the chosen voice as
 * the shared voice setting.
 */
package app.reader;

import android.view.View;
import android.widget.AdapterView;

import com.talvaro.dr4bworldwide.TtsSettingsActivity;

public class VoiceSelectedListener implements AdapterView.OnItemSelectedListener
{
	public final TtsSettingsActivity activity;
	
	public VoiceSelectedListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}		
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
		{
			// The index is read again from the spinner instead of taken from the callback
			// argument. It indexes the filtered voice list from which LanguageSelectedListener
			// built the spinner.
			position = TtsSettingsActivity.getVoiceSpinner(activity).getSelectedItemPosition();
			// This value is later passed to voiceIndexOf by LanguageSelectedListener.
			TtsSettingsActivity.voice = TtsSettingsActivity.getFilteredVoices(activity).get(position).locale.toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			// Do nothing
		}
}
