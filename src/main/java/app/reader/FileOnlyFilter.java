package app.reader;

import java.io.File;
import java.io.FileFilter;

public class FileOnlyFilter implements FileFilter {
    public final FileBrowser chooser;

    public FileOnlyFilter(FileBrowser chooser) {
        this.chooser = chooser;
    }

    public boolean accept(File file) {
        /*
         * Condition 1: it should be a file, not a directory. Condition 2: it
         * must be readable.
         */
        if (file.isDirectory()) {
            return false;
        }
        if (!file.canRead()) {
            return false;
        }

        /*
         * Condition 3: it's extension must satisfy one of the extensions
         * specified in fileExtension.
         */
        if (chooser.supportedExtensions == null) {
            // With no extensions set, every readable file is accepted.
            return true;
        }
        // Space-separated suffixes are checked against the lowercased name, so entries must be
        // lowercase. With ".pdf .txt", "Book.PDF" matches.
        String[] exts = chooser.supportedExtensions.split(" ");
        for (int i = 0; i < exts.length; i++) {
            if (file.getName().toLowerCase().endsWith(exts[i])) {
                return true;
            }
        }
        return false;
    }
}
