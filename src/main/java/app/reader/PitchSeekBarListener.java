/*
 * Copies every pitch slider change straight into the shared static pitch setting, whether the
 * change came from the user or from code. The start and stop touch callbacks do nothing.
 */
package app.reader;

import android.widget.SeekBar;

import com.talvaro.dr4bworldwide.TtsSettingsActivity;

public class PitchSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	public final TtsSettingsActivity activity;
	
	public PitchSeekBarListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}			
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{
			// No clamping is done here, so the value covers whatever range the slider allows.
			TtsSettingsActivity.pitch = progress;
		}
}
