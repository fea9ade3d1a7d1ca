package com.talvaro.dr4bworldwide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import app.reader.TtsReader;

import java.io.File;
import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: MainActivity run in its host, Robolectric. It plays the platform's part only:
 * grants the two permissions, launches MainActivity (ACTION_VIEW on -Dfile=PATH, or the launcher
 * intent), answers the speech engine's initialisation, runs the main looper until extraction and
 * reading are over, and prints what the screen shows and each sentence spoken.
 * Run: mvn -q test -Dtest=Start -Dfile=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The user's "show text" setting, so that the screen shows the document's text.
        RuntimeEnvironment.getApplication().getSharedPreferences("nrfb_settings", 0).edit()
                .putInt("show_text", 1).commit();
        String file = System.getProperty("file", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!file.isEmpty()) {
            String type = URLConnection.guessContentTypeFromName(file);
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(file).getAbsoluteFile()),
                    type != null ? type : "application/octet-stream");
        }
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(TtsReader.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (int i = 0; i < 600 && MainActivity.progressLayout.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("[last message] " + ShadowToast.getTextOfLatestToast());
        if (MainActivity.textView.getVisibility() == View.VISIBLE) {
            System.out.println("[screen: text]");
            System.out.println(MainActivity.textView.getText());
        } else {
            System.out.println("[screen: recent files]");
            for (int i = 0; i < MainActivity.fileListView.getCount(); i++)
                System.out.println(MainActivity.fileListView.getItemAtPosition(i));
        }
        System.out.println("[spoken]");
        for (String sentence : shadowOf(TtsReader.tts).getSpokenTextList())
            System.out.println(sentence);
    }
}
