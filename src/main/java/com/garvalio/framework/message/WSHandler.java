package com.garvalio.framework.message;

import com.garvalio.framework.common.ParameterInterceptor;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * Pushes text to the open WebSockets of signed-in users. The user of a socket is the one signed
 * in to the HTTP session of its handshake (copied into the socket's attributes).
 */
public class WSHandler extends TextWebSocketHandler {

	private static final Logger log = LoggerFactory.getLogger(WSHandler.class);

	private final Map<String, Set<WebSocketSession>> userSessions = new ConcurrentHashMap<String, Set<WebSocketSession>>();

	private static String userOf(WebSocketSession session) {
		return (String) session.getAttributes().get(ParameterInterceptor.USER_ATTRIBUTE);
	}

	@Override
	public void afterConnectionEstablished(WebSocketSession session) {
		String userId = userOf(session);
		if (userId == null) {
			return;
		}
		userSessions.computeIfAbsent(userId, k -> new CopyOnWriteArraySet<WebSocketSession>()).add(session);
	}

	@Override
	public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
		String userId = userOf(session);
		if (userId != null && userSessions.containsKey(userId)) {
			userSessions.get(userId).remove(session);
		}
	}

	/**
	 * To every open socket of that user.
	 */
	public void sendMesssage(String userId, String text) {
		Set<WebSocketSession> sessions = userSessions.get(userId);
		if (sessions != null) {
			for (WebSocketSession session : sessions) {
				send(session, text);
			}
		}
	}

	public void sendMessage(List<String> userIds, String text) {
		for (String userId : userIds) {
			sendMesssage(userId, text);
		}
	}

	/**
	 * To every open socket of a signed-in user.
	 */
	public void broadcast(String text) {
		for (String userId : userSessions.keySet()) {
			sendMesssage(userId, text);
		}
	}

	private void send(WebSocketSession session, String text) {
		if (!session.isOpen()) {
			return;
		}
		try {
			synchronized (session) {
				session.sendMessage(new TextMessage(text));
			}
		} catch (IOException e) {
			log.warn("WebSocket push failed", e);
		}
	}
}
