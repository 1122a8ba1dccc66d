package com.garvalio.framework.message.domain;

/**
 * A daily span without pushes, "HH:mm" to "HH:mm"; it may cross midnight.
 */
public class NoDisturbTime {

	private String startTime;

	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
