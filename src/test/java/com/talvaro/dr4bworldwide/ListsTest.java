/*
 * Robolectric tests of the recent-files and bookmark lists. Setup writes a three-sentence file,
 * opens it by VIEW intent and initialises speech. Each test then drives MainActivity's static list
 * views and buttons and checks toasts, preferences and the stores. The preference key is the file
 * name of the cached copy, under which the sentence index is saved.
 */
package com.talvaro.dr4bworldwide;

import static com.talvaro.dr4bworldwide.Host.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import app.reader.BookmarkStore;
import app.reader.PathHelper;
import app.reader.RecentFiles;
import app.reader.StorageHelper;
import app.reader.TtsReader;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private File file;
    private String key;

    @Before
    public void setUp() throws Exception {
        fresh();
        file = write("story.txt", "One. Two. Three.");
        key = StorageHelper.getFileName(PathHelper.cachePath(file.getPath()));
        view(file);
        initTts();
    }

    private static void removeRow(ListView list) {
        // Builds the first row's view straight from the adapter and clicks its remove button, as a
        // tap on the top row would.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.remove).performClick();
    }

    /** an entry opens at its saved sentence; remove deletes its cached text and resets its position. */
    @Test
    public void recentEntryOpensAtItsSentenceAndIsRemoved() {
        // Saved index 2 is the third sentence, so clicking the entry speaks "Three.".
        prefs().edit().putInt(key, 2).commit();
        MainActivity.fileListView.performItemClick(null, 0, 0);
        assertEquals("Three.", lastSpoken());
        removeRow(MainActivity.fileListView);
        assertEquals(string(R.string.notification_file_removed), toast());
        assertFalse(new File(PathHelper.cachePath(file.getPath())).exists());
        assertTrue(file.exists());
        // Removal writes the index back as 0 rather than deleting the key, so the -1 default is
        // not returned.
        assertEquals(0, prefs().getInt(key, -1));
        assertTrue(RecentFiles.recentPaths.isEmpty());
    }

    /** add at the sentence read (not at the start), list, open one, remove one. */
    @Test
    public void bookmarksAddListOpenRemove() {
        MainActivity.bookmarkButton.performClick();
        // The first click, before any playNext, gives the no-open-file toast and adds nothing.
        assertEquals(string(R.string.notification_no_open_file), toast());
        MainActivity.speechController.playNext();
        MainActivity.bookmarkButton.performClick();
        assertEquals(string(R.string.notification_bookmark_added), toast());
        MainActivity.speechController.playNext();
        MainActivity.bookmarksButton.performClick();
        // Opening the bookmark list sets viewMode to 2 and leaves the reader in state 2, the same
        // state a media pause key gives in RemoteTest.
        assertEquals(2, MainActivity.viewMode);
        assertEquals(2, TtsReader.state);
        assertEquals(1, MainActivity.bookmarkListView.getAdapter().getCount());
        MainActivity.bookmarkListView.performItemClick(null, 0, 0);
        // The bookmark reopens the second sentence, which the engine receives as "Two".
        assertEquals("Two", lastSpoken());
        removeRow(MainActivity.bookmarkListView);
        assertEquals(string(R.string.notification_bookmark_removed), toast());
        // Reloading from storage checks that the removal was saved, not only dropped from memory.
        BookmarkStore.load();
        assertTrue(BookmarkStore.bookmarks.isEmpty());
    }
}
