/*
 * Unit tests, run under Robolectric, for the bookmark and recent-files stores, checking what each
 * store writes, reloads, trims and rejects. setUp calls fresh() before every test, so each test
 * begins from the same starting state.
 */
package com.talvaro.dr4bworldwide;

import static com.talvaro.dr4bworldwide.Host.*;
import static org.junit.Assert.*;

import app.reader.BookmarkStore;
import app.reader.RecentFiles;
import app.reader.StorageHelper;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** Bookmarks keep four lines each; long previews are cut; a bad index is ignored; none leaves no file; a cut file loads its whole records. */
    @Test
    public void bookmarkStoreRoundTrip() {
        BookmarkStore.add("/books/a.txt", "x".repeat(80), 3, 40);
        BookmarkStore.add("/books/b.txt", "Short.", 5, 60);
        BookmarkStore.load();
        assertEquals(2, BookmarkStore.bookmarks.size());
        // The 80-character preview comes back as its first 75 characters followed by " …".
        assertEquals("x".repeat(75) + " …", BookmarkStore.bookmarks.get(0).preview);
        assertEquals("/books/b.txt", BookmarkStore.bookmarks.get(1).filePath);
        assertEquals(5, BookmarkStore.bookmarks.get(1).page);
        assertEquals(60, BookmarkStore.bookmarks.get(1).percent);
        // With only two bookmarks, index 2 is out of range. The later check that "Short." is the
        // one left shows this call removed nothing.
        BookmarkStore.remove(2);
        BookmarkStore.remove(0);
        BookmarkStore.load();
        assertEquals("Short.", BookmarkStore.bookmarks.get(0).preview);
        BookmarkStore.remove(0);
        assertFalse(new File(BookmarkStore.bookmarksFile).exists());
        // The appended text holds one complete four-line record plus a lone path line. The load
        // must keep the full record and drop the incomplete one.
        StorageHelper.appendLine(BookmarkStore.bookmarksFile, "/books/c.txt\nC.\n7\n70\n/books/d.txt");
        BookmarkStore.load();
        assertEquals("a cut record is dropped", 1, BookmarkStore.bookmarks.size());
    }

    /** Recent files: newest first without repeats, blank lines skipped, found by cache key, typed by suffix. */
    @Test
    public void recentFilesRules() {
        RecentFiles.addRecent("/a/one.txt");
        RecentFiles.addRecent("/a/two.epub");
        // Adding an existing path again moves it to the front instead of duplicating it.
        RecentFiles.addRecent("/a/one.txt");
        StorageHelper.appendLine(RecentFiles.listPath, "  ");
        RecentFiles.loadRecent();
        assertEquals(Arrays.asList("/a/one.txt", "/a/two.epub"), RecentFiles.recentPaths);
        RecentFiles.recentPaths.add("/b/one.txt");
        // The key "one.txt.txt" resolves to "/b/one.txt", while the bare name "one.txt" finds
        // nothing.
        assertEquals("/b/one.txt", RecentFiles.findPath("one.txt.txt"));
        assertNull(RecentFiles.findPath("one.txt"));
        // "X.DOC" maps to the same type as a lowercase suffix would, so suffix matching ignores
        // case. Unknown suffixes and null both give -1.
        assertEquals(1, RecentFiles.getFileType("/a/X.DOC"));
        assertEquals(2, RecentFiles.getFileType("/a/x.docx"));
        assertEquals(3, RecentFiles.getFileType("/a/x.pdf"));
        assertEquals(5, RecentFiles.getFileType("/a/x.htm"));
        assertEquals(-1, RecentFiles.getFileType("/a/x.rtf"));
        assertEquals(-1, RecentFiles.getFileType(null));
    }
}
