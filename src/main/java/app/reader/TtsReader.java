package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Sử dụng công nghệ Text To Speech để đọc từ File text.
 *
 * Để dùng class này, khởi tạo rồi load text bằng loadText.
 * Sau đó gọi play hoặc playFrom, tts tự động đọc tiếp từng câu đến hết.
 */
public class TtsReader {

	public static TextToSpeech tts;

	class UtteranceListener extends UtteranceProgressListener {
		@Override
		public void onStart(String utteranceId) {}

		@Override
		public void onDone(final String utteranceId) {
			// Utterance callbacks run off the main thread, so UI work is posted to the main looper
			// while the next sentence is started right here.
			new Handler(TtsReader.getContext().getMainLooper()).post(new DoneRunnable(this));

            // Utterance ids are sentence indexes. A done id other than currentIndex is out of
            // date after a jump and does not move the position.
            int idx = Integer.parseInt(utteranceId);
            if (state == 1 && idx == currentIndex) {
                currentIndex++;
                if (currentIndex < TtsReader.getSentences().size()) {
                    speakSentence(currentIndex);
                } else {
                    state = 0;
                    currentIndex = 0; // Reset về đầu
                }
            }
		}

		@Override
		public void onError(final String utteranceId) {
			new Handler(TtsReader.getContext().getMainLooper()).post(new ErrorRunnable(this));
            if (state == 1) {
                // The sentence that failed is skipped, so reading goes on with the next one.
                if (++currentIndex < TtsReader.getSentences().size()) {
                    // Blocks the callback thread in 1 s steps until the engine is quiet, then
                    // speaks the next sentence.
                    while (getTts().isSpeaking()) {
                        // Ưu tiên đọc xong trước đã
                        SystemClock.sleep(1000);
                    }
                    speakSentence(currentIndex);
                } else {
                    state = 0;
                    currentIndex = 0;
                }
            }
		}

		@Override
		public void onStop(final String utteranceId, final boolean interrupted) {
			new Handler(TtsReader.getContext().getMainLooper()).post(new StopRunnable(this));
			// Nếu đang ở trạng thái đọc thì tự cho bắt đầu đọc lại. A stop of another sentence is
			// the one left by a jump, and reads nothing again.
            if (state == 1 && Integer.parseInt(utteranceId) == currentIndex) {
                if (currentIndex < TtsReader.getSentences().size()) {
                    while (getTts().isSpeaking()) {
                        // Ưu tiên đọc xong trước đã
                        SystemClock.sleep(1000);
                    }
                    speakSentence(currentIndex);
                } else {
                    state = 0;
                    currentIndex = 0;
                }
            }
		}

		@Override
		public void onError(final String utteranceId, final int errorCode) {
            new Handler(TtsReader.getContext().getMainLooper()).post(new ErrorWithCodeRunnable(this));
            if (state == 1) {
                if (++currentIndex < TtsReader.getSentences().size()) {
                    while (getTts().isSpeaking()) {
                        // Ưu tiên đọc xong trước đã
                        SystemClock.sleep(1000);
                    }
                    speakSentence(currentIndex);
                } else {
                    state = 0;
                    currentIndex = 0;
                }
            }
        }

	}

	// Text handler
	public static Context context;
	public static String engine;
	public static String voice;
	public static int speechRate;
	public static int pitch;

	public static String prefKey = "";
	public static int fileType = -1;

	/**
	 * state is volatile because callbacks on the TTS thread and UI actions both read and write it.
	 */
	public volatile static int state = -2;

	public volatile static ArrayList<Sentence> sentences = new ArrayList<Sentence>();
	public volatile static int currentIndex = 0; // cau dang doc

	public static int lastPercent = 0;

	public TtsReader(Context c, String engine, String voice, int speechRate, int pitch) {
		context = c;
		TtsReader.speechRate = speechRate;
		TtsReader.pitch = pitch;

		sentences = new ArrayList<Sentence>();

		initTts(engine, voice);
	}


	/**
	 * @return the voice
	 */
	public static String getVoice() {
		return voice;
	}


	/**
	 * @return the pitch
	 */
	public static int getPitch() {
		return pitch;
	}


	/**
	 * @return the tts
	 */
	public static TextToSpeech getTts() {
		return tts;
	}


	/**
	 * @return the speechRate
	 */
	public static int getSpeechRate() {
		return speechRate;
	}


	/**
	 * @return the sentences
	 */
	public static ArrayList getSentences() {
		return sentences;
	}


	/**
	 * @return the context
	 */
	public static Context getContext() {
		return context;
	}


	/**
	 * @return the prefKey
	 */
	public String getPrefKey() {
		return prefKey;
	}

	public int getCurrentIndex() {
		if (currentIndex >= 0 && currentIndex < sentences.size()) {
			return currentIndex;
		} else {
			return -1;
		}
	}

