/*
 * Clears the pending exit, pauses speech and opens a file browser. The file the user picks goes to
 * a FileSelectHandler built from this listener.
 */
package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

public class OpenClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public OpenClickListener(MainActivity activity)
	{
		this.activity = activity;
	}	
				
	@Override
	public void onClick(View v)
	{
    	MainActivity.setExitPending(activity, false);
        // Pausing first stops speech while the user picks a file.
        MainActivity.speechController.pause();
        final FileBrowser fileBrowser = new FileBrowser(activity);   
        
        // The handler receives this listener, which gives it access to the activity.
        fileBrowser.setListener(new FileSelectHandler(this));
        fileBrowser.show();
	}
}
