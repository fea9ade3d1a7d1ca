package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Clears the pending exit and pauses before showing the bookmarks, so playback stays paused.
 */
public class ShowBookmarksClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public ShowBookmarksClickListener(MainActivity activity)
	{
		this.activity = activity;
	}			
				
	@Override
	public void onClick(View v)
	{
		MainActivity.setExitPending(activity, false);
    	MainActivity.speechController.pause();
    	activity.showBookmarks();
	}	
}
