/*
 * Entity mapped to t_message_receiver; each row links one message id to one user id and records
 * whether that user has read the message.
 */
package com.garvalio.framework.message.domain;

import com.garvalio.framework.persistent.entity.Domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A receiver of a message and whether it has read it (readState 0 unread, 1 read).
 */
@Entity(name = "MessageReceiver")
@Table(name = "t_message_receiver")
public class MessageReceiver extends Domain {

	private static final long serialVersionUID = 1L;

	@Column(name = "message_id", length = 32)
	private String messageId;

	@Column(name = "user_id", length = 32)
	private String userId;

	/**
	 * Starts at 0 (unread) on construction; for a loaded row, the stored value replaces it.
	 */
	@Column(name = "read_state")
	private Integer readState = 0;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getReadState() {
		return readState;
	}

	public void setReadState(Integer readState) {
		this.readState = readState;
	}
}
