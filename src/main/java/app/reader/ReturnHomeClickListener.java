package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Turns off auto-resume and pauses before returning home, so playback stays paused.
 */
public class ReturnHomeClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public ReturnHomeClickListener(MainActivity activity)
	{
		this.activity = activity;
	}			
				
	@Override
	public void onClick(View v)
	{
		MainActivity.setAutoResume(activity, false);
    	MainActivity.reader.pause();
    	activity.returnHome();
	}	
}
