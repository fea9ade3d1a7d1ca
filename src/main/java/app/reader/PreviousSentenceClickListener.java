package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Steps back one sentence. The pending exit is cleared after the jump.
 */
public class PreviousSentenceClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public PreviousSentenceClickListener(MainActivity activity)
	{
		this.activity = activity;
	}	
				
	@Override
	public void onClick(View v)
	{
		MainActivity.speechController.playPreviousSentence();
		MainActivity.setExitPending(activity, false);
	}	
}
