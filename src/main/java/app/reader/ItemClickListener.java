package app.reader;

import android.view.View;
import android.widget.AdapterView;

import com.talvaro.dr4bworldwide.MainActivity;

import java.io.File;

public class ItemClickListener implements
        AdapterView.OnItemClickListener {
    public final FileBrowser chooser;

    public ItemClickListener(FileBrowser chooser) {
        this.chooser = chooser;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The list holds names, which are resolved against the chooser's current folder.
        String name = (String) (FileBrowser.getListView(chooser)
                .getItemAtPosition(position));

        File sel = FileBrowser.resolveFile(chooser, name);

        // A folder is opened inside the dialog and a failure only shows a message. A file goes to
        // the listener, if one is set, and the dialog is closed in both cases.
        if (sel.isDirectory()) {
            try {
                FileBrowser.navigateTo(chooser, sel);
            } catch (Exception e) {
                MainActivity.showMessage("Không mở được thư mục.");
                e.printStackTrace();
            }
        } else {
            if (FileBrowser.getListener(chooser) != null)
                FileBrowser.getListener(chooser).onFileSelected(sel);
            FileBrowser.getDialog(chooser).dismiss();
        }
    }
}
