/*
 * Runs when a language is chosen in the settings spinner. It filters the voices for that language,
 * rebuilds the voice spinner from their display names, and reselects the current engine and voice
 * if they are in the filtered list.
 */
package app.reader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.talvaro.dr4bworldwide.TtsSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectedListener implements AdapterView.OnItemSelectedListener
{
	public final TtsSettingsActivity activity;
	
	public LanguageSelectedListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}			
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
		{
			String selectedLanguage = TtsSettingsActivity.getLanguageNames(activity).get(position);
			// Called before getFilteredVoices is read below, so the rebuilt spinner lists the
			// voices for the newly selected language.
			TtsSettingsActivity.voicesForLanguage(activity, selectedLanguage);
			// Update the voice spinner
			List<String> voiceNames = new ArrayList<String>();
			for (int i = 0; i < TtsSettingsActivity.getFilteredVoices(activity).size(); i++)
			{
				voiceNames.add(TtsSettingsActivity.getFilteredVoices(activity).get(i).getDisplayName());
			}
			ArrayAdapter<String> voiceAdapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, voiceNames);
			voiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			TtsSettingsActivity.getVoiceSpinner(activity).setAdapter(voiceAdapter);
			// Try to select the current voice
			int voiceIndex = TtsSettingsActivity.voiceIndexOf(activity, TtsSettingsActivity.engine, TtsSettingsActivity.voice);
			// -1 means the current engine and voice were not found among the filtered voices, so
			// the spinner keeps whatever selection the new adapter gives it.
			if (voiceIndex != -1)
			{
				TtsSettingsActivity.getVoiceSpinner(activity).setSelection(voiceIndex);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			// Do nothing
		}
}
