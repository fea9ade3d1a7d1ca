package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Jumps back with playPrevious. The pending exit is cleared after the jump.
 */
public class PreviousParagraphClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public PreviousParagraphClickListener(MainActivity activity)
	{
		this.activity = activity;
	}				
	
	@Override
	public void onClick(View v)
	{
		MainActivity.speechController.playPrevious();
		MainActivity.setExitPending(activity, false);
	}	
}
