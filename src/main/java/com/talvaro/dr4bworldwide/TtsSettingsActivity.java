/*
 * Lets the user choose a text-to-speech language and voice, speech speed and pitch, and two
 * display options, then stores them in shared preferences and passes them to
 * MainActivity.speechController. The settings live in static fields, so loadSettings can fill them
 * without an instance of this screen. onCreate builds a new TextToSpeech; once it initialises,
 * each installed engine is asked for its voice data, using its list index as the request code.
 * Each returned result adds voices to allVoices and rebuilds the language spinner through
 * LoadVoicesTask. The listener classes reach the widgets and lists through the static accessors.
 */
package com.talvaro.dr4bworldwide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import app.reader.ApplyClickListener;
import app.reader.LanguageSelectedListener;
import app.reader.PitchDecreaseListener;
import app.reader.PitchIncreaseListener;
import app.reader.PitchSeekBarListener;
import app.reader.ResetDefaultsClickListener;
import app.reader.ScreenOffCheckListener;
import app.reader.ShowTextCheckListener;
import app.reader.SpeedDecreaseListener;
import app.reader.SpeedIncreaseListener;
import app.reader.SpeedSeekBarListener;
import app.reader.VoiceSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public class TtsSettingsActivity extends Activity implements TextToSpeech.OnInitListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Current settings, shared by every instance; saveSettings stores language as an ISO3 language
     * code and voice as a Locale.toString() value, so Locale("eng", "USA") is saved as eng_USA.
     */
    public static String language;
    public static String engine;
    public static String voice;
    /**
     * Defaults match resetToDefaults and loadSettings; the sliders accept 0 to 500 for speed and 0
     * to 200 for pitch.
     */
    public static int    speed      = 100;
    public static int    pitch      = 100;
    /**
     * Only the value 1 counts as on; onCreate and saveSettings treat any other value as off.
     */
    public static int    disableScreenOff = 0;
    public static int    showText         = 0;

    public LinearLayout headerProgress;
    public LinearLayout settingsLayout ;
    /**
     * Static, so onCreate shuts down any instance left from an earlier screen before replacing it.
     */
    public static TextToSpeech tts;
    /**
     * Filled in InitListener.onInit; each engine's position here is the request code of its
     * voice-data check, which onActivityResult uses to map a result back to its engine.
     */
    public List<TextToSpeech.EngineInfo> engines;

    public  Spinner  languageSpinner;
    public  Spinner  voiceSpinner;
    public  SeekBar  speedSlider;
    public  SeekBar  pitchSlider;
    public  Button   speedIncreaseButton;
    public  Button   speedDecreaseButton;
    public  Button   pitchIncreaseButton;
    public  Button   pitchDecreaseButton;
    public  CheckBox disableScreenOffCheck;
    public  CheckBox showTextCheck;
    public  Button   resetButton;
    public  Button   applyButton;

    public List<String>     languageNames;
    /**
     * allVoices gains entries with each engine result and is never cleared; filteredVoices is
     * refilled in place by getVoicesForLanguage.
     */
    public List<VoiceEntry> allVoices      = new ArrayList<VoiceEntry>();
    public List<VoiceEntry> filteredVoices = new ArrayList<VoiceEntry>();

    public ArrayList<String> availableVoices = null;

    // Accessors used by the listener classes.
    public static List<String> getLanguageNames(TtsSettingsActivity activity) {
        return activity.languageNames;
    }

    public static List getEngines(TtsSettingsActivity activity) {
        return activity.engines;
    }

    public static TextToSpeech getTts() {
        return tts;
    }

    public static Spinner getLanguageSpinner(TtsSettingsActivity activity) {
        return activity.languageSpinner;
    }

    public static List<VoiceEntry> getFilteredVoices(TtsSettingsActivity activity) {
        return activity.filteredVoices;
    }

    public static Spinner getVoiceSpinner(TtsSettingsActivity activity) {
        return activity.voiceSpinner;
    }

    public static void reset(TtsSettingsActivity activity) {
        activity.resetToDefaults();
    }

    public static void apply(TtsSettingsActivity activity) {
        activity.saveAndClose();
    }

    public static SeekBar getSpeedSlider(TtsSettingsActivity activity) {
        return activity.speedSlider;
    }

    public static SeekBar getPitchSlider(TtsSettingsActivity activity) {
        return activity.pitchSlider;
    }

    public static List setLanguageNames(TtsSettingsActivity activity, List languageNames) {
        activity.languageNames = languageNames;
        return languageNames;
    }

    public static List setEngines(TtsSettingsActivity activity, List engines) {
        activity.engines = engines;
        return engines;
    }

    public static List languageListOf(TtsSettingsActivity activity) {
        return activity.buildLanguageList();
    }

    public static List voicesForLanguage(TtsSettingsActivity activity, String language) {
        return activity.getVoicesForLanguage(language);
    }

    public static int languageIndexOf(TtsSettingsActivity activity, String language) {
        return activity.findLanguageIndex(language);
    }

    public static void checkTtsData(TtsSettingsActivity activity, String engine, int requestCode) {
        activity.launchCheckTtsData(engine, requestCode);
    }

    public static int voiceIndexOf(TtsSettingsActivity activity, String engine, String voice) {
        return activity.findVoiceIndex(engine, voice);
    }

    /**
     * Fires once per engine check started in InitListener.onInit, so engines is already set; a
     * result with no intent returns early and triggers no reload.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent == null)
            return;
        for (int i = 0; i < engines.size(); i++) {
            if (requestCode == i) {
                // requestCode equals the engine's index, so this branch runs at most once per
                // result and tags its voices with that engine.
                availableVoices = intent
                        .getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);

                if (availableVoices != null) {
                    for (int j = 0; j < availableVoices.size(); j++) {
                        String s = availableVoices.get(j);
                        // Each entry is split on dashes into language, country and variant, so
                        // "eng-USA" becomes Locale("eng", "USA"); an entry with no parts is
                        // skipped and parts past the third are ignored.
                        String[] sSplit = s.split("-");
                        switch(sSplit.length) {
                        case 0:
                            break;
                        case 1:
                            addVoice(new Locale(sSplit[0]), engines.get(i));
                            break;
                        case 2:
                            addVoice(new Locale(sSplit[0], sSplit[1]), engines.get(i));
                            break;
                        default:
                            addVoice(new Locale(sSplit[0], sSplit[1], sSplit[2]), engines.get(i));
                        }
                    }
                }
            }
            // Runs on the last loop pass of every handled result, so the language list is rebuilt
            // after each engine reports, not once at the end.
            if (i == engines.size() - 1) {
                loadVoices();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tts_settings);

        loadSettings();

        languageSpinner = (Spinner) findViewById(R.id.talvaro_languages);
        voiceSpinner    = (Spinner) findViewById(R.id.talvaro_voices   );

        speedSlider = (SeekBar) findViewById(R.id.settings_speed_slider);
        // Max is set before progress so a saved value above the default max of 100 is not clipped.
        speedSlider.setMax(500);
        speedSlider.setProgress(speed);
        speedSlider.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));

        pitchSlider = (SeekBar) findViewById(R.id.settings_pitch_slider);
        pitchSlider.setMax(200);
        pitchSlider.setProgress(pitch);
        pitchSlider.setOnSeekBarChangeListener(new PitchSeekBarListener(this));

        languageSpinner.setOnItemSelectedListener(new LanguageSelectedListener(this));

        voiceSpinner.setOnItemSelectedListener(new VoiceSelectedListener(this));

        resetButton = (Button) findViewById(R.id.settings_reset_default);
        resetButton.setOnClickListener(new ResetDefaultsClickListener(this));

        applyButton = (Button) findViewById(R.id.settings_apply);
        applyButton.setOnClickListener(new ApplyClickListener(this));

        speedIncreaseButton = (Button) findViewById(R.id.settings_speed_increase);
        speedIncreaseButton.setOnClickListener(new SpeedIncreaseListener(this));

        speedDecreaseButton = (Button) findViewById(R.id.settings_speed_decrease);
        speedDecreaseButton.setOnClickListener(new SpeedDecreaseListener(this));

        pitchIncreaseButton = (Button) findViewById(R.id.settings_pitch_increase);
        pitchIncreaseButton.setOnClickListener(new PitchIncreaseListener(this));

        pitchDecreaseButton = (Button) findViewById(R.id.settings_pitch_decrease);
        pitchDecreaseButton.setOnClickListener(new PitchDecreaseListener(this));

        disableScreenOffCheck = (CheckBox) findViewById(R.id.settings_disable_screen_off);
        disableScreenOffCheck.setOnCheckedChangeListener(new ScreenOffCheckListener(this));
        // The state is restored after the listener is attached, so the listener also sees a
        // restored checked state.
        disableScreenOffCheck.setChecked(disableScreenOff == 1);

        showTextCheck = (CheckBox) findViewById(R.id.settings_show_text);
        showTextCheck.setOnCheckedChangeListener(new ShowTextCheckListener(this));
        showTextCheck.setChecked(showText == 1);

        headerProgress = (LinearLayout) findViewById(R.id.settings_header_progress);
        settingsLayout = (LinearLayout) findViewById(R.id.TtsSettings);

        // The engine check begins only in InitListener.onInit, which fires after this constructor
        // returns asynchronously.
        if (tts != null)
                tts.shutdown();
        tts = new TextToSpeech(this, new InitListener());
    }
            
    public void onDestroy() {
        // Releases the shared static engine that onCreate created.
        tts.shutdown();
        super.onDestroy();
    }

    public final void resetToDefaults() {
        // Only speed, pitch and the two checkboxes return to defaults; language, engine and voice
        // keep their values, and nothing is saved until saveAndClose.
        speed = 100;
        speedSlider.setProgress(speed);
        pitch = 100; 
        pitchSlider.setProgress(pitch);
        disableScreenOff = 0;
        disableScreenOffCheck.setChecked(false);
        showText = 0;
        showTextCheck.setChecked(false);
    }

    public final void saveAndClose() {
        // Settings are saved before the screen closes; the inherited back behaviour finishes the
        // activity.
        saveSettings();
        super.onBackPressed();
    }

    public final void launchCheckTtsData(String engine, int requestCode) {
        // setPackage restricts the check to one engine; its answer comes back to onActivityResult
        // under requestCode.
        startActivityForResult(
            new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA).setPackage(engine),
                requestCode);
    }

    public final void addVoice(Locale locale, TextToSpeech.EngineInfo engineInfo) {
        VoiceEntry voice = new VoiceEntry(locale, engineInfo);
        allVoices.add(voice);
    }        

    public final List<VoiceEntry> getVoicesForLanguage(String language) {
        // The same list object is cleared and refilled, so anything holding the previous result,
        // such as the voice adapter, sees the new contents.
        filteredVoices.clear();
        for (int i = 0; i < allVoices.size(); i++) {
            if (language.equals(allVoices.get(i).getLanguageName())) {
                filteredVoices.add(allVoices.get(i));
            }
        }
        return filteredVoices;
    }

    public final int findLanguageIndex(String language) {
        // The stored ISO3 code is turned back into a display name so it can be compared with the
        // display names that buildLanguageList produced; -1 means no match.
        Locale lang = new Locale(language);
        String langName = lang.getDisplayLanguage();
        for (int i = 0; i < languageNames.size(); i++) {
            if (langName.equals(languageNames.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public final int findVoiceIndex(String engine, String voice) {
        for (int i = 0; i < filteredVoices.size(); i++) {
            // A voice matches only when both the engine name and the locale string equal the saved
            // values, as saveSettings wrote them.
            if (filteredVoices.get(i).engineInfo.name.equals(engine) &&
                filteredVoices.get(i).locale.toString().equals(voice)) {
                return i;
            }
        }
        return -1;
    }

    public final List<String> buildLanguageList() {
        // Collects one display name per language from all voices, dropping duplicates that several
        // engines or countries share, then sorts them alphabetically.
        List<String> languageNames = new ArrayList<String>();
        for (int i = 0; i < allVoices.size(); i++) {
            String name = allVoices.get(i).getLanguageName();
    
            if (!languageNames.contains(name)) {
                languageNames.add(name);
            }
        }
        Collections.sort(languageNames);
        return languageNames;
    }

    public void saveSettings() {
        int iVoice = voiceSpinner.getSelectedItemPosition();

        // The voice spinner position is used as an index into filteredVoices. That list must stay
        // the one backing the voice adapter, which is the last result of getVoicesForLanguage.
        // With no voice selected (-1), engine, voice and language keep their current values.
        if (iVoice >= 0) {
            engine   = filteredVoices.get(iVoice).engineInfo.name;
            voice    = filteredVoices.get(iVoice).locale.toString();
            language = filteredVoices.get(iVoice).locale.getISO3Language();
        }

        // The same preferences file that loadSettings reads.
        SharedPreferences settings = getSharedPreferences("nrfb_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("language", language);
        editor.putString("engine", engine);
        editor.putString("voice", voice);
        editor.putInt("speed", speed);
        editor.putInt("pitch", pitch);
        editor.putInt("disable_screen_off", disableScreenOff);
        // The keep-screen-on flag is applied to this window at save time as well as stored.
        if (disableScreenOff == 1) {
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
           getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        editor.putInt("show_text", showText);
        // commit writes synchronously, so the values are on disk before the speech controller is
        // reconfigured.
        editor.commit();
        // Only engine, voice, speed and pitch reach the speech controller; the two checkbox values
        // are only stored.
        MainActivity.speechController.reconfigure(engine, voice, speed, pitch);
    }

    /**
     * This is static and reads through MainActivity.appContext, so the settings can load before any
     * instance of this screen exists. Missing keys fall back to speed and pitch 100 with both
     * checkboxes off.
     */
    public static void loadSettings() {
        SharedPreferences settings = MainActivity.appContext.getSharedPreferences("nrfb_settings", MODE_PRIVATE);
        language   = settings.getString("language" ,  "");
        engine     = settings.getString("engine"   ,  "");
        voice      = settings.getString("voice"    ,  "");
        speed      = settings.getInt   ("speed"         ,  100);
        pitch      = settings.getInt   ("pitch"         ,  100);
        disableScreenOff = settings.getInt("disable_screen_off", 0);
        showText         = settings.getInt("show_text", 0);
   }

    private class InitListener
    implements TextToSpeech.OnInitListener {
        public InitListener() {
        }

        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                // Every engine's voice check is launched here; if the saved engine is not
                // installed, it falls back to the system default engine.
                engines = tts.getEngines();
                boolean isSelectedEngineFound = false;
                for (int i = 0; i < engines.size(); i++) {
                    launchCheckTtsData(engines.get(i).name, i);
                    if (engine.equals(engines.get(i).name)) {
                        isSelectedEngineFound = true;
                    }
                }
                if (!isSelectedEngineFound) {
                        engine = tts.getDefaultEngine();
                }
            }
        }
    }

    /**
     * The activity's own init callback does nothing; tts reports to InitListener instead.
     */
    public void onInit(int status) { }

    private class LoadVoicesTask
    extends AsyncTask<Void, Void, String> {
        /**
         * Does no background work; the task only orders onPreExecute before onPostExecute, and
         * both run on the UI thread.
         */
        public String doInBackground(Void[] params) {
            return null;
        }
    
        public void onPostExecute(String result) {
            // Rebuilt from every voice gathered so far, so each engine result grows the list.
            languageNames = buildLanguageList();
    
            ArrayAdapter<String> languageAdapter =
                    new ArrayAdapter<String>(TtsSettingsActivity.this,
                               android.R.layout.simple_spinner_item, languageNames);
            languageAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(languageAdapter);

            // Restores the saved language when it is among the loaded ones; otherwise the spinner
            // keeps its default first item.
            int iLang = findLanguageIndex(language);
            if (iLang != -1) { 
                languageSpinner.setSelection(iLang);
            }
            // The progress header hides and the settings appear.
            headerProgress.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.VISIBLE);
        }
    
        /**
         * Shows the progress header until onPostExecute hides it.
         */
        public void onPreExecute() {
            headerProgress.setVisibility(View.VISIBLE);
        }
    }

    public void loadVoices() {
        new LoadVoicesTask().execute(new Void[0]);
    }

    /**
     * Empty: the sliders use SpeedSeekBarListener and PitchSeekBarListener, not this activity.
     */
    public void onStartTrackingTouch(SeekBar seekBar) { }

    public void onStopTrackingTouch(SeekBar seekBar) { }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    /**
     * Pairs one locale with the engine that offers it; instances fill allVoices and
     * filteredVoices.
     */
    public class VoiceEntry {
        public Locale locale;
        public TextToSpeech.EngineInfo engineInfo;

        public VoiceEntry(Locale locale, TextToSpeech.EngineInfo engineInfo)
        {
            this.locale = locale;
            this.engineInfo = engineInfo;
        }

        public String getLanguageName() {
            return this.locale.getDisplayLanguage();
        }

        /**
         * Yields the shortened engine label and country, plus the variant code when the locale has
         * one, for example "Engine, United States".
         */
        public String getDisplayName() {

            if (!locale.getVariant().equals("")) {
                return getEngineLabel() + ", " + locale.getDisplayCountry() + ", "
                                + locale.getVariant();
            }

            return getEngineLabel() + ", " + locale.getDisplayCountry();
	}

	/**
	 * getISO3Language throws MissingResourceException when no three-letter code exists; the
	 * two-letter language code is then returned.
	 */
	public String getIso3Code() {
	    try {
	        return locale.getISO3Language();
	    } catch (MissingResourceException e) {
	            e.printStackTrace();
	    }
	    return locale.getLanguage();
	}

	/**
	 * Labels with fewer than two words are returned unchanged; longer ones may be shortened to
	 * first words, " ... " and last words.
	 */
	public String getEngineLabel() {
	    String label = engineInfo.label;
	    String[] label_words = label.split(" ");
	    if (label_words.length < 2) {
	        return label;
	    } else {
	        String shortened = label_words[0]; 
		String tail = label_words[label_words.length-1];
		// Words are added from both ends, always the shorter of the two next inner words, a tie
		// going to the tail, until the candidate passes 20 characters. For "Alpha Beta Gamma Delta
		// Epsilon": "Alpha ... Epsilon" is 17, Beta is shorter than Delta, and "Alpha Beta ...
		// Epsilon" at 22 is returned.
		for (int l = 1, r = label_words.length-2; l < r;) {
		    String candidate = shortened + " ... " + tail;
		    if (candidate.length() > 20) {
		        return candidate;
		    }
		    if (label_words[l].length() < label_words[r].length()) {
		        shortened = shortened + " " + label_words[l];
		        ++l;
		    } else {
		        tail = label_words[r] + " " + tail;
		        --r;
		    }
		}
		// Reached when the ends meet before the candidate passes 20 characters; with three words
		// the loop never runs, so the full label is returned.
		return label;
	    }
	}
    }
}
