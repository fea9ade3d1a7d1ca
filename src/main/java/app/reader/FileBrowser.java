/*
 * Shows a full-screen dialog that lists one directory at a time. It starts at external storage on
 * API 23 and later, and at the filesystem root on older versions. navigateTo rebuilds the title
 * and the list. Rows are ".." when a parent exists, then the sorted folder names, then the sorted
 * file names, split by DirectoryFilter and FileOnlyFilter. resolveFile turns a listed name back
 * into a File, relative to currentDir.
 */
package app.reader;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

@SuppressWarnings("deprecation")
public class FileBrowser {

    public final Activity activity;
    public Dialog dialog;
    public ListView listView;
    public File currentDir;
    public OnFileSelectedListener listener;
    public String supportedExtensions = ".txt .doc .docx .pdf .html .htm .epub";

    public FileBrowser(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        listView = new ListView(activity);
        listView.setOnItemClickListener(new ItemClickListener(this));
        dialog.setContentView(listView);
        Window window = dialog.getWindow();
        window.setLayout(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        	navigateTo(Environment.getExternalStorageDirectory());
        else
            navigateTo(new File("/"));
    }

    public FileBrowser setListener(OnFileSelectedListener listener) {
        this.listener = listener;
        return this; // Cho phép chain method
    }

    public void show() {
        dialog.show();
    }

    public final void navigateTo(File file) {
        // A missing path is ignored: currentDir, the list and the title keep the previous
        // directory.
        if (!file.exists()) {
            return;
        }
        this.currentDir = file;
        // listFiles returns null for an unreadable directory or on an I/O error, and both results
        // are replaced with empty arrays below.
        File[] dirs = file.listFiles(new DirectoryFilter(this));
        File[] files = file.listFiles(new FileOnlyFilter(this));
        // Thư mục không đọc được thì coi như rỗng
        if (dirs == null) {
            dirs = new File[0];
        }
        if (files == null) {
            files = new File[0];
        }

        int offset = 1;

        // Tạo mảng tên file/folder
        String[] fileList;
        // A root has no parent, so it gets no ".." row and names start at index 0. Otherwise slot
        // 0 holds "..". For example, 2 folders and 3 files under a non-root directory give an
        // array of 6.
        if (file.getParentFile() == null) {
            fileList = new String[dirs.length + files.length];
            offset = 0;
        } else {
            fileList = new String[dirs.length + files.length + 1];
            fileList[0] = "..";
        }

        // File sorting uses File.compareTo, which compares path strings and is case-sensitive on
        // Unix, so "B" sorts before "a".
        Arrays.sort(dirs);
        Arrays.sort(files);
        // Folders fill the slots right after the offset, and files continue from where the folders
        // end.
        int i = offset;
        // Đưa tên thư mục vào mảng trước
        for (File dir : dirs) {
            fileList[i++] = dir.getName();
        }
        // Sau đó đưa tên file vào mảng
        for (File f : files) {
            fileList[i++] = f.getName();
        }

        dialog.setTitle(currentDir.getPath());

        ArrayAdapter<String> adapter = new FileListAdapter(this, activity,
                android.R.layout.simple_list_item_1, fileList);
        listView.setAdapter(adapter);
    }

    /**
     * Tạo đối tượng file từ tên trong listView
     */
    public final File resolveFile(String fileName) {
        // ".." maps to the parent of currentDir. Any other name is resolved as a child of
        // currentDir.
        if (fileName.equals("..")) {
            return currentDir.getParentFile();
        }
        else {
            return new File(currentDir, fileName);
        }
    }

    public interface OnFileSelectedListener {
        public void onFileSelected(File file);
    }
}
