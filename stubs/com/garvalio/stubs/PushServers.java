/*
 * Stand-ins for the two outside mobile-push servers (not part of the framework): a WebSocket
 * server for setting mobile.ws and an HTTP server answering /messagepush/push for setting
 * moblie.forward.address. Both accept and print what they receive, and keep it in `received`.
 * Start: mvn compile exec:java -Dexec.mainClass=com.garvalio.stubs.PushServers
 */
package com.garvalio.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PushServers {

	public static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	private static void receive(String what) {
		System.out.println(what);
		received.add(what);
	}

	/** starts both: the WebSocket server on wsPort, the HTTP server on httpPort */
	public static void start(int wsPort, int httpPort) throws IOException {
		new WebSocketServer(new InetSocketAddress("localhost", wsPort)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				receive("ws: " + message);
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				ex.printStackTrace();
			}
		}.start();

		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
		http.createContext("/messagepush/push", exchange -> {
			receive("http: " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] answer = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		http.start();
	}

	public static void main(String[] args) throws IOException {
		start(8887, 8888);
		System.out.println("mobile push stand-ins: ws://localhost:8887/ and http://localhost:8888/messagepush/push");
	}
}
