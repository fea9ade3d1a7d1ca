/*
 * Pauses speech, then switches the main screen to view mode 0. This click leaves the pending exit
 * flag unchanged.
 */
package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

public class ShowFileListClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public ShowFileListClickListener(MainActivity activity)
	{
		this.activity = activity;
	}	
				
	@Override
	public void onClick(View v)
	{
    	MainActivity.speechController.pause();
    	MainActivity.setViewMode(0);
	}	
}
