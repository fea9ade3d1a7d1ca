/*
 * Posted to the main looper by TtsReader.saveProgress when the saved percent changes, so the
 * recent-file list is refreshed.
 */
package app.reader;

import com.talvaro.dr4bworldwide.MainActivity;

/**
 * Cập nhật giao diện khi cần.
 */
public class ProgressUpdateTask implements Runnable {

	public final TtsReader reader;

	public ProgressUpdateTask(TtsReader reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		MainActivity.refreshFileList();
	}
}
