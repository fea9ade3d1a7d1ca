package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;

/**
 * Xử lý nút xóa trên từng dòng danh sách file gần đây.
 */
public class RemoveClickListener implements View.OnClickListener {

	public final FileAdapter adapter;
    public final int position;

    public RemoveClickListener(FileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Reset text reader
        MainActivity.speechController.reset();

        // position is the row index fixed when the row was built, and it must still match
        // recentPaths when clicked.
        RecentFiles.removeRecent(position);
        adapter.notifyDataSetChanged();
        MainActivity.showToastById(R.string.notification_file_removed);
    }
}
