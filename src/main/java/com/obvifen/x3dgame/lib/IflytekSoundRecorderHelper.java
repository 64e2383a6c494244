package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.iflytek.SpeechRecognitionService;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Voice input for the game: records 16 kHz mono PCM from VoiceStart to VoiceStop, saves it at the
 * path given by SetPath (WAV, or AMR through AmrEncoder when isUseOpencore) and has the speech
 * service turn it into text. The result goes to GameMain.IflytekSoundRecorderHelper_OnResult as
 * "seconds@text", a failure to GameMain.IflytekSoundRecorderHelper_OnError with its code.
 */
public class IflytekSoundRecorderHelper {

    private static final String TAG = "IflytekSoundRecorder";
    private static final int SAMPLE_RATE = 16000;

    public static boolean isUseOpencore = false;

    private static Context sContext;
    private static String sPath = "";
    private static AudioRecord sRecord;
    private static Thread sRecordThread;
    private static volatile boolean sRecording = false;
    private static ByteArrayOutputStream sPcm;
    private static long sStartTime;

    public static void init(Context context) {
        sContext = context;
    }

    public static void SetPath(String path) {
        sPath = path;
    }

    public static void VoiceStart() {
        if (sRecording) {
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE;
        }
        try {
            sRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            sRecord.startRecording();
        } catch (Exception e) {
            Log.e(TAG, "VoiceStart: " + e);
            if (sRecord != null) {
                sRecord.release();
            }
            sRecord = null;
            return;
        }
        sPcm = new ByteArrayOutputStream();
        sRecording = true;
        sStartTime = System.currentTimeMillis();
        final AudioRecord record = sRecord;
        final ByteArrayOutputStream pcm = sPcm;
        final byte[] buf = new byte[bufferSize];
        sRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (sRecording) {
                    int size = record.read(buf, 0, buf.length);
                    if (size > 0) {
                        pcm.write(buf, 0, size);
                    }
                }
            }
        });
        sRecordThread.start();
    }

    public static void VoiceStop() {
        byte[] pcm = stopRecording();
        if (pcm == null) {
            return;
        }
        final int seconds = (int) ((System.currentTimeMillis() - sStartTime) / 1000);
        save(pcm);
        SpeechRecognitionService.recognize(pcm, SAMPLE_RATE, new SpeechRecognitionService.Listener() {
            @Override
            public void onResult(String text) {
                UnityPlayer.UnitySendMessage("GameMain", "IflytekSoundRecorderHelper_OnResult", seconds + "@" + text);
            }

            @Override
            public void onError(int code) {
                UnityPlayer.UnitySendMessage("GameMain", "IflytekSoundRecorderHelper_OnError", String.valueOf(code));
            }
        });
    }

    /** Stops recording and drops what was recorded; nothing is sent to the game. */
    public static void VoiceCancel() {
        stopRecording();
    }

    /** The recorded PCM, or null when nothing was recording. */
    private static byte[] stopRecording() {
        if (!sRecording) {
            return null;
        }
        sRecording = false;
        try {
            sRecordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sRecord.stop();
        sRecord.release();
        sRecord = null;
        return sPcm.toByteArray();
    }

    /**
     * Writes the recording at sPath; with isUseOpencore the WAV goes to sPath + ".wav" and is
     * encoded to AMR at sPath, or moved there when the encoder can't run.
     */
    private static void save(byte[] pcm) {
        if (sPath == null || sPath.equals("")) {
            return;
        }
        String wavPath = isUseOpencore ? sPath + ".wav" : sPath;
        try {
            File parent = new File(wavPath).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            writeWav(wavPath, pcm);
        } catch (IOException e) {
            Log.e(TAG, "save " + wavPath + ": " + e);
            return;
        }
        if (isUseOpencore) {
            try {
                int ret = AmrEncoder.Pcm2Amr(wavPath, sPath);
                Log.d(TAG, "Pcm2Amr " + sPath + " ret=" + ret);
            } catch (LinkageError e) {
                // The native amr-codec library is not loaded: the WAV is the recording at sPath.
                Log.e(TAG, "Pcm2Amr: " + e);
                new File(wavPath).renameTo(new File(sPath));
            }
        }
    }

    private static void writeWav(String path, byte[] pcm) throws IOException {
        int byteRate = SAMPLE_RATE * 2;
        byte[] header = new byte[44];
        writeAscii(header, 0, "RIFF");
        writeInt(header, 4, 36 + pcm.length);
        writeAscii(header, 8, "WAVE");
        writeAscii(header, 12, "fmt ");
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);  // PCM
        writeShort(header, 22, 1);  // mono
        writeInt(header, 24, SAMPLE_RATE);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, 2);  // block align
        writeShort(header, 34, 16); // bits per sample
        writeAscii(header, 36, "data");
        writeInt(header, 40, pcm.length);
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(header);
            out.write(pcm);
        } finally {
            out.close();
        }
    }

    private static void writeAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] b, int offset, int v) {
        writeShort(b, offset, v);
        writeShort(b, offset + 2, v >> 16);
    }

    private static void writeShort(byte[] b, int offset, int v) {
        b[offset] = (byte) v;
        b[offset + 1] = (byte) (v >> 8);
    }
}
