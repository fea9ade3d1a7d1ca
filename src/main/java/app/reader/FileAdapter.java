/*
 * Backs the recent-files list. Each row shows a file name with its saved read percent, the parent
 * folder, and a remove button tied to that row's position. The percent is read from the
 * nrfb_settings preferences, using the same key-plus-"#Percent" form that TtsReader.saveProgress
 * writes.
 */
package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvaro.dr4bworldwide.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Danh sách file gần đây, mỗi dòng có tên file, % đã đọc và nút xóa.
 */
public class FileAdapter extends ArrayAdapter<String> {

	public final Context context;
    public ArrayList<String> items;

    public FileAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.file_item, items);
        this.context = context;
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so any state set on a row lasts only until that row
        // is bound again.
        View rowView = inflater.inflate(R.layout.file_item, parent, false);

        TextView txtFileName = (TextView) rowView.findViewById(R.id.file_name);
        TextView txtFilePath = (TextView) rowView.findViewById(R.id.file_path);
        ImageButton btnRemove = (ImageButton) rowView.findViewById(R.id.remove);
        // The position is captured when the row is bound. RemoveClickListener removes that index
        // from RecentFiles, so the row order here must match RecentFiles.recentPaths.
        btnRemove.setOnClickListener(new RemoveClickListener(this, position));

        File file = new File(items.get(position));
        // The key name comes from RecentFiles.recentPaths rather than from items, so both lists
        // must hold the same path at each position.
        String fileName = StorageHelper.getFileName(PathHelper.cachePath(RecentFiles.recentPaths.get(position)));
        SharedPreferences settings = context.getSharedPreferences("nrfb_settings", Context.MODE_PRIVATE);
        // A file that has never been read has no stored value and shows 0%.
        int percent = settings.getInt(fileName + "#Percent", 0);

        txtFileName.setText(file.getName() + " - " + percent + "%");
        txtFilePath.setText(file.getParent());

        return rowView;
    }

}
