/*
 * Keeps bookmarks in one static list that is mirrored in a text file, four lines per record: path,
 * preview, page and percent. load rebuilds the list from the file. add and remove change the list,
 * then call save to rewrite the whole file.
 */
package app.reader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class BookmarkStore {
    public String filePath;
    public String preview;
    public int page;
    public int percent;

    public static String bookmarksFile = StorageHelper.dataPath + "bookmarks.txt";
    public static ArrayList<BookmarkStore> bookmarks = new ArrayList<BookmarkStore>();

    public BookmarkStore(String filePath, String preview, int page, int percent) {
        this.filePath = filePath;
        this.page = page;
        this.percent = percent;
        // A preview longer than 75 characters keeps its first 75 and gains " …". A 100-character
        // preview becomes 77 characters.
        if (preview != null && preview.length() > 75)
            this.preview = preview.substring(0, 75) + " …";
        else
            this.preview = preview;
    }

    public static void load() {
        bookmarks.clear();

        File f = new File(bookmarksFile);
        if (!f.exists()) {
            return;
        }

        // A cut or broken record ends the load; the whole records before it stay.
        try (BufferedReader bReader = new BufferedReader(new FileReader(bookmarksFile))) {

            String line;
            while ((line = bReader.readLine()) != null)
                bookmarks.add(new BookmarkStore(line, bReader.readLine(), Integer.parseInt(bReader.readLine()), Integer.parseInt(bReader.readLine())));

        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static void save() {
        File f = new File(bookmarksFile);
        // appendLine adds to the end of the file, so the old file is deleted first and the list is
        // written out again from scratch.
        if (f.exists()) f.delete();

        for (int i=0; i<bookmarks.size(); i++) {
            StorageHelper.appendLine(bookmarksFile, bookmarks.get(i).filePath);
            StorageHelper.appendLine(bookmarksFile, bookmarks.get(i).preview);
            StorageHelper.appendLine(bookmarksFile, Integer.toString(bookmarks.get(i).page));
            StorageHelper.appendLine(bookmarksFile, Integer.toString(bookmarks.get(i).percent));
        }

    }

    public static void remove(int i) {
        // An index outside the list is ignored, and the file is not rewritten.
        if (i < 0 || i >= bookmarks.size()) return;
        bookmarks.remove(i);
        save();
    }

    public static void add(String filePath, String preview, int page, int percent) {
        bookmarks.add(new BookmarkStore(filePath, preview, page, percent));
        save();
    }
}
