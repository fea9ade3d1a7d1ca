package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;

/**
 * Bắt lắng nghe sự kiện bookmark
 */
public class BookmarkClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public BookmarkClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The pending exit is cleared before the checks, even when no bookmark is added.
        MainActivity.setExitPending(activity, false);

        int currentIndex = MainActivity.speechController.getCurrentIndex();
        int percent = MainActivity.speechController.getCurrentPercent();
        String content = MainActivity.speechController.getCurrentText();
        // Sentence 0 and 0% count as not read yet, so no bookmark is saved at the very start of a
        // document.
        if (currentIndex <= 0 || percent <= 0 || content == null) {
            // Chưa đọc nên không ghi bookmark
            MainActivity.showToastById(R.string.notification_no_open_file);
            return;
        }
        try {
            // Them vao bookmark
            String absPath = RecentFiles.findPath(MainActivity.speechController.getPrefKey());
            if (absPath != null) {
                // Neu file ton tai thi luu vao
                BookmarkStore.add(absPath, content, currentIndex, percent);
                MainActivity.showToastById(R.string.notification_bookmark_added);
            } else {
                MainActivity.showToastById(R.string.notification_bookmark_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.showToastById(R.string.notification_bookmark_error);
        }
    }
}
