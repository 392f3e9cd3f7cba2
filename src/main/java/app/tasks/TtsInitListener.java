/*
 * Completes speech start-up for a SpeechInitTask. On a successful init it sets rate 0.9 and the
 * given locale on the shared BrowserTab.speech engine, speaks the text, replacing any queued
 * speech, and recolors the owner's speak button. On error it shuts the engine down.
 */
package app.tasks;

import android.speech.tts.TextToSpeech;

import br.marcelo.monumentbrowser.BrowserTab;

import java.util.Locale;

/**
 * Listen to initialization process of TtsEngine and apply voice parameters.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final SpeechInitTask owner;
    public final Locale locale;
    public final String text;

    public TtsInitListener(SpeechInitTask owner, Locale locale, String text) {
        this.owner = owner;
        this.locale = locale;
        this.text = text;
    }

    public void onInit(int result) {
        if (result == TextToSpeech.SUCCESS) {
            BrowserTab.speech.setSpeechRate(0.9F);
            BrowserTab.speech.setLanguage(locale);
            BrowserTab.speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            owner.speakButton.setTextColor(0xff0890df);
        }
        else if (result == TextToSpeech.ERROR) {
            BrowserTab.speech.shutdown();
        }
    }
}
