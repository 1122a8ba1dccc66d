/*
 * Mapped superclass whose fields become columns in the table of every subclass. The id is a string
 * primary key with no @GeneratedValue, so JPA expects it to be set before persisting, as FileInfo
 * does in its constructor.
 */
package com.garvalio.framework.persistent.entity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * The columns every entity has: an assigned 32-character id and its audit fields.
 */
@MappedSuperclass
public class Domain implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id", length = 32)
	private String id;

	@Column(name = "create_time")
	private Timestamp createTime;

	@Column(name = "update_time")
	private Timestamp updateTime;

	@Column(name = "create_user", length = 32)
	private String createUser;

	@Column(name = "update_user", length = 32)
	private String updateUser;

	/**
	 * Declared as a nullable Integer, so an unset state stays null and is distinct from 0.
	 */
	@Column(name = "record_state")
	private Integer recordState;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Integer getRecordState() {
		return recordState;
	}

	public void setRecordState(Integer recordState) {
		this.recordState = recordState;
	}
}
