package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Advances with playNext and then clears auto-resume.
 */
public class StopSpeechClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public StopSpeechClickListener(MainActivity activity)
	{
		this.activity = activity;
	}				
	
	@Override
	public void onClick(View v)
	{
		MainActivity.reader.playNext();
		MainActivity.setAutoResume(activity, false);
	}	
}
