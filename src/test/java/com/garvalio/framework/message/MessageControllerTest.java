/*
 * Tests messages in process. Messages are posted with their receivers, and each receiver signs in
 * to list, page, mark read and delete them. MessageHelper pushes to a user's open WebSocket, which
 * the test fakes with a dynamic proxy. Paging is set through WebTest.page before each listing.
 */
package com.garvalio.framework.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvalio.framework.WebTest;
import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.message.domain.Message;
import com.garvalio.framework.message.domain.MessageReceiver;
import com.garvalio.framework.util.PlatformTools;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.Test;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

public class MessageControllerTest extends WebTest {

	/**
	 * Builds an unsaved message whose content is the title plus a suffix, with one receiver per
	 * user id; no ids give an empty receiver list.
	 */
	static Message message(String title, String type, String... users) {
		Message msg = new Message();
		msg.setTitle(title);
		msg.setContent(title + " 内容");
		msg.setMessageType(type);
		List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
		for (String user : users) {
			MessageReceiver receiver = new MessageReceiver();
			receiver.setUserId(user);
			receivers.add(receiver);
		}
		msg.setReceivers(receivers);
		return msg;
	}

	private List<?> titles(String uri, String... params) throws Exception {
		page(1, 10);
		Object result = json(send("GET", uri, null, params), Object.class);
		// Some endpoints answer a bare array and the paged ones an object holding the array under
		// data; both are reduced to titles in order.
		List<?> list = result instanceof Map ? (List<?>) ((Map<?, ?>) result).get("data") : (List<?>) result;
		List<Object> titles = new ArrayList<Object>();
		for (Object m : list) {
			titles.add(((Map<?, ?>) m).get("title"));
		}
		return titles;
	}

	/**
	 * Searches the signed-in user's list; returns null when no title matches.
	 */
	private String idOf(String title) throws Exception {
		for (Object m : json(send("GET", "/message/list", null), List.class)) {
			if (title.equals(((Map<?, ?>) m).get("title"))) {
				return (String) ((Map<?, ?>) m).get("id");
			}
		}
		return null;
	}

	@Test
	public void receiversReadAndDeleteTheirMessages() throws Exception {
		String alice = PlatformTools.getID();
		String bob = PlatformTools.getID();
		send("POST", "/message", message("开会", "1", alice, bob));
		Thread.sleep(5); // newest first: a later send time
		send("POST", "/message", message("放假", "1", alice));

		signIn(alice);
		assertEquals(List.of("放假", "开会"), titles("/message/list"));
		assertEquals(List.of("放假", "开会"), titles("/message/list/" + alice));
		// Another user's list is refused with a ResponseStatusException.
		try {
			titles("/message/list/" + bob);
			fail();
		} catch (RuntimeException e) {
			assertTrue(ExceptionUtils.indexOfThrowable(e, ResponseStatusException.class) >= 0);
		}
		String id = idOf("开会");
		assertEquals("开会", getForObject("/message/" + id, null, Message.class).getTitle());

		putForObject("/message/state/" + id, null);
		// Once one message is read, page/0 and readState 1 split the list into unread and read;
		// the parameter matches whatever its case.
		assertEquals(List.of("放假"), titles("/message/page/0"));
		assertEquals(List.of("开会"), titles("/message/page", "readState", "1"));
		assertEquals(List.of("开会"), titles("/message/page", "readstate", "1"));
		assertEquals(List.of("放假"), titles("/message/page"));
		assertEquals(List.of(), titles("/message/page/1", "content", "放假"));
		// With a page size of 1, page/all still reports a total of both messages, the first of
		// them unread.
		page(1, 1);
		Map<?, ?> all = json(send("GET", "/message/page/all", null), Map.class);
		assertEquals(2, ((Number) all.get("total")).intValue());
		assertEquals(0, ((Map<?, ?>) ((List<?>) all.get("data")).get(0)).get("readState"));
		putForObject("/message/all/state", null);
		// After all are marked read, the list is empty, so list shows only unread messages.
		assertEquals(List.of(), titles("/message/list"));

		delForObject("/message/" + id, null);
		assertEquals(List.of("放假"), titles("/message/page/1"));
		// Alice's delete hides the message from her page, yet it stays readable by id until bob
		// deletes it too.
		assertEquals("开会", getForObject("/message/" + id, null, Message.class).getTitle());
		signIn(bob);
		delForObject("/message/" + id, null);
		assertEquals(null, getForObject("/message/" + id, null, Message.class));
	}

	@Test
	public void helperPushesToTheUsersOpenSocket() {
		String user = PlatformTools.getID();
		List<String> received = new ArrayList<String>();
		Map<String, Object> attributes = Map.of("userId", user);
		// The proxy answers getAttributes, isOpen and sendMessage, and returns null for any other
		// call; the attributes carry the user id.
		WebSocketSession socket = (WebSocketSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebSocketSession.class }, (proxy, method, args) -> {
					if (method.getName().equals("getAttributes")) {
						return attributes;
					} else if (method.getName().equals("isOpen")) {
						return true;
					} else if (method.getName().equals("sendMessage")) {
						received.add(((TextMessage) args[0]).getPayload());
					}
					return null;
				});
		AppContainer.getBean(WSHandler.class).afterConnectionEstablished(socket);

		MessageHelper.sendMessage(user, message("推送", "2"));
		MessageHelper.sendMessage(message("列表", "2", user, PlatformTools.getID()));
		MessageHelper.broadcast(message("广播", "2"));
		// Each send reaches the socket once, in order: to the user, to a receiver list that also
		// names another user, and by broadcast.
		assertEquals(3, received.size());
		assertTrue(received.get(0).contains("推送"));
		assertTrue(received.get(1).contains("列表"));
		assertTrue(received.get(2).contains("广播"));
	}
}
