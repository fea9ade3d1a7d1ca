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
        // The menu is closed before the checks, so it closes even when no bookmark is added.
        MainActivity.setMenuShown(activity, false);

        int currentIndex = MainActivity.ttsReader.getCurrentIndex();
        int percent = MainActivity.ttsReader.getCurrentPercent();
        String content = MainActivity.ttsReader.getCurrentText();
        // Sentence 0 and 0% count as not read yet, so no bookmark is saved at the very start of a
        // document.
        if (currentIndex <= 0 || percent <= 0 || content == null) {
            // Chưa đọc nên không ghi bookmark
            MainActivity.showNotification(R.string.notification_no_open_file);
            return;
        }
        try {
            // Them vao bookmark
            String absPath = RecentFiles.findPath(MainActivity.ttsReader.getPrefKey());
            if (absPath != null) {
                // Neu file ton tai thi luu vao
                BookmarkStore.addBookmark(absPath, content, currentIndex, percent);
                MainActivity.showNotification(R.string.notification_bookmark_added);
            } else {
                MainActivity.showNotification(R.string.notification_bookmark_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.showNotification(R.string.notification_bookmark_error);
        }
    }
}
