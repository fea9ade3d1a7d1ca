/*
 * Shows FileBrowser's entries with the standard ArrayAdapter row and keeps each row's text to a
 * single line.
 */
package app.reader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class FileListAdapter extends ArrayAdapter {
    /** FileBrowser에서 파일 리스트를 보여주는 ArrayAdapter **/
    public final FileBrowser chooser;

    public FileListAdapter(FileBrowser chooser, Context context,
                           int textViewResourceId, Object[] objects) {
        super(context, textViewResourceId, objects);
        this.chooser = chooser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The cast needs the layout given as textViewResourceId to be a bare TextView, or it
        // throws ClassCastException.
        TextView tv = (TextView) v;
        tv.setSingleLine(true);
        return v;
    }
}
