package com.qq.wx.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qq.wx.voice.recognizer.RecognizerListener;
import com.qq.wx.voice.recognizer.RecognizerSession;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.synthesizer.GrammarResult;
import com.qq.wx.voice.synthesizer.SpeechSynthesizerResult;
import com.qq.wx.voice.synthesizer.SynthesizerListener;
import com.qq.wx.voice.synthesizer.SynthesizerSession;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import voiceserver.VoiceServer;

/** Also the README's example: recognize PCM read from a file, synthesize a text. */
@RunWith(RobolectricTestRunner.class)
public class VoiceClientTest {
	private static final byte[] KEY = "app-secret".getBytes();
	private final Context context = RuntimeEnvironment.getApplication();
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
	private VoiceServer server;
	private int port;

	@Before
	public void startServer() throws Exception {
		// the server's clock is an hour ahead: requests must carry its time, learned by auth
		server = new VoiceServer(Map.of("demo-app", KEY), 3600);
		port = server.start("127.0.0.1", 0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private final RecognizerListener recognizerListener = new RecognizerListener() {
		public void onResult(VoiceRecognizerResult result) {
			answers.add(result.words.get(0).text);
		}

		public void onError(int errorCode) {
			answers.add("error " + errorCode);
		}

		public void onEvent(int event) {
			answers.add("event " + event);
		}
	};

	/** The next answer; events come through the main looper, which this thread runs. */
	private String next() throws Exception {
		for (int i = 0; i < 200 && answers.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		return answers.poll();
	}

	private RecognizerSession session(byte[] key) {
		RecognizerSession session = new RecognizerSession(context, "demo-app", key, recognizerListener);
		session.getHttpClient().setServerEx("127.0.0.1".getBytes(), "asr.service.example".getBytes(), port);
		return session;
	}

	private String recognize(RecognizerSession session, File pcm) throws Exception {
		// the last recognition frees the session just after its result
		for (int i = 0; i < 100 && session.start() != 0; i++) {
			Thread.sleep(10);
		}
		try (InputStream in = new FileInputStream(pcm)) {
			byte[] buffer = new byte[4096];
			for (int count; (count = in.read(buffer)) > 0; ) {
				session.writeAudio(buffer, count);
			}
		}
		// as from a microphone, the recording ends once the client has taken up what came before
		Thread.sleep(300);
		session.stop();
		return next();
	}

	/** 16-bit mono PCM at 16 kHz: a 440 Hz tone. */
	private static File pcmFile(int milliseconds) throws Exception {
		File file = File.createTempFile("voice", ".pcm");
		file.deleteOnExit();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < milliseconds * 16; i++) {
				out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000))));
			}
		}
		return file;
	}

	@Test
	public void recognizesPcmReadFromAFile() throws Exception {
		// 3 s is 96000 bytes: three uploads of at most 33280 bytes, each acknowledged
		RecognizerSession session = session(KEY);
		String text = recognize(session, pcmFile(3000));
		System.out.println("recognized: " + text);
		assertEquals("audio of 3000 ms", text);
		// the next recognition's audio starts at 0 again (the stand-in checks offsets); its last 0.5 s is cut
		session.setVadSilenceTime(500000);
		assertEquals("audio of 2500 ms", recognize(session, pcmFile(3000)));
	}

	@Test
	public void wrongKeyIsRejected() throws Exception {
		assertEquals("error -203", recognize(session("other-secret".getBytes()), pcmFile(500)));
	}

	@Test
	public void cancelledRecognitionEndsWithAnEvent() throws Exception {
		RecognizerSession session = session(KEY);
		session.start();
		session.writeAudio(new byte[32000], 32000);
		session.cancel();
		// no answer but the event; then the session takes the next recognition
		assertEquals("event 0", next());
		assertEquals("audio of 3000 ms", recognize(session, pcmFile(3000)));
	}

	@Test
	public void synthesizesText() throws Exception {
		SynthesizerSession session = new SynthesizerSession(context, "demo-app", KEY, new SynthesizerListener() {
			public void onSynthesizerResult(SpeechSynthesizerResult result) {
				answers.add(result.speech.length + " bytes");
			}

			public void onGrammarResult(GrammarResult result) {
				answers.add("grammar " + result.grammarID);
			}

			public void onError(int errorCode) {
				answers.add("error " + errorCode);
			}
		});
		session.getHttpClient().setServerEx("127.0.0.1".getBytes(), "tts.service.example".getBytes(), port);
		// the session's first request, refused for its clock: after the auth it goes again as a grammar
		session.uploadGrammar("#JSGF V1.0; grammar moves; public <move> = up | down;", 0);
		assertTrue(next().matches("grammar [0-9A-F]{32}"));
		// over 200 bytes, so the text goes gzipped; the stand-in speaks 3200 bytes per character
		String text = "Hello from the voice client. ".repeat(8);
		session.synthesize(text);
		String speech = next();
		System.out.println("synthesized: " + speech);
		assertEquals(text.length() * 3200 + " bytes", speech);
	}
}
