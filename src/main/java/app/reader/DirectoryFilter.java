/*
 * Accepts a File only when it is a directory that can be read.
 */
package app.reader;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {
    public final FileBrowser chooser;

    public DirectoryFilter(FileBrowser chooser) {
        this.chooser = chooser;
    }

    public boolean accept(File file) {
        if (file.isDirectory() && file.canRead()) {
            return true;
        } else {
            return false;
        }
    }

}
