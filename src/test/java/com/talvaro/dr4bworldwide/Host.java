/*
 * Static helpers shared by the Robolectric tests. fresh resets the app folders and the static
 * state of the reader, the lists and the view mode. launch and view start MainActivity after
 * granting the two permissions. The other helpers reach the speech engine, toasts, the main
 * looper, strings and preferences through Robolectric shadows. fresh must come before any launch,
 * since the activity is created over the state it sets.
 */
package com.talvaro.dr4bworldwide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import app.reader.BookmarkStore;
import app.reader.RecentFiles;
import app.reader.StorageHelper;
import app.reader.TtsReader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Test helper: plays the platform's part, as a fresh process of the app would find it. */
final class Host {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Empty app folders and the static state of a process that has just started. */
    static void fresh() throws IOException {
        // Deletes everything an earlier test wrote under rootPath, then ensureFolder recreates the
        // app's folders.
        FileUtils.deleteDirectory(new File(StorageHelper.rootPath));
        StorageHelper.ensureFolder(app());
        // Static fields outlive a single test when tests share a JVM, so each one is set back here
        // by hand.
        TtsReader.state = -2;
        TtsReader.currentIndex = 0;
        TtsReader.prefKey = "";
        RecentFiles.recentPaths.clear();
        BookmarkStore.bookmarks.clear();
        MainActivity.viewMode = 0;
        // Background work runs at once; its results still reach the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void grant() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * setup() drives the activity through its creation and resume, so the returned activity has
     * already handled the intent.
     */
    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity launch() {
        grant();
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Opens the file as another app's VIEW intent would, with the speech engine ready first. */
    static MainActivity view(File file) {
        grant();
        // The MIME type is always text/plain, whatever the file's extension.
        return launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain"));
    }

    static void initTts() {
        // This acts on whatever engine TtsReader.tts holds at the moment of the call, so tests
        // call it after launch or view.
        shadowOf(TtsReader.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    static void idle() {
        // Runs every task queued on the main looper, including results posted by background work
        // that fresh made run at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> spoken() {
        return shadowOf(TtsReader.tts).getSpokenTextList();
    }

    static String lastSpoken() {
        return shadowOf(TtsReader.tts).getLastSpokenText();
    }

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app().getSharedPreferences("nrfb_settings", 0);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return app().getString(id);
    }

    static File write(String name, String text) throws IOException {
        File file = new File(StorageHelper.rootPath + "docs/" + name);
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
        return file;
    }

    static File fixture(String name) {
        // The path is relative to the working directory, so fixtures are found only when tests run
        // from the module root.
        return new File("src/test/resources/" + name);
    }

    static void setShowText() {
        // commit writes synchronously, so the value is stored before the call returns.
        prefs().edit().putInt("show_text", 1).commit();
    }
}