	public int getCurrentLength() {
		if (currentIndex >= 0 && currentIndex < sentences.size()) {
			return sentences.get(currentIndex).text.length();
		} else {
			return 0;
		}
	}

	public int getCurrentPercent() {
		if (currentIndex >= 0 && currentIndex < sentences.size()) {
			return sentences.get(currentIndex).percent;
		} else {
			return -1;
		}
	}

	public int getCurrentOffset() {
		if (currentIndex >= 0 && currentIndex < sentences.size()) {
			return sentences.get(currentIndex).offset;
		} else {
			return -1;
		}
	}

	public String getCurrentText() {
		if (currentIndex >= 0 && currentIndex < sentences.size()) {
			return sentences.get(currentIndex).text;
		} else {
			return null;
		}
	}

	public int getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == 1;
	}

	/**
	 * Chạy đoạn sau, dựa trên fileType để tách đoạn
	 */
	public void playNextParagraph() {
		if (sentences.size() == 0) {
			MainActivity.showToastById(R.string.notification_no_open_file);
			return;
		}

		int len = 0;
		// state is set to 0 before stop() so the onStop callback does not start the old sentence
		// again.
		state = 0;
		tts.stop();

		// For EPUB and PDF (types 4 and 3) the loop jumps to the sentence after the next "-----"
		// marker; other types move on once more than 500 characters have been skipped.
		while (true) {
			if (currentIndex < sentences.size() - 1) {
				len += sentences.get(currentIndex).text.length();
				currentIndex++;
				if (fileType == 4 || fileType == 3) {
					// Sang 1 chapter mới
					if (sentences.get(currentIndex).text.equals("-----")) {
						currentIndex++;
						break;
					}
				} else if (len > 500) {
					break;
				}
			} else {
				break;
			}
		}

		if (currentIndex < sentences.size() - 1) {
			speakSentence(currentIndex);
		} else {
			MainActivity.showToastById(R.string.notification_end_of_doc);
			speakSentence(currentIndex);
		}
	}

	/**
	 * Đọc câu tiếp theo
	 */
	public void playNext() {
		if (sentences.size() == 0) {
			MainActivity.showToastById(R.string.notification_no_open_file);
			return;
		}

		state = 0;
		tts.stop();
		if (currentIndex < sentences.size() - 1) {
			currentIndex++;
			speakSentence(currentIndex);
		} else {
			MainActivity.showToastById(R.string.notification_end_of_doc);
			speakSentence(currentIndex);
		}
	}

	/**
	 * Tạm dừng đọc, gọi hàm sau để tiếp tục đọc: resume()
	 */
	public void pause() {
		state = 2;
		tts.stop();
	}

	/**
	 * Chạy đoạn trước, dựa trên fileType để tách đoạn
	 */
	public void playPrevious() {
		if (sentences.size() == 0) {
			MainActivity.showToastById(R.string.notification_no_open_file);
			return;
		}

		int len = 0;
		boolean passed = false;
		state = 0;
		tts.stop();
		// The first "-----" passed is the start of the current chapter; the second one ends the
		// loop, landing just after it, at the start of the previous chapter.
		while (true) {
			if (currentIndex > 0) {
				len += sentences.get(currentIndex).text.length();
				currentIndex--;
				if (fileType == 4 || fileType == 3) {
					// Sang 1 chapter mới
					if (sentences.get(currentIndex).text.equals("-----")) {
						if (!passed) {
							passed = true;
						} else {
							currentIndex++;
							break;
						}
					}
				} else if (len > 500) {
					break;
				}
			} else {
				break;
			}
		}

		if (currentIndex > 0) {
			speakSentence(currentIndex);
		} else {
			MainActivity.showToastById(R.string.notification_start_of_doc);
			speakSentence(currentIndex);
		}
	}

	/**
	 * Đọc câu trước đó
	 */
	public void playPreviousSentence() {
		if (sentences.size() == 0) {
			MainActivity.showToastById(R.string.notification_no_open_file);
			return;
		}

		state = 0;
		tts.stop();
		if (currentIndex > 0) {
			currentIndex--;
			speakSentence(currentIndex);
		} else {
			MainActivity.showToastById(R.string.notification_start_of_doc);
			speakSentence(currentIndex);
		}
	}

	/**
	 * Tiep tuc doc khi dung doc
	 */
	public void resume(){
		if (state == 2) {
			speakSentence(currentIndex);
		}
	}

	/**
	 * Đọc từ câu đầu tiên, chỉ khi TTS đang rảnh hoặc tạm dừng.
	 */
	public boolean play(){
		// From any other state (not ready, error, speaking) nothing is spoken and false is
		// returned.
		if (state == 0 || state == 2) {
			tts.stop();
			if (sentences.size() == 0) {
				MainActivity.showToastById(R.string.notification_no_open_file);
				return true;
			}
			speakSentence(0);
			return true;
		} else {
			MainActivity.showToastById(R.string.notification_tts_not_ready);
			return false;
		}
	}

	public void reset() {
		currentIndex = 0;
		state = 0;
		tts.stop();
	}

	public void initTts(String engine, String voice) {
		TtsReader.engine = engine;
		TtsReader.voice = voice;

		// An empty value uses the default engine; otherwise it is passed as the engine package
		// name.
		if (TtsReader.engine.equals("")) {
			tts = new TextToSpeech(context, new TtsInitListener());
		} else {
			tts = new TextToSpeech(context, new TtsInitListener(), TtsReader.engine);
		}
	}

	/**
	 * Tách nội dung thành các câu để TTS đọc.
	 */
	public void loadText(String content, String prefKey){
		sentences.clear();
		currentIndex = 0;

		// Init vị trí đọc theo đúng sharepref
		TtsReader.prefKey = prefKey;
		// The file type is looked up from the recent path whose file name equals prefKey, and is
		// -1 if none matches.
		TtsReader.fileType = RecentFiles.getFileType(RecentFiles.findPath(prefKey));

		if (content == null){
			return;
		}

		// Chuan hoa noi dung (NFC), roi tach doan
		String[] para = Normalizer.normalize(content, Normalizer.Form.NFC).split("\n");
		String[] sts;
		int i = 0, j;
		int offset = 0;

		Sentence s;
		int paraOffset = 0;
		for (j = 0; j < para.length; j++) {
			// Voi moi doan
			// Tach cau
			sts = para[j].split("\\. ");
			paraOffset = 0;
			for (int k = 0; k < sts.length; k++){
				// Voi moi cau
				s = new Sentence(sts[k],
						i++,
						offset + paraOffset,
						0
				);
				sentences.add(s);
				paraOffset += sts[k].length() + 2;  // Cong don 2 ky tu do dau cham va cach
			}
			offset += para[j].length() + 1;  // Cong don su dung - 1 ky tu \n
		}

		// Tong so ky tu
		int totalChar = content.length();

		// Tính % đọc cho từng câu
		for (int m = 0; m < sentences.size() - 1; m++) {
			// Percent is the share of characters before the sentence start: offset 7 in a
			// 9-character text gives 77.
			sentences.get(m).percent = (int)(100.0 * sentences.get(m).offset / totalChar);
		}
		// Riêng câu cuối, set là 100%
		sentences.get(sentences.size() - 1).percent = 100;
	}

	/**
	 * Cho đọc từ câu idx, chỉ khi TTS đang rảnh hoặc tạm dừng.
	 */
	public boolean playFrom(int idx) {
		if (state == 0 || state == 2) {
			tts.stop();
			if (sentences.size() == 0) {
				MainActivity.showToastById(R.string.notification_no_open_file);
				return true;
			}
			speakSentence(idx);
			return true;
		} else {
			MainActivity.showToastById(R.string.notification_tts_not_ready);
			return false;
		}
	}

	/**
	 * Đổi cấu hình TTS.
	 * @param engine
	 *            TTS engine (empty string: default)
	 * @param voice
	 *            voice used after the engine is ready
	 * @param speedRate
	 *            speech rate in percent.
	 * @param pitchRate
	 *            pitch in percent.
	 *
	 *            Nếu engine hoặc giọng đọc thay đổi sẽ tạo TTS mới,
	 *            nếu không chỉ cập nhật pitch và tốc độ.
	 */
	public void reconfigure(String engine, String voice, int speedRate, int pitchRate) {
		// Kiem tra xem cau hinh co khac cai ban dau khong
		if (TtsReader.engine.equals(engine)
				&& TtsReader.voice.equals(voice))
		{
			// Rate and pitch are percents and the engine takes factors, so 150 becomes 1.5.
			if (TtsReader.pitch !=pitchRate) {
				TtsReader.pitch = pitchRate;
				tts.setPitch((float) TtsReader.pitch / 100);
			}
			if (TtsReader.speechRate != speedRate) {
				TtsReader.speechRate = speedRate;
				tts.setSpeechRate((float) TtsReader.speechRate / 100);
			}
			return;
		}

		// Luu tham so
		TtsReader.engine = engine;
		TtsReader.voice = voice;
		TtsReader.speechRate = speedRate;
		TtsReader.pitch = pitchRate;

		// Ngat TTS hien tai, lay TTS moi
		if (tts != null) {
			// Ngat tts cu, giai phong tai nguyen
			tts.shutdown();
		}
		if (TtsReader.engine.equals("")) {
			tts = new TextToSpeech(context, new TtsInitListener());
		} else {
			tts = new TextToSpeech(context, new TtsInitListener(), TtsReader.engine);
		}
	}

	/**
	 * Đọc câu ở vị trí idx, bỏ qua dòng phân cách chương "-----"
	 */
	public final void speakSentence(int idx) {
		if (idx < 0 || idx >= sentences.size()) {
			return;
		}
		// Only one marker is skipped; a marker that is the last sentence ends without speaking.
		if (sentences.get(idx).text.equals("-----")) {
			idx++;
		}
		if (idx < 0 || idx >= sentences.size()) {
			return;
		}

		// Lưu lại câu đang đọc
		currentIndex = idx;
		// Progress is saved before speaking, so the position is stored even if speech fails.
		saveProgress(idx);
		state = 1;
		// Dem di doc, doc xong cau nay thi onDone se doc cau tiep theo
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			HashMap<String, String> param = new HashMap<>();
			param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, Integer.toString(sentences.get(idx).index));
			tts.speak(
					sentences.get(idx).text,
					TextToSpeech.QUEUE_FLUSH,
					param
			);
		} else {
			tts.speak(
					sentences.get(idx).text,
					TextToSpeech.QUEUE_FLUSH,
					null,
					Integer.toString(sentences.get(idx).index)
			);
		}
		new Handler(context.getMainLooper()).post(new UpdateTask(this));
	}

	/**
	 * Chọn giọng đọc theo mã ngôn ngữ (vd: vi-VN), lỗi thì quay về giọng mặc định
	 */
	public void setVoice(String language) {
		if (!language.equals("")) {
			// "vi-VN" becomes "vi_VN" and then Locale("vi","VN"); one part or more than three is
			// used as the whole language string.
			language = language.replace("-", "_");
			Locale locale;
			String[] temp = language.split("_");
			switch (temp.length) {
				case 2:
					locale = new Locale(temp[0],temp[1]);
					break;
				case 3:
					locale = new Locale(temp[0],temp[1],temp[2]);
					break;
				default:
					locale = new Locale(language);
			}

			int result = tts.setLanguage(locale);
			if (result == TextToSpeech.LANG_AVAILABLE ||
					result == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
					result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
				return;
			}
			MainActivity.showToastById(R.string.notification_select_voice_error);
		}
		// Reached when no voice is given or the chosen one failed. Only a default that is not
		// available at all (a negative result) counts as an error (state -1).
		int result = tts.setLanguage(Locale.getDefault());
		if (result < TextToSpeech.LANG_AVAILABLE) {
			state = -1;
		}
	}

	public void shutdown() {
		tts.shutdown();
	}

	/**
	 * Lưu lại vị trí và % đã đọc vào settings. Sau đó báo cho progress bar biết mà cập nhật
	 *
	 * @param i vị trí muốn lưu đang đọc dở
	 */
	public void saveProgress(int i) {
		// An empty key means no file is loaded, so nothing is saved.
		if (prefKey.equals("")) {
			// Neu key dang rong thi chua co ma cap nhat
			return;
		}

		// Ghi Percent
		SharedPreferences settings = context.getSharedPreferences("nrfb_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Luu lai vi tri dang doc
		editor.putInt(prefKey, i);
		// The index is saved under prefKey and the percent under prefKey + "#Percent"; FileAdapter
		// reads the second.
		editor.putInt(prefKey + "#Percent", sentences.get(i).percent);
		editor.commit();

		// Khi % thay doi thi cap nhat progress bar
		if (lastPercent != sentences.get(i).percent) {
			new Handler(context.getMainLooper()).post(new ProgressUpdateTask(this));
			lastPercent = sentences.get(i).percent;
		}
	}

	/**
	 * A Sentence
	 */
	private class Sentence {

		public String text;
		public int index;
		public int offset = 0;
		public int percent = 0;

		public Sentence(String t, int i, int off, int per){
			text = t;
			index = i;
			offset = off;
			percent = per;
		}
	}

	/**
	 * Listener de khoi tao TTS, xong thi ap voice doc
	 *
	 */
	private class TtsInitListener implements TextToSpeech.OnInitListener {
		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {
				state = 0;
				// Set voice đúng, nếu có thông số voice
				if (!TtsReader.getVoice().equals("")) {
					setVoice(TtsReader.getVoice());
				}
				tts.setPitch((float) TtsReader.getPitch() / 100);
				tts.setSpeechRate((float) TtsReader.getSpeechRate() / 100);
				// setVoice may have set state to -1; then no progress listener is attached and
				// nothing plays. Otherwise a loaded text is read from the sentence it was left at.
				if (state == 0) {
					tts.setOnUtteranceProgressListener(new UtteranceListener());
					if (sentences.size() > 0) {
						playFrom(currentIndex);
					}
				}
			} else {
				MainActivity.showToastById(R.string.notification_tts_error);
				state = -1;
			}
		}
	}
}
