/*
 * Builds one list row for each BookmarkStore entry, showing its file name, preview, page and
 * percent. Each row's remove button gets a BookmarkRemoveListener tied to that row's position.
 */
package app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvaro.dr4bworldwide.R;

import java.io.File;
import java.util.ArrayList;

public class BookmarkAdapter extends ArrayAdapter<BookmarkStore> {
    public final Context context;
    public ArrayList<BookmarkStore> items;

    public BookmarkAdapter(Context context, ArrayList<BookmarkStore> items) {
        super(context, R.layout.bookmark_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every call inflates a new row, and convertView is not reused.
        View rowView = inflater.inflate(R.layout.bookmark_item, parent, false);

        TextView fileName = (TextView) rowView.findViewById(R.id.file_name);
        TextView uttrText = (TextView) rowView.findViewById(R.id.uttr_text);
        TextView uttrInfo = (TextView) rowView.findViewById(R.id.uttr_info);
        ImageButton remove = (ImageButton) rowView.findViewById(R.id.remove);
        // The position is fixed when the row is built. BookmarkStore.remove deletes by that index
        // from BookmarkStore.bookmarks, so items must keep the same order as that list.
        remove.setOnClickListener(new BookmarkRemoveListener(this, position));
        fileName.setText(new File(items.get(position).filePath).getName());
        uttrText.setText(items.get(position).preview);
        // For page 12 and percent 40 this shows "#ID: 12 (40%)".
        uttrInfo.setText("#ID: "+items.get(position).page+" ("+items.get(position).percent+"%)");

        return rowView;
    }
}
