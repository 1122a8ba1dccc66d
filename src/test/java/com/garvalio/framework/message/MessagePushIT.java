/*
 * Signs a fresh user in over HTTP, opens a WebSocket with the same client, then posts a message to
 * that user and a broadcast, waiting for each to arrive as a text frame. The CookieManager keeps
 * the login's session cookie for the socket handshake and the later posts, so the login must come
 * first. Frames go into a queue that the test polls with a ten-second limit, in the order of the
 * posts.
 */
package com.garvalio.framework.message;

import static org.junit.Assert.assertTrue;

import com.garvalio.framework.util.PlatformTools;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Against the running server (mvn verify starts it): a signed-in user's WebSocket receives the
 * pushes of type-2 messages.
 */
public class MessagePushIT {

	static final String base = System.getProperty("base.path") + "plugin-core";

	@Test
	public void signedInSocketReceivesPushAndBroadcast() throws Exception {
		String user = PlatformTools.getID();
		HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		http.send(HttpRequest.newBuilder(URI.create(base + "/fresource/api/login"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("loginName=" + user + "&passWord=x")).build(),
				HttpResponse.BodyHandlers.ofString());

		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		WebSocket socket = http.newWebSocketBuilder().buildAsync(URI.create(base.replace("http", "ws") + "/websocket"),
				new WebSocket.Listener() {
					@Override
					public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
						received.add(data.toString());
						// The Java WebSocket client delivers only as many frames as were
						// requested; without this, the broadcast frame would never reach the
						// listener.
						webSocket.request(1);
						// Returning null lets the client reuse the data at once, which is fine
						// because it was already copied by toString.
						return null;
					}
				}).get(10, TimeUnit.SECONDS);

		post(http, "/message", "{\"title\":\"推送\",\"messageType\":\"2\",\"receivers\":[{\"userId\":\"" + user + "\"}]}");
		assertTrue(received.poll(10, TimeUnit.SECONDS).contains("推送"));
		// The broadcast is posted only after the first frame has been taken, so each poll sees the
		// frame of its own post.
		post(http, "/message/broadcast", "{\"title\":\"广播\",\"messageType\":\"2\"}");
		assertTrue(received.poll(10, TimeUnit.SECONDS).contains("广播"));
		socket.sendClose(WebSocket.NORMAL_CLOSURE, "").get(10, TimeUnit.SECONDS);
	}

	private void post(HttpClient http, String path, String json) throws Exception {
		http.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
	}
}
