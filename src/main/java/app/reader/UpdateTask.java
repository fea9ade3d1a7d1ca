/*
 * Posted to the main looper after each speakSentence call. It clears the old highlight first and
 * then calls highlightSpeechText, in that order.
 */
package app.reader;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Cập nhật giao diện khi cần.
 */
public class UpdateTask implements Runnable {

	public final TtsReader reader;

	public UpdateTask(TtsReader reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		MainActivity.clearHighlight();
		MainActivity.highlightSpeechText();
	}
}
