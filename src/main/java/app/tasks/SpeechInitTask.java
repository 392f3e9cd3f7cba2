/*
 * Toggles reading the current page aloud. If a speech engine already exists, it restores the speak
 * button's color and stops speech. Otherwise it runs a page script, turns the returned JSON string
 * into plain text, builds a locale from the stored tag, and creates a TextToSpeech engine whose
 * listener receives that locale and text.
 */
package app.tasks;

import android.speech.tts.TextToSpeech;
import android.webkit.ValueCallback;

import app.layout.RunnableWrapper;
import app.layout.SettingsRow;

import br.marcelo.monumentbrowser.BrowserTab;

import java.util.Locale;

public final class SpeechInitTask extends RunnableWrapper {
    public final BrowserTab owner;
    public final SettingsRow speakButton;
    /**
     * Language tag such as "pt-br"; a tag starting with "default" selects the device locale
     * instead.
     */
    public final String localeTag;

    public SpeechInitTask(BrowserTab browsertab, SettingsRow settingsrow, SettingsRow settingsrow1, String locale) {
        super(settingsrow);
        this.owner = browsertab;
        this.speakButton = settingsrow1;
        this.localeTag = locale;
    }

    @Override
    public final void run() {
        // The static speech field acts as the on/off flag shared by all tabs.
        if (BrowserTab.speech != null) {
            this.speakButton.setTextColor(StatusBarTheme.statusColors[owner.themeIndex][2]);
            BrowserTab.stopSpeech();
            return;
        }
        owner.webView.evaluateJavascript("IOPVxVReader();", new ValueCallback() {
            @Override
            public void onReceiveValue(Object obj) {
                String s = (String) obj;
                try {
                    // Results under five characters, such as an empty quoted string, count as no
                    // text, and nothing happens.
                    if (s.length() >= 5) {
                        // Strips the surrounding JSON quotes and turns each escaped \n into five
                        // spaces.
                        String text = s.substring(1, s.length() - 1).replace("\\n", "     ");
                        Locale locale;

                        // "pt-br" becomes language pt with region BR. If the builder rejects the
                        // parts, the whole tag is used as the language.
                        if (SpeechInitTask.this.localeTag.contains("-")) {
                            try {
                                String[] parts = SpeechInitTask.this.localeTag.split("-");
                                locale = new Locale.Builder()
                                        .setLanguage(parts[0])
                                        .setRegion(parts[1].toUpperCase())
                                        .build();
                            } catch (Exception ex) {
                                locale = new Locale(SpeechInitTask.this.localeTag);
                            }
                        } else {
                            locale = new Locale(SpeechInitTask.this.localeTag);
                        }

                        System.out.println(locale);

                        if (SpeechInitTask.this.localeTag.startsWith("default")) {
                            locale = Locale.getDefault();
                        }
                        BrowserTab.speech = new TextToSpeech(
                                SpeechInitTask.this.owner.activity,
                                new TtsInitListener(SpeechInitTask.this, locale, text));
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
