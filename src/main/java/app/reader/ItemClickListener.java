/*
 * Handles a tap in the file browser list. The tapped name is resolved to a File. A directory is
 * opened in the same list, and a failure shows a toast. A file goes to the listener, if one is
 * set, and the dialog closes.
 */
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

        // The list items are expected to be Strings, or this cast throws.
        String name = (String) (chooser.listView
                .getItemAtPosition(position));

        File sel = chooser.resolveFile(name);

        if (sel.isDirectory()) {
            try {
                chooser.navigateTo(sel);
            } catch (Exception e) {
                MainActivity.showToast("Không mở được thư mục.");
                e.printStackTrace();
            }
        } else {
            if (chooser.listener != null)
                chooser.listener.onFileSelected(sel);
            // The dialog closes even when no listener is set.
            chooser.dialog.dismiss();
        }
    }
}
