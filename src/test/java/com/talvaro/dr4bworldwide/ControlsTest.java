/*
 * Robolectric tests drive the speech controller, set up by a launch and speech initialization,
 * through the activity's buttons and through direct calls. They cover play and pause, sentence and
 * paragraph steps with their boundary messages, and chapter steps on "-----" lines. They also
 * cover sentence offsets and percent, the saved position, and the refusal and voice-fallback
 * paths.
 */
package com.talvaro.dr4bworldwide;

import static com.talvaro.dr4bworldwide.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import app.reader.RecentFiles;
import app.reader.TtsReader;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Set in setUp to MainActivity's static controller, after the launch and speech
     * initialization.
     */
    private TtsReader reader;

    @Before
    public void setUp() throws Exception {
        fresh();
        launch();
        initTts();
        reader = MainActivity.speechController;
    }

    /** Reads from sentence i, as the recent list does after its reset. */
    private void at(int i) {
        reader.pause();
        reader.playFrom(i);
    }

    /** Ten paragraphs of 100 characters each, "0000..." to "9999...". */
    private static String paragraphs() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 10; i++)
            text.append(String.valueOf(i).repeat(100)).append('\n');
        return text.toString();
    }

    /** play, pause, resume, restart, sentence and paragraph steps, their messages. */
    @Test
    public void buttonsDriveTheReader() {
        MainActivity.speakButton.performClick();
        assertEquals(string(R.string.notification_no_open_file), toast());
        reader.loadText(paragraphs(), "doc.txt");
        MainActivity.speakButton.performClick();
        assertEquals(1, reader.getState());
        // Each further press toggles between reading, state 1, and paused, state 2.
        MainActivity.speakButton.performClick();
        assertEquals(2, reader.getState());
        MainActivity.speakButton.performClick();
        assertEquals(1, reader.getState());
        MainActivity.doubleForwardButton.performClick();
        assertEquals(6, reader.getCurrentIndex());
        MainActivity.singleForwardButton.performClick();
        assertEquals("7".repeat(100), lastSpoken());
        int read = spoken().size();
        // A stop callback for utterance 6, the sentence just left, must not start another read.
        shadowOf(TtsReader.tts).getUtteranceProgressListener().onStop("6", true);
        assertEquals("the stop of the sentence left reads nothing again", read, spoken().size());
        MainActivity.singleBackButton.performClick();
        assertEquals(6, reader.getCurrentIndex());
        MainActivity.doubleBackButton.performClick();
        assertEquals(0, reader.getCurrentIndex());
        // Stepping back to sentence 0 shows the start message, and a further step back shows it
        // again.
        assertEquals(string(R.string.notification_start_of_doc), toast());
        MainActivity.singleBackButton.performClick();
        assertEquals(string(R.string.notification_start_of_doc), toast());
        at(9);
        MainActivity.singleForwardButton.performClick();
        assertEquals(string(R.string.notification_end_of_doc), toast());
        MainActivity.startSpeakButton.performClick();
        assertEquals("0".repeat(100), lastSpoken());
    }

    /** EPUB and PDF step by chapter: to the sentence after a "-----" line. */
    @Test
    public void chapterStepsForEpubAndPdf() {
        // An .epub path heads the recent list before loading, and afterwards fileType must be 4.
        RecentFiles.recentPaths.add("/books/book.epub");
        // With markers counted as sentences, the indexes run A, B, marker, C, D, marker, E, from 0
        // to 6.
        reader.loadText("A. B\n-----\nC. D\n-----\nE", "book.epub.txt");
        assertEquals(4, TtsReader.fileType);
        at(0);
        reader.playNextParagraph();
        assertEquals("C", reader.getCurrentText());
        reader.playNextParagraph();
        assertEquals("E", reader.getCurrentText());
        assertEquals(string(R.string.notification_end_of_doc), toast());
        // From E, previous goes to C; from D, index 4, it goes to A, the start of the chapter
        // before.
        reader.playPrevious();
        assertEquals("C", reader.getCurrentText());
        at(4);
        reader.playPrevious();
        assertEquals("A", reader.getCurrentText());
        at(2);
        assertEquals("a marker is not read", "C", lastSpoken());
    }

    /** Sentences split on ". " and line ends; percent is the share of text before each, 100 for the last. */
    @Test
    public void sentencesAndPercent() {
        reader.loadText("One. Two. Three.\nFour.", "doc.txt");
        assertEquals(4, TtsReader.getSentences().size());
        at(2);
        assertEquals("Three.", reader.getCurrentText());
        // "Three." comes after "One. " and "Two. ", 5 characters each, so its offset is 10; the
        // text is 22 characters long, so the percent is 1000 / 22 = 45.
        assertEquals(10, reader.getCurrentOffset());
        assertEquals(100 * 10 / 22, reader.getCurrentPercent());
        at(3);
        // "Four." follows the first line's 16 characters and its line end, so its offset is 17; as
        // the last sentence, its percent is 100.
        assertEquals(17, reader.getCurrentOffset());
        assertEquals(100, reader.getCurrentPercent());
        // The last position read, index 3, is saved in preferences under the file name.
        assertEquals(3, prefs().getInt("doc.txt", -1));
    }

    /** A reader that is not ready refuses to play; a finished document goes back to the start; a failed voice falls back. */
    @Test
    public void playRefusedUntilReadyAndEndResets() {
        reader.loadText("One. Two.", "doc.txt");
        // State -1 makes play return false and show the not-ready message.
        TtsReader.state = -1;
        assertFalse(reader.play());
        assertEquals(string(R.string.notification_tts_not_ready), toast());
        TtsReader.state = 0;
        reader.play();
        // Once idle, both sentences have been spoken, and the finished reader is back in state 0
        // at index 0.
        idle();
        assertEquals(0, reader.getState());
        assertEquals(0, TtsReader.currentIndex);
        assertEquals(2, spoken().size());
        Locale local = Locale.getDefault();
        // The only locale made available is the default language and country with a variant added,
        // while the voice asks for xx_YY.
        ShadowTextToSpeech.addLanguageAvailability(new Locale(local.getLanguage(), local.getCountry(), "x"));
        TtsReader.voice = "xx_YY";
        initTts();
        assertEquals(string(R.string.notification_select_voice_error), toast());
        assertEquals("a default available by country still reads", 1, reader.getState());
    }
}
