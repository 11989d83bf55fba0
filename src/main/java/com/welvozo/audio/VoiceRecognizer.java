/*
 * Wraps the platform SpeechRecognizer and forwards its callbacks to one RecognizerListener. The
 * constructor creates the recognizer. listen starts a free-form session that asks for at most one
 * result in the fixed fa-IR locale, and the callbacks relay readiness, volume level, end of
 * speech, errors and the top result. Errors and results both fire onSpeechEnded first, so the
 * listener can return to its idle state before handling the outcome. destroy frees the recognizer,
 * and initRecognizer builds a fresh one in place of the old.
 */
package com.welvozo.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public class VoiceRecognizer {

    private SpeechRecognizer recognizer;
    private Context context;
    /**
     * May be null; every forwarding callback checks it first.
     */
    private RecognizerListener listener;

    public VoiceRecognizer(Context context, RecognizerListener listener) {
        this.context = context;
        this.listener = listener;
        initRecognizer();
    }
    /**
     * Creating a new recognizer destroys the previous one.
     */
    public void initRecognizer() {
        if (recognizer != null)
            recognizer.destroy();
        // The new recognizer is bound to the stored context, and the listener below is attached
        // before any listen call can use it.
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        // Only readiness, volume, end of speech, errors and results are forwarded; the other
        // callbacks do nothing.
        recognizer.setRecognitionListener(new RecognitionListener() {

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            /**
             * if STT Recognition terminated with success or error,
             * we must reset UI and resources to idle state by call this method
             * */
            @Override
            public void onEndOfSpeech() {
                if (listener != null)
                    listener.onSpeechEnded();
            }

            @Override
            public void onError(int error) {
                /* ignore returned value :/ */
                onEndOfSpeech();
                if (listener != null)
                    listener.onError();
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                if (listener != null)
                    listener.onReadyForSpeech();
            }

            @Override
            public void onResults(Bundle results) {

                onEndOfSpeech();
                // listen asks for at most one result, so only index 0 is read; a missing list
                // hands null to onResult.
                ArrayList<String> recognized = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                String result = recognized != null ? recognized.get(0) : null;
                if (listener != null)
                    listener.onResult(result);
            }

            @Override
            public void onRmsChanged(float rms_dB) {
                if (listener != null)
                    listener.onVolumeChanged(rms_dB);
            }
        });
    }

    public void listen() {
        Intent recognizer_intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"fa-IR");
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,"fa-IR");
        // Limits results to the preferred fa-IR language, and the next extra caps the list at one
        // entry.
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,true);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,1);
        // A failure to start is only printed; the listener gets no onError or onSpeechEnded for
        // it.
        try {
            recognizer.startListening(recognizer_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is not cleared; initRecognizer creates a new recognizer if listening is needed
     * again.
     */
    public void destroy() {
        recognizer.destroy();
    }

    /**
     * onVolumeChanged receives the recognizer's raw RMS level, and onResult may receive null.
     */
    public interface RecognizerListener {

        void onError();

        void onVolumeChanged(float volume);

        void onResult(String result);

        void onSpeechEnded();

        void onReadyForSpeech();

    }
}
