/*
 * Opens the bookmark tapped in a list. It reads the cached copy of that bookmark's file,
 * normalizes the text, shows it if showText is on, loads it into the speech controller and speaks
 * from the bookmark's stored page. A read failure is logged and reported with a toast.
 */
package app.reader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;
import com.talvaro.dr4bworldwide.TtsSettingsActivity;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class OpenBookmarkItemClickListener implements AdapterView.OnItemClickListener
{
	public final MainActivity activity;
	
	public OpenBookmarkItemClickListener(MainActivity activity)
	{
		this.activity = activity;
	}		
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
    	// The pending exit is cleared and the reader reset before loading, so an IOException leaves the
    	// reader idle.
    	MainActivity.setExitPending(activity, false);
    	MainActivity.speechController.reset();
		try
		{
			// load text from file
			String path = PathHelper.cachePath(BookmarkStore.bookmarks.get(position).filePath);
	    	String text = StorageHelper.normalizeText(FileUtils.readFileToString(new File(path)));
     	String current_tts_file = StorageHelper.getFileName(path);
     	// The text view is filled and view mode 1 is set only when showText is 1. Speech is loaded
     	// either way.
     	if (TtsSettingsActivity.showText == 1)
     	{
    	    	MainActivity.getTextView().setText(text, TextView.BufferType.SPANNABLE);
        		MainActivity.setViewMode(1);
     	}
     	MainActivity.speechController.loadText(text, current_tts_file);
     	// The bookmark's page value is passed as the start position for playFrom.
     	int myPos = BookmarkStore.bookmarks.get(position).page;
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
