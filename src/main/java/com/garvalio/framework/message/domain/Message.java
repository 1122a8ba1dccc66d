/*
 * Entity mapped to t_message that stores a message's title, content, type, source kind, app code,
 * parameters and send time. Receivers are not a mapped column. Each receiver is its own
 * MessageReceiver row, linked to the message through messageId.
 */
package com.garvalio.framework.message.domain;

import com.garvalio.framework.persistent.entity.Domain;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * 消息. messageType "2" is pushed to signed-in users and not stored; the others are stored with
 * their receivers.
 */
@Entity(name = "Message")
@Table(name = "t_message")
public class Message extends Domain {

	private static final long serialVersionUID = 1L;

	@Column(name = "title", length = 200)
	private String title;

	/**
	 * The column holds at most 2000 characters; under MySQLExtDialect this length is at most
	 * 16383, so it becomes varchar(2000).
	 */
	@Column(name = "content", length = 2000)
	private String content;

	@Column(name = "message_type", length = 32)
	private String messageType;

	/** the kind of source, matched against a device's alert settings */
	@Column(name = "source_type", length = 32)
	private String sourceType;

	@Column(name = "app_code", length = 200)
	private String appCode;

	/** data for the receiving application */
	@Column(name = "params", length = 2000)
	private String params;

	/**
	 * TIMESTAMP keeps both the date and the time of day, whereas TemporalType.DATE would drop the
	 * time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "send_time")
	private Date sendTime;

	/**
	 * Not mapped, so a loaded message has null here until a caller fills it, and saving the
	 * message writes no receivers.
	 */
	@Transient
	private List<MessageReceiver> receivers;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public List<MessageReceiver> getReceivers() {
		return receivers;
	}

	public void setReceivers(List<MessageReceiver> receivers) {
		this.receivers = receivers;
	}
}
