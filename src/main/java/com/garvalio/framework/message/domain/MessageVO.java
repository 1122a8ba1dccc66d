package com.garvalio.framework.message.domain;

/**
 * A message with the current user's read state (0 unread, 1 read).
 */
public class MessageVO extends Message {

	private static final long serialVersionUID = 1L;

	private Integer readState;

	public Integer getReadState() {
		return readState;
	}

	public void setReadState(Integer readState) {
		this.readState = readState;
	}
}
