package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Restarts the text from the beginning and clears the pending exit.
 */
public class RestartClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public RestartClickListener(MainActivity activity)
	{
		this.activity = activity;
	}	
				
	@Override
	public void onClick(View v)
	{
		// The reset must come first, or play would continue from the current position.
		MainActivity.speechController.reset();		// reset before playing
		MainActivity.speechController.play();
		MainActivity.setExitPending(activity, false);
	}	
}
