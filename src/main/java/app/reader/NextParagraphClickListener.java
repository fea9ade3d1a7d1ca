package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Clears the pending exit and then skips ahead to the next paragraph.
 */
public class NextParagraphClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public NextParagraphClickListener(MainActivity activity)
	{
		this.activity = activity;
	}				
	
	@Override
	public void onClick(View v)
	{
		MainActivity.setExitPending(activity, false);
		MainActivity.speechController.playNextParagraph();
	}	
}
