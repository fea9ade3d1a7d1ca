/*
 * Robolectric tests of reading a file aloud. The file holds four sentences over two lines. Each
 * test launches MainActivity, answers the engine's initialisation and opens the file. It then
 * steps the main looper one task at a time, so it can see the highlight and the saved position
 * between sentences rather than only the final state.
 */
package com.talvaro.dr4bworldwide;

import static com.talvaro.dr4bworldwide.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.reader.PathHelper;
import app.reader.StorageHelper;
import app.reader.TtsReader;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private File file;
    private String key;

    @Before
    public void setUp() throws Exception {
        fresh();
        file = write("story.txt", "One. Two. Three.\nFour.");
        key = StorageHelper.getFileName(PathHelper.cachePath(file.getPath()));
    }

    private static Spanned shown() {
        return (Spanned) MainActivity.textView.getText();
    }

    private static BackgroundColorSpan[] highlights() {
        // Returns an empty array while the text view still holds unstyled text, so an early check
        // simply fails instead of throwing ClassCastException in shown().
        if (!(MainActivity.textView.getText() instanceof Spanned))
            return new BackgroundColorSpan[0];
        return shown().getSpans(0, shown().length(), BackgroundColorSpan.class);
    }

    private static void runUntil(BooleanSupplier done) {
        // Runs at most 100 main-looper tasks, stopping as soon as the condition holds, and fails
        // if it never does.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(done.getAsBoolean());
    }

    /** shown, read from the saved sentence, each sentence highlighted in turn. */
    @Test
    public void readsFromTheSavedSentenceHighlightingEach() {
        setShowText();
        // Saved index 1 starts reading at the second sentence, so the first highlight starts at
        // offset 5, the length of "One. ".
        prefs().edit().putInt(key, 1).commit();
        MainActivity activity = launch();
        initTts();
        activity.openFile(file.getPath());
        runUntil(() -> highlights().length == 1);
        assertEquals(View.VISIBLE, MainActivity.textView.getVisibility());
        assertEquals("One. Two. Three.\nFour.\n", shown().toString());
        int first = shown().getSpanStart(highlights()[0]);
        assertEquals("One. ".length(), first);
        // Waits until the single highlight has left its first position, then checks that it starts
        // at the reader's current offset.
        runUntil(() -> highlights().length == 1 && shown().getSpanStart(highlights()[0]) != first);
        assertEquals(MainActivity.speechController.getCurrentOffset(), shown().getSpanStart(highlights()[0]));
        // Idling to the end speaks every remaining sentence and clears the highlight.
        idle();
        assertEquals("Two", spoken().get(0));
        assertEquals("Four.", spoken().get(spoken().size() - 1));
        assertEquals(0, highlights().length);
    }

    /** the sentence's index and percent are saved, and the recent list shows the percent. */
    @Test
    public void savesIndexAndPercentShownInTheRecentList() {
        MainActivity activity = launch();
        initTts();
        activity.openFile(file.getPath());
        runUntil(() -> TtsReader.currentIndex == 2);
        assertEquals(2, prefs().getInt(key, -1));
        // The percent is the current sentence's offset times 100 over the text length, in integer
        // division. Here that is 100 * 10 / 23 = 43.
        assertEquals(100 * "One. Two. ".length() / "One. Two. Three.\nFour.\n".length(), prefs().getInt(key + "#Percent", -1));
        // The first row should come to read "story.txt - 43%", the name followed by the saved
        // percent.
        runUntil(() -> MainActivity.fileListView.getChildCount() > 0
                && ((TextView) MainActivity.fileListView.getChildAt(0).findViewById(R.id.file_name)).getText().toString()
                        .equals("story.txt - " + prefs().getInt(key + "#Percent", -1) + "%"));
    }
}
