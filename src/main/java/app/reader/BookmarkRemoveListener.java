/*
 * Handles a bookmark row's remove button by pausing speech, removing the bookmark at the stored
 * index, refreshing the adapter and showing a toast.
 */
package app.reader;

import android.view.View;

import com.talvaro.dr4bworldwide.MainActivity;
import com.talvaro.dr4bworldwide.R;

public class BookmarkRemoveListener implements
        View.OnClickListener {
    public final BookmarkAdapter adapter;
    public final int position;

    public BookmarkRemoveListener(BookmarkAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        try {
            MainActivity.speechController.pause();
            BookmarkStore.remove(position);
            adapter.notifyDataSetChanged();
            MainActivity.showToastById(R.string.notification_bookmark_removed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
