/*
 * Posted to the main looper by UtteranceListener.onDone when a sentence finishes, and clears the
 * text highlight.
 */
package app.reader;

import com.talvaro.dr4bworldwide.MainActivity;

public class DoneRunnable implements Runnable {

	public final TtsReader.UtteranceListener listener;

	public DoneRunnable(TtsReader.UtteranceListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		MainActivity.clearHighlight();
	}
}
