package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Toggles playback based on the reader state. The pending exit is always cleared first.
 */
public class PlayPauseClickListener implements View.OnClickListener
{
	public final MainActivity activity;
	
	public PlayPauseClickListener(MainActivity activity)
	{
		this.activity = activity;
	}		
	
	@Override
	public void onClick(View v)
	{
    	MainActivity.setExitPending(activity, false);
        // states: 0 stopped, 1 playing, 2 paused
        switch (MainActivity.speechController.getState())
        {
        case 0:
        	// When stopped, playback starts from TtsReader.currentIndex rather than from zero.
        	MainActivity.speechController.playFrom(TtsReader.currentIndex);
        	break;
        case 1:
        	MainActivity.speechController.pause();
        	break;
    	case 2:
    		MainActivity.speechController.resume();
    		break;
    	// Any state other than 0, 1 or 2 leaves playback unchanged.
    	default:
    		break;
        }        	
	}
}
