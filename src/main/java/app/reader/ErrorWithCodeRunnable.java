/*
 * Posted to the main looper by the two-argument UtteranceListener.onError when an utterance fails
 * with a code, and clears the highlight.
 */
package app.reader;

import com.talvaro.dr4bworldwide.MainActivity;

public class ErrorWithCodeRunnable implements Runnable {

	public final TtsReader.UtteranceListener listener;

	public ErrorWithCodeRunnable(TtsReader.UtteranceListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		MainActivity.clearHighlight();
	}
}
