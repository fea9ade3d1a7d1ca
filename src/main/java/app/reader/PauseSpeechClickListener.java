package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Clears auto-resume and then skips ahead to the next paragraph.
 */
public class PauseSpeechClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public PauseSpeechClickListener(MainActivity activity)
	{
		this.activity = activity;
	}				
	
	@Override
	public void onClick(View v)
	{
		MainActivity.setAutoResume(activity, false);
		MainActivity.reader.playNextParagraph();
	}	
}
