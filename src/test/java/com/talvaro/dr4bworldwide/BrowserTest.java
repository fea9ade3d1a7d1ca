/*
 * One Robolectric test walks the file browser dialog that the open button shows. It builds a
 * library folder under external storage, moves into and out of folders by clicking list items by
 * name, and opens a file. The helpers read the dialog's ListView item by item and click an item
 * found by its text.
 */
package com.talvaro.dr4bworldwide;

import static com.talvaro.dr4bworldwide.Host.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import app.reader.RecentFiles;
import app.reader.TtsReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static List<Object> items(ListView list) {
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(list.getItemAtPosition(i));
        return names;
    }

    private static void click(ListView list, String name) {
        // A name not in the list gives -1, which is passed on unchanged as the click position.
        int position = items(list).indexOf(name);
        list.performItemClick(null, position, position);
    }

    /** the open button pauses; folders then supported files, ".." goes up; a file is opened. */
    @Test
    public void browsesFoldersAndOpensAFile() throws Exception {
        fresh();
        File library = new File(Environment.getExternalStorageDirectory(), "library");
        // The mix is a jpg, an upper-case PDF, a text file and a folder with a file; afolder, made
        // below, stays empty.
        for (String name : new String[] {"b.txt", "A.PDF", "c.jpg", "zfolder/in.txt"})
            FileUtils.writeStringToFile(new File(library, name), "Text.", "UTF-8");
        new File(library, "afolder").mkdirs();
        view(write("doc.txt", "One. Two."));
        initTts();
        MainActivity.openButton.performClick();
        assertEquals(2, TtsReader.state);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("..", list.getItemAtPosition(0));
        click(list, "library");
        // Folders come first and then files; c.jpg is left out while A.PDF is kept.
        assertEquals(Arrays.asList("..", "afolder", "zfolder", "A.PDF", "b.txt"), items(list));
        click(list, "zfolder");
        assertEquals(Arrays.asList("..", "in.txt"), items(list));
        click(list, "..");
        click(list, "b.txt");
        // Choosing a file closes the dialog and puts its path first among the recent files.
        assertFalse(dialog.isShowing());
        assertEquals(new File(library, "b.txt").getPath(), RecentFiles.recentPaths.get(0));
    }
}
