/*
 * Posted to the main looper by UtteranceListener.onStop when speech is stopped or flushed, and
 * clears the text highlight.
 */
package app.reader;

import com.talvaro.dr4bworldwide.MainActivity;

public class StopRunnable implements Runnable {

	public final TtsReader.UtteranceListener listener;

	public StopRunnable(TtsReader.UtteranceListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		MainActivity.clearHighlight();
	}
}
