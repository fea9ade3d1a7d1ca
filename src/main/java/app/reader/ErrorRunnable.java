/*
 * Posted to the main looper by UtteranceListener.onError(String) when an utterance fails, and
 * clears the text highlight.
 */
package app.reader;

import com.talvaro.dr4bworldwide.MainActivity;

public class ErrorRunnable implements Runnable {

	public final TtsReader.UtteranceListener listener;

	public ErrorRunnable(TtsReader.UtteranceListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		MainActivity.clearHighlight();
	}
}
