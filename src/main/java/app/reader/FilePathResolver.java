/*
 * Turns a content or file Uri into a file-system path string, and returns null when no path can be
 * found. External-storage documents are mapped straight to a path under external storage.
 * Downloads and media documents are first rewritten into a content Uri, with an _id selection for
 * media, and then go through the shared MediaStore query for the _data column. Plain file Uris
 * return their own path, and the three authority checks pick the branch.
 */
package app.reader;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathResolver {
 
    @SuppressLint("NewApi")
	public static String getFilePathFromUri(Context context, Uri uri) {
 
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String filePath = null;
        String selection = null;
        String[] selectionArgs = null;
         
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // Example: document id "primary:Books/a.txt" splits into ["primary",
                // "Books/a.txt"], giving the external storage directory plus "/Books/a.txt". The
                // volume part before the colon is not used.
                filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The document id is parsed as a long and appended to the public downloads Uri.
                // filePath stays null, so the content query below runs on that Uri with no
                // selection.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                 
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // For an id such as "image:42", the query is narrowed to row 42 of that MediaStore
                // table. Other types keep the original document Uri with the same selection.
                selection = "_id=?";
                selectionArgs = new String[] { split[1] };
            }
        }         
        // Reached by plain content Uris and by the rewritten downloads and media Uris. A path
        // already built from an external-storage document skips the query.
        if (filePath == null && "content".equalsIgnoreCase(uri.getScheme())) {
            String[] proj = { MediaStore.Images.Media.DATA };
            // Any failure here, including a null cursor or a missing _data column, is
            // swallowed and leaves filePath null. The cursor is closed on every path.
            try (Cursor cursor = context.getContentResolver().query(uri, proj, selection, selectionArgs, null)) {
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            if (cursor.moveToFirst()) {
	                filePath = cursor.getString(column_index);
	            }
            }
            catch (Exception e)
            {
            	// ignore exceptions
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }
     
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
     
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
     
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
     
}
