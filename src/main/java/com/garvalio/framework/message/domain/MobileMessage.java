package com.garvalio.framework.message.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A push to mobile devices: the text, the action (the message as JSON) and one sender per device.
 */
public class MobileMessage {

	private String message;

	private String action;

	private List<Map<String, String>> senders = new ArrayList<Map<String, String>>();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<Map<String, String>> getSenders() {
		return senders;
	}

	/**
	 * Adds the device of that appCode, with its registration data.
	 */
	public void setSender(String appCode, String userData) {
		Map<String, String> sender = new HashMap<String, String>();
		sender.put("appCode", appCode);
		sender.put("userData", userData);
		senders.add(sender);
	}
}
