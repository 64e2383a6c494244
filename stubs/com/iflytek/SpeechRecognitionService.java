// Stand-in for the iFlytek speech-recognition cloud service that IflytekSoundRecorderHelper sends
// its recordings to. That service and its keys can't be had here; this plain stand-in checks the
// recording it is given and names the text after its amount of audio ("audio of N ms").
package com.iflytek;

public class SpeechRecognitionService {

    public static final int ERROR_NO_AUDIO = 1;

    public interface Listener {
        void onResult(String text);

        void onError(int code);
    }

    /** pcm: 16-bit little-endian mono samples at sampleRate; answers on the calling thread. */
    public static void recognize(byte[] pcm, int sampleRate, Listener listener) {
        if (pcm == null || pcm.length < 2 || sampleRate <= 0) {
            listener.onError(ERROR_NO_AUDIO);
            return;
        }
        listener.onResult("audio of " + pcm.length * 1000L / (2L * sampleRate) + " ms");
    }
}
