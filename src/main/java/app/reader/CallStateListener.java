/*
 * Pauses the shared speech controller when a call rings or goes off-hook, and resumes it when the
 * phone returns to idle. The paused-by-call flag on MainActivity links the two cases, so on idle
 * only a pause that this listener recorded is resumed.
 */
package app.reader;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.talvaro.dr4bworldwide.MainActivity;

public class CallStateListener extends PhoneStateListener
{
	public final MainActivity activity;
	
	public CallStateListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		switch (state)
		{
		case TelephonyManager.CALL_STATE_IDLE:
		{
			// state 2: paused
			if (MainActivity.speechController.getState() == 2)
			{
				// if it was playing before incoming call, then resume playback
				if (MainActivity.isPausedByCall(activity))
				{
			    	MainActivity.setPausedByCall(activity, false);
		        	MainActivity.speechController.resume();
				}
			}
			break;
		}
		// Ringing and off-hook share one branch. The flag is set only when speech was playing, so
		// a later idle state resumes nothing otherwise.
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
		{
			if (MainActivity.speechController.isPlaying())
			{
	        	MainActivity.speechController.pause();
				MainActivity.setPausedByCall(activity, true);
			}
			break;
		}
		default:
			break;
		}
	}
}
