/*
 * JPA entity in table t_device that links a user to a push target code and holds that user's push
 * settings. noDisturbTime and alert hold JSON arrays of NoDisturbTime and AlertInfo, which the
 * device service writes to every row of the user. userData is passed along with the code when a
 * push is built.
 */
package com.garvalio.framework.message.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.garvalio.framework.persistent.entity.Domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * 
 * @description: 设备信息表，用于推送<br>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Entity(name = "Device")
@Table(name = "t_device")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class Device  extends Domain{
	 
	private static final long serialVersionUID = -3835626696733736815L;

	@Column(name = "user_id", length = 32)
	private String userId;
	
	/**
	 * register looks rows up by this code. Rows created only to hold settings leave it null, and
	 * such rows are never used as push targets.
	 */
	@Column(name = "app_code", length = 200)
	private String appCode;
	//for extend
	@Column(name = "user_data", length = 1024)
	private String userData;
	
	@Column(name = "no_disturb_time", length = 1024)
	private String noDisturbTime;

	@Column(name = "alert", length = 200)
	private String alert;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getUserData() {
		return userData;
	}
	public void setUserData(String userData) {
		this.userData = userData;
	}

	public String getNoDisturbTime() {
		return noDisturbTime;
	}

	public void setNoDisturbTime(String noDisturbTime) {
		this.noDisturbTime = noDisturbTime;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}
}
