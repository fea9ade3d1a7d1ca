package app.reader;

import java.io.File;

/**
 * Sends a file picked in the browser to holder.activity (MainActivity.openFile) as an absolute path.
 */
public class FileSelectHandler implements FileBrowser.OnFileSelectedListener {

    public final ReaderHolder holder;

    public FileSelectHandler(ReaderHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFileSelected(File file) {
        holder.activity.openFile(file.getAbsolutePath());
    }
}
