package com.talvaro.dr4bworldwide;

import static com.talvaro.dr4bworldwide.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.reader.RecentFiles;
import app.reader.StorageHelper;
import app.reader.TtsReader;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** recent files, the notification, the media-button receiver, the service, keep-screen-on. */
    @Test
    public void startShowsRecentFilesAndStartsItsParts() {
        // The recent list is written to its file before launch, so the first item shown proves the
        // activity reads that file on start.
        StorageHelper.appendLine(RecentFiles.listPath, "/books/a.txt");
        // With this preference at 1, the launched activity is expected to set FLAG_KEEP_SCREEN_ON,
        // which the last line checks.
        prefs().edit().putInt("disable_screen_off", 1).commit();
        MainActivity activity = launch();
        assertEquals("/books/a.txt", MainActivity.fileListView.getAdapter().getItem(0));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the fixed id 123459, and its content view must be built
        // from R.layout.notification.
        assertEquals(R.layout.notification, shadowOf(manager).getNotification(123459).contentView.getLayoutId());
        // Exactly one receiver must match ACTION_MEDIA_BUTTON, so registering it twice would fail
        // here.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON)).size());
        // The swipe-out service must be the next service started after launch.
        assertEquals(clsSwipeOutDetect.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** refused, a message; granted, the folders are made and the launch intent opened. */
    @Test
    public void permissionsRefusedThenGranted() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, asked);
        // Deleting the root folder first lets the granted branch prove that it makes the folders
        // again.
        FileUtils.deleteDirectory(new File(StorageHelper.rootPath));
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.notification_missing_permission), toast());
        // After a refusal the file list stays without an adapter; only the grant below fills it.
        assertNull(MainActivity.fileListView.getAdapter());
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(StorageHelper.dataPath).isDirectory());
        assertNotNull(MainActivity.fileListView.getAdapter());
    }

    /** a file:// URI opens that path. */
    @Test
    public void viewIntentWithFileUriOpensThePath() throws Exception {
        setShowText();
        File file = write("note.txt", "Hello there.");
        view(file);
        assertEquals(file.getPath(), RecentFiles.recentPaths.get(0));
        assertEquals("Hello there.\n", MainActivity.textView.getText().toString());
    }

    /** A content:// document, as a file manager would hand it on. */
    public static class DocumentProvider extends ContentProvider {
        /**
         * Static, so the test can set the served file before the provider is registered.
         */
        static File document;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // The display name carries folder parts, and the test expects the copy to use only its
            // last segment, shared.txt.
            cursor.addRow(new Object[] {"../elsewhere/shared.txt", document.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(document, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** a content:// URI is copied into the storage folder under its name's last segment. */
    @Test
    public void viewIntentWithContentUriCopiesThenOpens() throws Exception {
        DocumentProvider.document = write("original.txt", "Shared text.");
        Robolectric.setupContentProvider(DocumentProvider.class, "docs");
        grant();
        launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://docs/1"), "text/plain"));
        String copy = StorageHelper.storagePath + "shared.txt";
        // The copy must hold the document's bytes, and the copy's path, not the URI, must be the
        // first recent entry.
        assertEquals("Shared text.", FileUtils.readFileToString(new File(copy), "UTF-8"));
        assertEquals(copy, RecentFiles.recentPaths.get(0));
    }

    /** back from the text to the list; on the list the first press warns and pauses, the second exits. */
    @Test
    public void backReturnsToTheListThenWarnsThenExits() throws Exception {
        setShowText();
        MainActivity activity = view(write("note.txt", "Hello there. Again."));
        initTts();
        // Reading has opened the text view, mode 1; back there returns to the list, mode 0, and
        // pauses, state 2.
        assertEquals(1, MainActivity.viewMode);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, MainActivity.viewMode);
        assertEquals(2, TtsReader.state);
        // On the list, the first back press only warns and sets the pending exit.
        activity.onBackPressed();
        assertEquals(string(R.string.notification_back_pressed), toast());
        assertFalse(activity.isFinishing());
        // A reading control between presses clears the pending exit, so the next press warns
        // again.
        MainActivity.speakButton.performClick();
        activity.onBackPressed();
        assertFalse("a reading control clears the pending exit", activity.isFinishing());
        // Two presses in a row finish the activity, and the reader's index is back at 0.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, TtsReader.currentIndex);
    }

    /** the menu opens the settings, pausing, or exits. */
    @Test
    public void menuOpensSettingsPausingOrExits() throws Exception {
        MainActivity activity = view(write("note.txt", "Hello there. Again."));
        initTts();
        // Opening the file and initializing speech leave it reading, state 1; the settings item
        // pauses before it starts the settings screen.
        assertEquals(1, TtsReader.state);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        assertEquals(2, TtsReader.state);
        assertEquals(TtsSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
        assertTrue(activity.isFinishing());
    }
}
