// Stand-in for the speech server the voice client (com.qq.wx.voice) talks to at /cgi-bin/voicereco:
// auth (cmd 1), voice upload (cmd 6), grammar upload (cmd 8) and speech synthesis (cmd 11). It knows
// each app's secret key, decrypts the request and answers from it: the recognized text tells how much
// audio came, in order from offset 0 (the codec stand-ins send plain PCM), the speech is a short tone
// per character of the text.
package voiceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class VoiceServer {
	private final Map<String, byte[]> keys;
	private final long clockSkew;
	private final Map<String, ByteArrayOutputStream> voices = new HashMap<>();
	/** Each voice's audio offset taken so far: an upload's seq must be it (a voice's audio starts at 0). */
	private final Map<String, Integer> offsets = new HashMap<>();
	private HttpServer server;

	/** keys: each app id's secret key; clockSkew: seconds this server's clock is ahead of the machine's. */
	public VoiceServer(Map<String, byte[]> keys, long clockSkew) {
		this.keys = keys;
		this.clockSkew = clockSkew;
	}

	/** Listens on host:port (port 0: any free one) and returns the port. */
	public int start(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/cgi-bin/voicereco", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] answer = answer(parse(exchange.getRequestURI().getRawQuery()), exchange.getRequestBody().readAllBytes());
		exchange.sendResponseHeaders(answer == null ? 400 : 200, answer == null ? -1 : answer.length);
		if (answer != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
		exchange.close();
	}

	private synchronized byte[] answer(Map<String, String> query, byte[] body) throws IOException {
		String appId = query.get("appid");
		byte[] key = keys.get(appId);
		if (key == null) {
			return ret(40002);
		}
		String cmd = query.get("cmd");
		if ("1".equals(cmd)) {
			return ("{\"ret\":0,\"timestamp\":\"" + now() + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		Map<String, String> params;
		byte[] data;
		try {
			byte[] plain = decrypt(key, body);
			int end = 0;
			while (plain[end] != 0) {
				end++;
			}
			params = parse(new String(plain, 0, end, StandardCharsets.UTF_8));
			data = Arrays.copyOfRange(plain, end + 1, plain.length);
			if (!appId.equals(params.get("appid"))) {
				return ret(40002);
			}
			if (Math.abs(Long.parseLong(params.get("timestamp")) - now()) > 300) {
				return ret(20103);
			}
		} catch (Exception e) {
			return ret(40002);
		}
		if ("6".equals(cmd)) {
			return recognize(query.get("voice_id"), params, data);
		} else if ("8".equals(cmd)) {
			return ("{\"ret\":0,\"grammar_id\":\"" + md5(data) + "\"}").getBytes(StandardCharsets.UTF_8);
		} else if ("11".equals(cmd)) {
			return synthesize(params, data);
		}
		return null;
	}

	private byte[] recognize(String voiceId, Map<String, String> params, byte[] data) throws IOException {
		int offset = offsets.getOrDefault(voiceId, 0);
		if (Integer.parseInt(params.get("seq")) != offset) {
			// not the audio that follows: acknowledge only what came (the client resends, or gives up on a gap)
			return ("{\"ret\":0,\"ack_offset\":" + offset + "}").getBytes(StandardCharsets.UTF_8);
		}
		ByteArrayOutputStream voice = voices.computeIfAbsent(voiceId, id -> new ByteArrayOutputStream());
		voice.write(data);
		if (!"1".equals(params.get("end"))) {
			int acknowledged = offset + Integer.parseInt(params.get("len"));
			offsets.put(voiceId, acknowledged);
			return ("{\"ret\":0,\"ack_offset\":" + acknowledged + "}").getBytes(StandardCharsets.UTF_8);
		}
		voices.remove(voiceId);
		offsets.remove(voiceId);
		long milliseconds = voice.size() * 1000L / (2L * Integer.parseInt(params.get("samples_per_sec")));
		return ("{\"ret\":0,\"voice_id\":\"" + voiceId + "\",\"res\":{\"sentences\":[{\"text\":\"audio of "
				+ milliseconds + " ms\"}]}}").getBytes(StandardCharsets.UTF_8);
	}

	/** 16-bit PCM at 16 kHz: 100 ms per character, its pitch from the character, loud as "volume" (0-100). */
	private byte[] synthesize(Map<String, String> params, byte[] data) throws IOException {
		byte[] textBytes = "1".equals(params.get("comp")) ? new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes() : data;
		String text = new String(textBytes, StandardCharsets.UTF_8);
		int amplitude = Integer.parseInt(params.get("volume")) * 300;
		ByteArrayOutputStream speech = new ByteArrayOutputStream();
		text.codePoints().forEach(character -> {
			double frequency = 200 + character % 40 * 20;
			for (int i = 0; i < 1600; i++) {
				int sample = (int) (amplitude * Math.sin(2 * Math.PI * frequency * i / 16000));
				speech.write(sample);
				speech.write(sample >> 8);
			}
		});
		byte[] all = speech.toByteArray();
		int offset = Math.min(Integer.parseInt(params.get("offset")), all.length);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		answer.write(("{\"ret\":0,\"length\":" + all.length + "}").getBytes(StandardCharsets.UTF_8));
		answer.write(0);
		answer.write(all, offset, all.length - offset);
		return answer.toByteArray();
	}

	private long now() {
		return System.currentTimeMillis() / 1000 + clockSkew;
	}

	private static byte[] ret(int code) {
		return ("{\"ret\":" + code + "}").getBytes(StandardCharsets.UTF_8);
	}

	/** The body is 1, then AES/ECB of the rest with the key padded with 123 to 16 bytes. */
	private static byte[] decrypt(byte[] key, byte[] body) throws Exception {
		byte[] padded = new byte[16];
		Arrays.fill(padded, (byte) 123);
		System.arraycopy(key, 0, padded, 0, Math.min(key.length, 16));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(padded, "AES"));
		return cipher.doFinal(body, 1, body.length - 1);
	}

	private static String md5(byte[] data) {
		try {
			return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** "a=1&b=2" (a leading "&" or "?" is fine) into a map. */
	private static Map<String, String> parse(String text) {
		Map<String, String> values = new HashMap<>();
		for (String pair : (text == null ? "" : text).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				values.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		return values;
	}
}
