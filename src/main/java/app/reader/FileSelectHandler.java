package app.reader;

import java.io.File;

/**
 * Sends a file picked in the browser to openListener.activity (MainActivity.openFile) as an absolute path.
 */
public class FileSelectHandler implements FileBrowser.OnFileSelectedListener {

    public final OpenClickListener openListener;

    public FileSelectHandler(OpenClickListener openListener) {
        this.openListener = openListener;
    }

    @Override
    public void onFileSelected(File file) {
        openListener.activity.openFile(file.getAbsolutePath());
    }
}
