package app.reader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;
import com.talvaro.dr4bworldwide.TtsSettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Opens the bookmarked file and starts reading from the page saved in the bookmark.
 */
public class OpenEntryItemClickListener implements AdapterView.OnItemClickListener
{
	public final MainActivity activity;
	
	public OpenEntryItemClickListener(MainActivity activity)
	{
		this.activity = activity;
	}		
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
    	// Auto-resume is cleared and the reader reset before loading, so an IOException leaves the
    	// reader idle.
    	MainActivity.setAutoResume(activity, false);
    	MainActivity.reader.reset();
		try
		{
			// load text from file
			String path = PathUtil.cachePath(BookmarkStore.bookmarks.get(position).filePath);
	    	String text = TextUtil.normalizeText(IOUtils.toString(new FileInputStream(new File(path))));
     	String current_tts_file = TextUtil.getFileName(path);
     	if (TtsSettingsActivity.showText == 1)
     	{
    	    	MainActivity.getTextView().setText(text, TextView.BufferType.SPANNABLE);
        		MainActivity.setDisplayMode(1);
     	}
     	MainActivity.reader.loadText(text, current_tts_file);
     	// The bookmark's page is used here, not the position saved in preferences.
     	int myPos = BookmarkStore.bookmarks.get(position).page;
     	MainActivity.reader.playFrom(myPos);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			MainActivity.showNotification(R.string.notification_open_file_error);
			return;
		}
	}	
}
