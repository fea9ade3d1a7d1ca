/*
 * Opens a file from the recent-files list. The tapped position picks a path, and the cached copy
 * at that path is read, normalized, shown if showText is on, loaded into the speech controller and
 * played from the position saved for that file. An IOException is logged and shown as a toast.
 */
package app.reader;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;
import com.talvaro.dr4bworldwide.TtsSettingsActivity;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class OpenPathItemClickListener implements AdapterView.OnItemClickListener
{
	public final MainActivity activity;
	
	public OpenPathItemClickListener(MainActivity activity)
	{
		this.activity = activity;
	}		
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
    	// The pending exit is cleared and the reader reset first, so a failed load leaves nothing
    	// playing.
    	MainActivity.setExitPending(activity, false);
    	MainActivity.speechController.reset();
		try
		{
			// load text from file
			String path = PathHelper.cachePath(RecentFiles.recentPaths.get(position));
	    	String text = StorageHelper.normalizeText(FileUtils.readFileToString(new File(path)));
	    	String current_tts_file = StorageHelper.getFileName(path);
	    	if (TtsSettingsActivity.showText == 1)
	    	{
		    	MainActivity.getTextView().setText(text, TextView.BufferType.SPANNABLE);
		    	MainActivity.setViewMode(1);
	    	}
	    	MainActivity.speechController.loadText(text, current_tts_file);
	    	// The resume position is read from the private nrfb_settings preferences, keyed by the
	    	// getFileName result. A key that was never saved gives 0, so a new file starts at the
	    	// beginning.
	    	int myPos = activity.getSharedPreferences("nrfb_settings",
	                Context.MODE_PRIVATE).getInt(current_tts_file, 0);
	    	MainActivity.speechController.playFrom(myPos);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			MainActivity.showToastById(R.string.notification_open_file_error);
			return;
		}
	}	
}
