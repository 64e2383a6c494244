package com.qq.wx.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends each request on its own thread, one at a time, and hands the answer to the listener. */
public class HttpClient {
	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "wx-voice-http");
		thread.setDaemon(true);
		return thread;
	});
	private HttpClientListener listener;
	private String serverIp;
	private String serverDomain;
	private int serverPort;
	private volatile HttpURLConnection connection;
	private volatile boolean disconnected;

	public void setListener(HttpClientListener listener) {
		this.listener = listener;
	}

	/** Later requests go to ip:port (the path of a full URL is kept), naming domain as the host. */
	public void setServerEx(byte[] ip, byte[] domain, int port) {
		serverIp = new String(ip);
		serverDomain = new String(domain);
		serverPort = port;
	}

	/** Ends the request in progress; its listener gets -104. */
	public int disconnect() {
		HttpURLConnection current = connection;
		if (current != null) {
			disconnected = true;
			current.disconnect();
		}
		return 0;
	}

	/** method 1 is a POST of body (none when null). Returns at once; the answer goes to the listener. */
	public int request(byte[] url, byte[] body, int method, int cmd) {
		String target = new String(url);
		executor.execute(() -> send(target, body, method, cmd));
		return 0;
	}

	private void send(String target, byte[] body, int method, int cmd) {
		int errorCode = 0;
		int httpStatus = 0;
		byte[] answer = null;
		try {
			URL address = target.startsWith("/") ? null : new URL(target);
			if (serverIp != null) {
				address = new URL("http", serverIp, serverPort, address == null ? target : address.getFile());
			}
			HttpURLConnection current = (HttpURLConnection) address.openConnection();
			disconnected = false;
			connection = current;
			current.setConnectTimeout(10000);
			current.setReadTimeout(20000);
			if (serverDomain != null) {
				current.setRequestProperty("Host", serverDomain);
			}
			if (method == 1) {
				current.setRequestMethod("POST");
				current.setDoOutput(true);
				try (OutputStream out = current.getOutputStream()) {
					if (body != null) {
						out.write(body);
					}
				}
			}
			httpStatus = current.getResponseCode();
			try (InputStream in = httpStatus < 400 ? current.getInputStream() : current.getErrorStream()) {
				if (in != null) {
					ByteArrayOutputStream read = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int count; (count = in.read(buffer)) != -1; ) {
						read.write(buffer, 0, count);
					}
					answer = read.toByteArray();
				}
			} catch (IOException e) {
				current.disconnect();
				throw e;
			}
		} catch (SocketTimeoutException e) {
			errorCode = 10120;
		} catch (ConnectException | UnknownHostException e) {
			errorCode = disconnected ? -104 : -103;
		} catch (IOException e) {
			errorCode = disconnected ? -104 : 1;
		} finally {
			connection = null;
		}
		listener.onHttpResponse(cmd, errorCode, httpStatus, answer);
	}
}
