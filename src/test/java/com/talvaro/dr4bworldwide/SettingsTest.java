/*
 * Robolectric tests of TtsSettingsActivity: languages and voices, speed and pitch, check boxes,
 * reset and apply. Setup registers one fake engine and saves it with voice eng_GBR. It launches
 * MainActivity so TtsReader has an engine, then opens the settings and answers that screen's own
 * engine initialisation. Finally it replies to the ACTION_CHECK_TTS_DATA request with three
 * voices. The activity builds its language and voice lists from that reply, so every test starts
 * with English and Vietnamese on offer.
 */
package com.talvaro.dr4bworldwide;

import static com.talvaro.dr4bworldwide.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;

import app.reader.TtsReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private TtsSettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        fresh();
        // A ResolveInfo answering the TTS service intent makes the package manager list this
        // engine. nonLocalizedLabel is its shown label.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "org.example.tts";
        engine.serviceInfo.name = "org.example.tts.Service";
        engine.serviceInfo.nonLocalizedLabel = "Example Text To Speech Engine";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        // The saved engine and voice are what the voice spinner preselects. The saved voice uses
        // an underscore, while the reply's voices use hyphens.
        prefs().edit().putString("engine", "org.example.tts").putString("voice", "eng_GBR").commit();
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        launch();
        initTts();
        settings = Robolectric.buildActivity(TtsSettingsActivity.class).setup().get();
        // The settings screen keeps its own engine in a static field apart from TtsReader.tts.
        // Only after answering its initialisation does the test expect the check request.
        shadowOf(TtsSettingsActivity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowActivity.IntentForResult check = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        // Three voices in two languages: English has two and Vietnamese has one.
        Intent voices = new Intent().putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES,
                new ArrayList<>(Arrays.asList("vie-VNM", "eng-USA", "eng-GBR")));
        shadowOf(settings).receiveResult(check.intent, Activity.RESULT_OK, voices);
        idle();
    }

    /** languages sorted, the chosen language's voices with the saved one selected. */
    @Test
    public void languagesListedAndVoicesOfTheChosenOne() {
        assertEquals(View.VISIBLE, settings.settingsLayout.getVisibility());
        // The names are sorted, so English comes first even though vie precedes eng in the reply.
        assertEquals(Arrays.asList("English", "Vietnamese"), settings.languageNames);
        settings.languageSpinner.setSelection(0);
        idle();
        assertEquals(2, settings.voiceSpinner.getCount());
        // The item is the engine's label in the shortened form shown, followed by the country. GBR
        // is selected because it matches the saved voice.
        assertEquals("Example Text ... Engine, GBR", settings.voiceSpinner.getSelectedItem());
        settings.languageSpinner.setSelection(1);
        idle();
        assertEquals(1, settings.voiceSpinner.getCount());
    }

    /** sliders and +/- buttons set their own value, clamped, with a message. */
    @Test
    public void slidersAndButtonsSetSpeedAndPitch() {
        // Slider moves change the static values at once, without apply. The buttons then step from
        // the slider's value, as 495 to 500 and 15 to 10 show.
        settings.speedSlider.setProgress(495);
        settings.pitchSlider.setProgress(15);
        assertEquals(495, TtsSettingsActivity.speed);
        assertEquals(15, TtsSettingsActivity.pitch);
        settings.speedIncreaseButton.performClick();
        assertEquals(500, TtsSettingsActivity.speed);
        // The toast carries the new value after a fixed label.
        assertEquals("Tốc độ: 500", toast());
        settings.pitchDecreaseButton.performClick();
        assertEquals(10, TtsSettingsActivity.pitch);
        assertEquals("Cao độ: 10", toast());
        settings.speedSlider.setProgress(15);
        settings.speedDecreaseButton.performClick();
        assertEquals(10, TtsSettingsActivity.speed);
        settings.pitchSlider.setProgress(195);
        settings.pitchIncreaseButton.performClick();
        assertEquals(200, TtsSettingsActivity.pitch);
    }

    /** check boxes, reset, apply (saved, reader reconfigured), and the next start loads them. */
    @Test
    public void applySavesAndReconfiguresTheReader() {
        // Checking the box sets FLAG_KEEP_SCREEN_ON on the settings window right away.
        settings.disableScreenOffCheck.setChecked(true);
        assertEquals(1, TtsSettingsActivity.disableScreenOff);
        assertNotEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        settings.showTextCheck.setChecked(true);
        assertEquals(1, TtsSettingsActivity.showText);
        settings.speedSlider.setProgress(300);
        // Reset brings speed back to 100 and clears show text, even after the slider moved to 300.
        settings.resetButton.performClick();
        assertEquals(100, TtsSettingsActivity.speed);
        assertEquals(0, TtsSettingsActivity.showText);
        settings.languageSpinner.setSelection(0);
        idle();
        settings.voiceSpinner.setSelection(0);
        idle();
        settings.speedSlider.setProgress(150);
        // Loads three sentences under the key doc.txt and pauses at index 1, giving apply a
        // position to carry over.
        MainActivity.speechController.loadText("One. Two. Three.", "doc.txt");
        MainActivity.speechController.playFrom(1);
        MainActivity.speechController.pause();
        TextToSpeech before = TtsReader.tts;
        // Apply finishes the screen and saves speed, voice and its three-letter language. Because
        // the voice changed from eng_GBR to eng_USA, it also replaces TtsReader.tts. The new
        // engine speaks only after its initialisation is answered, and then it resumes at "Two".
        settings.applyButton.performClick();
        assertTrue(settings.isFinishing());
        assertEquals(150, prefs().getInt("speed", 0));
        assertEquals("eng_USA", prefs().getString("voice", ""));
        assertEquals("eng", prefs().getString("language", ""));
        assertNotSame("a new voice makes a new engine", before, TtsReader.tts);
        assertEquals(150, TtsReader.speechRate);
        initTts();
        assertEquals("the new engine reads on from the sentence left", "Two", lastSpoken());
        assertEquals(1, prefs().getInt("doc.txt", -1));
        before = TtsReader.tts;
        settings.pitchSlider.setProgress(80);
        // When only pitch has changed, saveSettings keeps the same engine object and just updates
        // TtsReader.pitch.
        settings.saveSettings();
        assertSame("rate and pitch alone keep the engine", before, TtsReader.tts);
        assertEquals(80, TtsReader.pitch);
        // Overwriting the static speed and launching again checks that MainActivity loads the
        // saved values back into the statics.
        TtsSettingsActivity.speed = 100;
        launch();
        assertEquals(150, TtsSettingsActivity.speed);
        assertEquals("eng_USA", TtsReader.voice);
        // A second screen gets an empty check reply and so has no voices. Apply still saves the
        // speed, and the stored voice stays eng_USA.
        TtsSettingsActivity none = Robolectric.buildActivity(TtsSettingsActivity.class).setup().get();
        shadowOf(TtsSettingsActivity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
        none.speedSlider.setProgress(120);
        none.applyButton.performClick();
        assertEquals("with no voice to choose, apply saves the rest", 120, prefs().getInt("speed", 0));
        assertEquals("eng_USA", prefs().getString("voice", ""));
    }

    /** A voice matches on engine and whole locale; a language by its display name. */
    @Test
    public void voiceAndLanguageLookups() {
        // Fills the voice list for English first, so the lookups below search English's two
        // voices.
        TtsSettingsActivity.voicesForLanguage(settings, "English");
        // A match needs both the engine and the full locale. eng_GBR is index 1, while another
        // engine or the bare eng gives -1.
        assertEquals(1, TtsSettingsActivity.voiceIndexOf(settings, "org.example.tts", "eng_GBR"));
        assertEquals(-1, TtsSettingsActivity.voiceIndexOf(settings, "org.other.tts", "eng_GBR"));
        assertEquals(-1, TtsSettingsActivity.voiceIndexOf(settings, "org.example.tts", "eng"));
        // The code takes a three-letter code here, and vie finds Vietnamese at index 1 of the
        // sorted names.
        assertEquals(1, TtsSettingsActivity.languageIndexOf(settings, "vie"));
        assertEquals(-1, TtsSettingsActivity.languageIndexOf(settings, ""));
        // VoiceEntry is an inner class, so it is built through a settings instance. For the locale
        // xx, getIso3Code returns "xx".
        assertEquals("xx", settings.new VoiceEntry(new Locale("xx"), null).getIso3Code());
    }
}
