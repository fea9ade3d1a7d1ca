/*
 * The speech controller is static on MainActivity; the held activity is used only for its
 * pending-exit flag.
 */
package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Advances with playNext and then clears the pending exit.
 */
public class NextSentenceClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public NextSentenceClickListener(MainActivity activity)
	{
		this.activity = activity;
	}				
	
	@Override
	public void onClick(View v)
	{
		MainActivity.speechController.playNext();
		// With the flag cleared, a later back press warns again instead of exiting.
		MainActivity.setExitPending(activity, false);
	}	
}
