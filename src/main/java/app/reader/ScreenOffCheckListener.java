/*
 * Keeps the shared disableScreenOff setting and the window's keep-screen-on flag in step with the
 * checkbox. Checked sets 1 and adds the flag; unchecked sets 0 and clears it.
 */
package app.reader;

import android.view.WindowManager;
import android.widget.CompoundButton;

import com.talvaro.dr4bworldwide.TtsSettingsActivity;

public class ScreenOffCheckListener implements CompoundButton.OnCheckedChangeListener
{
	public final TtsSettingsActivity activity;
	
	public ScreenOffCheckListener(TtsSettingsActivity activity)
	{
		this.activity = activity;
	}	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{
		if (isChecked)
		{
			TtsSettingsActivity.disableScreenOff = 1;
			// The flag belongs to this activity's window, so it keeps the screen on only while
			// that window is visible.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
      else
      {
    	  TtsSettingsActivity.disableScreenOff = 0;
    	  activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
	}
}
