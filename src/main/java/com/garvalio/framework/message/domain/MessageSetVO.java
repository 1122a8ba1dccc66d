/*
 * Plain value object that groups one user's id with a list of NoDisturbTime spans and a list of
 * AlertInfo entries; both lists stay null until they are set.
 */
package com.garvalio.framework.message.domain;

import java.util.List;

/**
 * A user's push settings: no-disturb times and the kinds of message to alert.
 */
public class MessageSetVO {

	private String userId;

	private List<NoDisturbTime> noDisturbTime;

	private List<AlertInfo> alertInfo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<NoDisturbTime> getNoDisturbTime() {
		return noDisturbTime;
	}

	public void setNoDisturbTime(List<NoDisturbTime> noDisturbTime) {
		this.noDisturbTime = noDisturbTime;
	}

	public List<AlertInfo> getAlertInfo() {
		return alertInfo;
	}

	public void setAlertInfo(List<AlertInfo> alertInfo) {
		this.alertInfo = alertInfo;
	}
}
