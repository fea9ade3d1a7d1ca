/*
 * Runs the main reader screen: it turns a document into plain text on a background task, shows it
 * in a scrolling text view and hands it to the speech controller. The document comes from the file
 * list, a file URI or a content URI. Widgets and the speech controller sit in static fields, so
 * click listeners, the media and notification receivers and the extraction task all reach the same
 * instances through the class. onCreate must run first: it builds the speech controller from saved
 * settings, binds every view, and then checks permissions before opening the launching intent.
 * Which of the file list, bookmark list, progress layout or text is visible is switched through
 * setViewMode, and the mode it stores steers the Back key.
 */
package com.talvaro.dr4bworldwide;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.reader.BookmarkAdapter;
import app.reader.BookmarkClickListener;
import app.reader.BookmarkStore;
import app.reader.CallStateListener;
import app.reader.FileAdapter;
import app.reader.FilePathResolver;
import app.reader.NextParagraphClickListener;
import app.reader.NextSentenceClickListener;
import app.reader.OpenBookmarkItemClickListener;
import app.reader.OpenClickListener;
import app.reader.OpenPathItemClickListener;
import app.reader.PathHelper;
import app.reader.PlayPauseClickListener;
import app.reader.PreviousParagraphClickListener;
import app.reader.PreviousSentenceClickListener;
import app.reader.RecentFiles;
import app.reader.RestartClickListener;
import app.reader.ScrollToOffsetTask;
import app.reader.ShowBookmarksClickListener;
import app.reader.ShowFileListClickListener;
import app.reader.StorageHelper;
import app.reader.TtsReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Every widget, the speech controller and the application context are static, so code holding no
 * reference to the activity can reach them. A newer activity instance overwrites them all when its
 * onCreate runs.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MainActivity extends AppCompatActivity {
    static {
        // Loads the native library behind the native conversion methods declared further down;
        // this runs once, when the class is first loaded.
        System.loadLibrary("antiword");
    }
    /**
     * Set only in initPhoneListener and stays null when that never runs, which is why onDestroy
     * checks it before unregistering.
     */
    public PhoneStateListener phoneStateListener;
    public TelephonyManager telephonyManager;
    /**
     * Last mode stored by setViewMode: 0 file list, 1 text, 2 bookmarks. Mode 3 shows the progress
     * layout but stores 0.
     */
    public static int viewMode = 0;
    /**
     * Set to the running activity at the start of onCreate, for code that has no other reference
     * to it.
     */
    public static MainActivity instance;
    /**
     * Application context used by the static toast helpers and the adapters, so they work outside
     * the activity's own methods.
     */
    public static Context appContext;
    public static AssetManager assets;
    public static TtsReader speechController;
    // Main components
    public static LinearLayout progressLayout;
    public static TextView textView;
    public static ScrollView scrollView;
    public static ListView fileListView;
    public static FileAdapter fileListAdapter;
    public static ListView bookmarkListView;
    /**
     * Span marking the sentence being spoken. highlightSpeechText replaces this reference each
     * time, and clearHighlight removes only the span held here.
     */
    public static BackgroundColorSpan highlightSpan;
    // Buttons
    public static ImageButton openButton;
    public static ImageButton speakButton;
    public static ImageButton showFileListButton;
    public static ImageButton bookmarksButton;
    public static ImageButton startSpeakButton;
    public static ImageButton bookmarkButton;
    public static ImageButton singleBackButton;
    public static ImageButton singleForwardButton;
    public static ImageButton doubleBackButton;
    public static ImageButton doubleForwardButton;
    // Media button receiver
    public MediaButtonIntentReceiver mediaButtonReceiver;
    // Notification
    public Notification notification;
    /**
     * Set by the first Back press in mode 0; the next Back press while it is still true exits.
     * Opening settings clears it.
     */
    public boolean exitPending = false;
    /**
     * Written and read through the static setPausedByCall and isPausedByCall helpers, which take
     * the activity as an argument.
     */
    public boolean pausedByCall = false;

    /**
     * Stores the flag on the given activity and returns the stored value, so a caller can set and
     * test it in one expression.
     */
    public static boolean setExitPending(MainActivity mainActivity, boolean exitPending) {
        mainActivity.exitPending = exitPending;
        return exitPending;
    }

    public static boolean setPausedByCall(MainActivity mainActivity, boolean pausedByCall) {
        mainActivity.pausedByCall = pausedByCall;
        return pausedByCall;
    }

    public static TextView getTextView() {
        return textView;
    }

    public static ScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Does nothing unless text display is on (showText == 1), since only then does onPostExecute
     * put spannable text into the view. A failure is only printed.
     */
    public static void clearHighlight() {

        if (TtsSettingsActivity.showText == 1) try {
            ((Spannable) textView.getText()).removeSpan(highlightSpan);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the layout line at the top edge of the current scroll position, or -1 when the text
     * view has not been laid out yet.
     */
    public static int getFirstVisibleLine() {
        final int scrollY = scrollView.getScrollY();
        final Layout layout = textView.getLayout();
        if (layout != null) {
            return layout.getLineForVertical(scrollY);
        }

        return -1;
    }

    /**
     * Takes the line at scroll offset plus viewport height: for scrollY 300 and height 800 it is
     * the line at y 1100. Returns -1 while there is no layout.
     */
    public static int getLastVisibleLine() {
        final int height = scrollView.getHeight();
        final int scrollY = scrollView.getScrollY();
        final Layout layout = textView.getLayout();
        if (layout != null) {
            return layout.getLineForVertical(scrollY + height);
        }

        return -1;
    }

    /**
     * Relies on fileListAdapter having been built already by openLaunchIntent, openIntentDocument
     * or openFile.
     */
    public static void refreshFileList() {
        fileListAdapter.refresh();
    }

    /**
     * The span runs from the speech controller's offset to offset plus length, so offset 120 and
     * length 40 mark 120 to 160. Call clearHighlight first, because the previous span is forgotten
     * when highlightSpan is replaced below.
     */
    public static void highlightSpeechText() {
        if (TtsSettingsActivity.showText == 1) try {
            final int start = speechController.getCurrentOffset();
            final int end = speechController.getCurrentOffset()
                    + speechController.getCurrentLength();
            // A null layout throws here and lands in the catch, so nothing is highlighted or
            // scrolled.
            final int endLine = textView.getLayout().getLineForOffset(end);
            final int firstVisibleLine = getFirstVisibleLine();

            // The end of the sentence to be read is out of the visible bounds
            if (endLine > getLastVisibleLine() || endLine < firstVisibleLine) {
                // The end line is above the first or below the last visible line, so a scroll to
                // the start offset is posted to the scroll view's queue instead of being run
                // inline.
                scrollView.post(new ScrollToOffsetTask(start));
            }

            highlightSpan = new BackgroundColorSpan(Color.YELLOW);
            ((Spannable) textView.getText()).setSpan(
                    highlightSpan, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the document of the intent; content URIs are copied into the storage folder first
    public boolean openIntentDocument(Intent intent) {
        // Returns true whenever the intent carries data, even after a failed copy. Without data it
        // returns false after showing the recent files.
        Uri data = intent.getData();
        if (data != null) {
            if (data.getScheme().equals("file")) {
                String path;
                try {
                    // Falls back to the URI's raw path when the resolver throws.
                    path = FilePathResolver.getFilePathFromUri(appContext, data);
                }
                catch (Exception e){
                    path=data.getPath();
                }
                // Loads the recent list before openFile adds this path to it.
                RecentFiles.loadRecent();
                openFile(path);
            }
            else if (data.getScheme().equals("content")) {
                try {
                    getContentResolver().getType(data);
                    String filename;
                    // From the provider's row only the display name is used, reduced to a bare
                    // file name so that the copy lands directly inside the storage folder.
                    try (Cursor cursor = getContentResolver().query(data, null, null, null, null)) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        cursor.moveToFirst();
                        filename = storageFileName(cursor.getString(nameIndex));
                        cursor.getLong(sizeIndex);
                    }

                    showToastById(R.string.notification_download_file);
                    // Opened read-only. The copy below moves 5 KiB chunks until read stops
                    // returning data, and it overwrites any earlier file of the same name.
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(data, "r");
                    // Closing the input stream closes the descriptor it reads.
                    try (FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                         FileOutputStream outputStream = new FileOutputStream(StorageHelper.storagePath + filename)) {
                        int read;
                        byte[] bytes = new byte[5 * 1024];
                        while ((read = inputStream.read(bytes, 0, bytes.length)) > 0) {
                            outputStream.write(bytes, 0, read);
                        }
                    }
                    RecentFiles.loadRecent();
                    // openFile receives the local copy's path, not the URI, so the copy is what
                    // enters the recent list and gets converted.
                    openFile(StorageHelper.storagePath + filename);
                    return true;
                }
                catch (Exception e) {
                    // A failure in the query or the copy only shows a toast; the method still
                    // returns true below.
                    showToastById(R.string.notification_download_file_error);
                    e.printStackTrace();
                }
            }
            return true;
        }
        else {
            RecentFiles.loadRecent();
            // Without data nothing is opened; the file list is rebuilt from the recent paths.
            fileListAdapter = new FileAdapter(appContext, RecentFiles.recentPaths);
            fileListView.setAdapter(fileListAdapter);
            return false;
        }
    }

    // Reduces a provider display name to a plain file name inside the storage folder
    private static String storageFileName(String displayName) throws IOException {
        // A null display name passes through unchanged.
        if (displayName == null)
            return null;
        // File.getName keeps the part after the last separator, so "dir/../book.epub" gives
        // "book.epub". An empty name, ".", or ".." is rejected.
        String name = new File(displayName).getName();
        if (name.isEmpty() || name.equals(".") || name.equals(".."))
            throw new IOException("Invalid file name: " + displayName);
        return name;
    }

    public final void createNotification() {
        // On Android 8 and later the silent channel must exist before the notification is posted
        // to it. Creating it again with the same id does not make a second channel.
        NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(
                    "Mini Voice Reader",
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(null, null);
            mManager.createNotificationChannel(mChannel);
        }
        // Each button in the custom layout sends its own action to RemoteControlReceiver. All of
        // them use request code 0, but the differing actions keep the PendingIntents apart, and
        // FLAG_UPDATE_CURRENT only refreshes an existing one.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
        Intent speakIntent = new Intent(this, RemoteControlReceiver.class);
        speakIntent.setAction("com.talvaro.dr4bworldwide.ACTION_SPEAK");
        PendingIntent pendingSpeakIntent = PendingIntent.getBroadcast(this, 0, speakIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_speak, pendingSpeakIntent);
        Intent doubleBackIntent = new Intent(this, RemoteControlReceiver.class);
        doubleBackIntent.setAction("com.talvaro.dr4bworldwide.ACTION_DOUBLE_BACK");
        PendingIntent pendingDoubleBackIntent = PendingIntent.getBroadcast(this, 0, doubleBackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_double_back, pendingDoubleBackIntent);
        Intent singleBackIntent = new Intent(this, RemoteControlReceiver.class);
        singleBackIntent.setAction("com.talvaro.dr4bworldwide.ACTION_SINGLE_BACK");
        PendingIntent pendingSingleBackIntent = PendingIntent.getBroadcast(this, 0, singleBackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_single_back, pendingSingleBackIntent);
        Intent doubleForwardIntent = new Intent(this, RemoteControlReceiver.class);
        doubleForwardIntent.setAction("com.talvaro.dr4bworldwide.ACTION_DOUBLE_FORWARD");
        PendingIntent pendingDoubleForwardIntent = PendingIntent.getBroadcast(this, 0, doubleForwardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_double_forward, pendingDoubleForwardIntent);
        Intent singleForwardIntent = new Intent(this, RemoteControlReceiver.class);
        singleForwardIntent.setAction("com.talvaro.dr4bworldwide.ACTION_SINGLE_FORWARD");
        PendingIntent pendingSingleForwardIntent = PendingIntent.getBroadcast(this, 0, singleForwardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_single_forward, pendingSingleForwardIntent);
        Intent drIntent = new Intent(this, RemoteControlReceiver.class);
        drIntent.setAction("com.talvaro.dr4bworldwide.ACTION_DR4B");
        PendingIntent pendingDrIntent = PendingIntent.getBroadcast(this, 0, drIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_dr4b, pendingDrIntent);
        // Tapping the notification body opens NotificationView, which finishes at once.
        Intent endIntent = new Intent(this, NotificationView.class);
        PendingIntent pendingEndIntent = PendingIntent.getActivity(this, 0, endIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new NotificationCompat.Builder(this, "Mini Voice Reader")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContent(contentView)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingEndIntent).build();
        // cancelNotification and onDestroy cancel by this same id, so all three must use the same
        // value.
        mManager.notify(123459, notification);
    }

    /**
     * Requests storage and phone-state access together when either is missing, and the answer
     * arrives in onRequestPermissionsResult under request code 1. When both are already granted,
     * it starts the call listener, then opens the launching intent or reports that the storage
     * folder could not be made.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void checkPermissions() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED|| checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            initPhoneListener();
            if (!StorageHelper.ensureFolder(appContext))
                showToastById(R.string.notification_cant_create_folder);
            else
                openLaunchIntent();
        }
    }

    /**
     * Registers CallStateListener for call-state changes; onDestroy unregisters it with
     * LISTEN_NONE.
     */
    public final void initPhoneListener(){
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new CallStateListener(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Removes the reader notification by the id used in createNotification; errors are only
     * printed.
     */
    public void cancelNotification() {
        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancel(123459);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Priority 1000 places this receiver early for ordered media-button broadcasts, where
     * MediaButtonIntentReceiver then aborts the broadcast. onDestroy unregisters it.
     */
    public void registerMediaReceiver() {
        //Broadcast receiver for button device
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonReceiver = new MediaButtonIntentReceiver();
        mediaFilter.setPriority(1000);
        registerReceiver(mediaButtonReceiver, mediaFilter);
    }

    /**
     * In mode 0 the first Back pauses and warns, and the second resets speech and finishes. In
     * modes 1 and 2 Back pauses and returns to the file list. There is no super call, so Back
     * never closes the activity by the default route.
     */
    @Override
    public void onBackPressed() {
        switch (viewMode) {
            case 0:
                if(exitPending) {
                    speechController.reset();
                    finish();
                    break;
                }
                exitPending = true;
                speechController.pause();
                showToastById(R.string.notification_back_pressed);
                break;

            case 1:
                speechController.pause();
                this.setViewMode(0);
                break;
            case 2:
                speechController.pause();
                this.setViewMode(0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so the static helpers used below, such as showToastById,
        // already have a context.
        instance = this;
        appContext = getApplicationContext();

        // Setup speech controller
        TtsSettingsActivity.loadSettings();
        // Built after loadSettings, whose static fields supply the engine, voice, speed and pitch.
        speechController = new TtsReader(
                appContext,
                TtsSettingsActivity.engine,
                TtsSettingsActivity.voice,
                TtsSettingsActivity.speed,
                TtsSettingsActivity.pitch
        );

        // Setup folder var used by converter
        setGlobalAntiwordDir(StorageHelper.antiwordDir);
        // Setup assets
        initAssets();

        // Set up user interface
        setContentView(R.layout.activity_main);
        // Progress Layout
        progressLayout = findViewById(R.id.progress);

        // Open Button
        openButton = findViewById(R.id.open);
        // Each listener gets the activity so it can act on it. Every view must be bound before
        // checkPermissions below, which may open a file into fileListView and textView.
        openButton.setOnClickListener(new OpenClickListener(this));

        //file list button
        showFileListButton = findViewById(R.id.showfilelist);
        showFileListButton.setOnClickListener(new ShowFileListClickListener(this));

        singleBackButton = findViewById(R.id.single_back);
        singleBackButton.setOnClickListener(new PreviousSentenceClickListener(this));

        doubleBackButton = findViewById(R.id.double_back);
        doubleBackButton.setOnClickListener(new PreviousParagraphClickListener(this));

        // Start Speak button
        startSpeakButton = findViewById(R.id.start_speak);
        startSpeakButton.setOnClickListener(new RestartClickListener(this));

        speakButton = findViewById(R.id.speak);
        speakButton.setOnClickListener(new PlayPauseClickListener(this));

        singleForwardButton = findViewById(R.id.single_forward);
        singleForwardButton.setOnClickListener(new NextSentenceClickListener(this));

        doubleForwardButton = findViewById(R.id.double_forward);
        doubleForwardButton.setOnClickListener(new NextParagraphClickListener(this));

        bookmarksButton = findViewById(R.id.bookmarks);
        bookmarksButton.setOnClickListener(new ShowBookmarksClickListener(this));

        bookmarkButton = findViewById(R.id.bookmark);
        bookmarkButton.setOnClickListener(new BookmarkClickListener(this));

        // Text view - contains some text shown when speech controls are displayed
        textView = findViewById(R.id.textview);
        // Scroll view - layout for text view, which allows to scroll text
        scrollView = findViewById(R.id.scrollview);

        // List view - list of files for file picker
        fileListView = findViewById(R.id.filelist);
        fileListView.setOnItemClickListener(new OpenPathItemClickListener(this));

        // List view - list of bookmarks
        bookmarkListView = findViewById(R.id.bookmarklist);
        bookmarkListView.setOnItemClickListener(new OpenBookmarkItemClickListener(this));

        // Keep the screen on if the setting asks for it
        if (TtsSettingsActivity.disableScreenOff == 1)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Before Android 6 permissions are granted at install, so the folder check and the
        // launching intent run directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            if (!StorageHelper.ensureFolder(appContext))
                showToastById(R.string.notification_cant_create_folder);
            else
                openLaunchIntent();
        }
        // The media receiver and the notification are set up whether or not the permissions were
        // granted.
        registerMediaReceiver();
        createNotification();
        startService(new Intent(MainActivity.this, clsSwipeOutDetect.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver added in registerMediaReceiver. The phone listener exists only
        // if the phone-state permission path ran.
        unregisterReceiver(mediaButtonReceiver);
        if (phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(123459);
        // Resets speech when getState() is 1, then shuts the speech engine down before the
        // activity goes away.
        if(speechController.getState() == 1)
            speechController.reset();
        speechController.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware and headset keys reuse the on-screen buttons' listeners through performClick,
        // so they take the same path as a tap. PREVIOUS and NEXT go to the double buttons, REWIND
        // and FAST_FORWARD to the single ones.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                speakButton.performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                speakButton.performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                doubleBackButton.performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                doubleForwardButton.performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                singleBackButton.performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                singleForwardButton.performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Pauses only when getState() is 1, so this key never starts playback.
                if (speechController.getState() == 1)
                    speechController.pause();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                // Clears a pending exit, so after returning from settings Back again needs two
                // presses to quit.
                exitPending = false;
                speechController.pause();
                startActivity(new Intent(this, TtsSettingsActivity.class));
                return true;
            case R.id.menu_exit:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Index 0 holds the storage result and index 1 the phone-state result, in the order requested
     * in checkPermissions. An empty result array skips both branches.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!StorageHelper.ensureFolder(appContext))
                            showToastById(R.string.notification_cant_create_folder);
                        else
                            openLaunchIntent();
                    } else {
                        showToastById(R.string.notification_missing_permission);
                    }
                }
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    initPhoneListener();
                }
                return;
            }
        }
    }

    // ================== Routines begin
    public final void initAssets() {
        assets = getAssets();
    }

    public void showBookmarks() {
        // Reloads the stored bookmarks into a new adapter each time, then switches to mode 2.
        BookmarkStore.load();
        BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(
                appContext, BookmarkStore.bookmarks);
        bookmarkListView.setAdapter(bookmarkAdapter);
        MainActivity.setViewMode(2);
    }

    public void openLaunchIntent(){
        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // With no MIME type nothing is opened: the speech controller gets empty text and the file
        // list shows recent paths.
        if (type == null) {
            speechController.loadText(null, null);
            RecentFiles.loadRecent();
            fileListAdapter = new FileAdapter(appContext, RecentFiles.recentPaths);
            fileListView.setAdapter(fileListAdapter);
            return;
        }

        // With a type, only ACTION_VIEW opens the document. Any other action leaves the screen as
        // it is, and open errors become a toast.
        if (Intent.ACTION_VIEW.equals(action)) {
            try {
                openIntentDocument(intent);
            }
            catch (Exception e){
                e.printStackTrace();
                showToastById(R.string.notification_open_file_error);
            }
        }
    }

    public static boolean isPausedByCall(MainActivity mainActivity) {
        return mainActivity.pausedByCall;
    }

    /**
     * Uses the application context, so receivers and static code can call it without an activity.
     */
    public static void showToastById(int resourceId) {
        final String toastText = appContext.getResources().getString(resourceId);
        if (toastText != null) {
            Toast.makeText(appContext, toastText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records the path first. If adding it to the recents or rebuilding the list fails, the file
     * is not opened. Otherwise the progress layout shows while ContentExtractTask converts the
     * file off the UI thread.
     */
    public void openFile(String path) {
        try {
            RecentFiles.addRecent(path);
            fileListAdapter = new FileAdapter(appContext, RecentFiles.recentPaths);
            fileListView.setAdapter(fileListAdapter);
        }
        catch (Exception e){
            showToastById(R.string.notification_file_list_writing_error);
            e.printStackTrace();
            return;
        }
        showToastById(R.string.notification_extracting_content);
        MainActivity.setViewMode(3);
        new ContentExtractTask().execute(path);
    }

    public static void showToast(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces every occurrence of seek in the string resource. A resource "Saved NAME" with seek
     * "NAME" and replace "notes.txt" shows "Saved notes.txt".
     */
    public static void showReplacedToast(int resourceId, String seek, String replace) {
        final String toastText = appContext.getResources().getString(resourceId);
        if (toastText != null) {
            final String msg = toastText.replace(seek, replace);
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows exactly one of the file list, the bookmark list, the progress layout and the text
     * view. The scroll view is left as it is, and any other value changes nothing.
     */
    public static void setViewMode(int viewMode) {
        switch (viewMode) {
            case 0:
                fileListView.setVisibility(View.VISIBLE);
                bookmarkListView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                MainActivity.viewMode = 0;
                break;
            case 1:
                fileListView.setVisibility(View.GONE);
                bookmarkListView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                MainActivity.viewMode = 1;
                break;
            case 2:
                fileListView.setVisibility(View.GONE);
                bookmarkListView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                MainActivity.viewMode = 2;
                break;
            case 3://progress bar
                fileListView.setVisibility(View.GONE);
                bookmarkListView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                // Stores 0, so a Back press during extraction behaves as on the file list.
                MainActivity.viewMode = 0;
                break;
        }
    }

    // ================== Routines end
    // ================== Native methods begin
    public native static int convertDoc2Text(String sourceDocPath, String txtPath);

    /**
     * The native converters read the source path, write the extracted text to the second path, and
     * return an int from the native library.
     */
    public native static int convertChm2Text(String sourceChmPath, String txtPath);

    public native static int convertEpub2Text(String sourceEpubPath, String textPath);

    /**
     * Called in onCreate with StorageHelper.antiwordDir before any conversion can start.
     */
    public native static int setGlobalAntiwordDir(String antiwordDir);

    // ================== Native methods end
    // ================== Helper classes begin

    /**
     * Background task to obtain text from file.
     */
    private class ContentExtractTask extends AsyncTask<String, Void, String> {

        /**
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public String doInBackground(String... params) {
            // Picks the converter from the lower-cased extension, so "Book.PDF" goes to
            // convertPdf. A name ending in ".docx" does not end with ".doc", so those two checks
            // never overlap.
            final String path = params[0];
            long fileSize=0;
            String lowerPath = path.toLowerCase();

            if (lowerPath.endsWith(".txt")) {
                fileSize = PathHelper.convertWithCharset(path);
            } else if (lowerPath.endsWith(".doc")) {
                fileSize=PathHelper.convertDoc(path);
            } else if (lowerPath.endsWith(".docx")) {
                fileSize=PathHelper.convertDocx(path);
            } else if (lowerPath.endsWith(".pdf")) {
                fileSize=PathHelper.convertPdf(path);
            } else if (lowerPath.endsWith(".epub")) {
                fileSize=PathHelper.convertEpub(path);
            } else if (lowerPath.endsWith(".htm") || lowerPath.endsWith(".html")) {
                fileSize=PathHelper.convertText(path);
            } else if (lowerPath.endsWith(".rtf")) {
                fileSize=PathHelper.convertRaw(path);
            } else if (lowerPath.endsWith(".chm")) {
                fileSize=PathHelper.convertChm(path);
            }

            // A zero result, including an unknown extension that ran no converter, returns null,
            // which onPostExecute reports as an extraction error. Otherwise it returns the cache
            // path of the converted text.
            if (fileSize!=0)
                return PathHelper.cachePath(path);
            else return null;
        }

        /**
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        public void onPostExecute(String cachePath) {
            // Runs on the UI thread, so it may change views and view mode.
            if (cachePath == null) {
                MainActivity.setViewMode(0);
                showToastById(R.string.notification_extracting_content_error);
            } else {
                try {
                    // The whole cache file is read and normalized once. The text view and the
                    // speech controller get the same string, so the speech offsets line up with
                    // the highlight spans.
                    final String text = StorageHelper.normalizeText(
                            (FileUtils.readFileToString(new File(cachePath))
                            ));
                    if (TtsSettingsActivity.showText == 1) {
                        MainActivity.getTextView().setText(text, TextView.BufferType.SPANNABLE);
                        MainActivity.setViewMode(1);
                    } else {
                        MainActivity.setViewMode(0);
                    }

                    // The cache file's name keys the saved reading position in the private
                    // preferences, and a file with no entry starts at offset 0.
                    String prefKey = StorageHelper.getFileName(cachePath);
                    speechController.loadText(text, prefKey);

                    SharedPreferences settings = getSharedPreferences("nrfb_settings", MODE_PRIVATE);
                    int prevOffset = settings.getInt(prefKey, 0);
                    // When TtsReader.state is -2 playback is not started. The saved offset only
                    // goes into currentIndex, which a later play from MediaButtonIntentReceiver
                    // reads.
                    if (TtsReader.state != -2) {
                        speechController.playFrom(prevOffset);
                    } else {
                        TtsReader.currentIndex = prevOffset;
                    }

                } catch (Exception e) {
                    // Any read or playback failure returns to the file list with a toast.
                    MainActivity.setViewMode(0);
                    showToastById(R.string.notification_reading_file_error);
                    e.printStackTrace();
                }
            }
        }
    }
}
