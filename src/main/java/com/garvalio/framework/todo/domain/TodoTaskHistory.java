package com.garvalio.framework.todo.domain;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garvalio.framework.persistent.entity.Domain;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity(name = "commons.TodoTaskHistory")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Table(name = "cmo_todo_task_history")
public class TodoTaskHistory extends Domain {

	private static final long serialVersionUID = 9158964458443311390L;

	@Column(name = "business_data_id", nullable = true, length = 32)
	private String businessDataId;

	@Column(name = "task_name", nullable = true, length = 255)
	private String taskName;

	@Column(name = "operation_url", nullable = true, length = 255)
	private String operationUrl;

	@Column(name = "memo", nullable = true, length = 65535)
	private String memo;

	@Column(name = "task_state", nullable = true, length = 10)
	private Integer taskState; // 0 new,1 completed

	/**
	 * Read and written in JSON as year-month-day hours:minutes:seconds in GMT+8, regardless of the
	 * server's own time zone.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@Column(name = "time_limit", nullable = true, length = 19)
	private Timestamp timeLimit;

	/**
	 * Formatted in JSON exactly like timeLimit, so both timestamps come out in the same pattern
	 * and zone.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@Column(name = "gen_date", nullable = true, length = 19)
	private Timestamp genDate;

	@Column(name = "business_code", nullable = true, length = 50)
	private String businessCode;

	@Column(name = "business_code_name", nullable = true, length = 100)
	private String businessCodeName;

	@Column(name = "receiver_id", nullable = true, length = 32)
	private String receiverId;

	@Column(name = "sender_id", nullable = true, length = 32)
	private String senderId;

	/**
	 * No length is given, so the JPA default of 255 characters applies.
	 */
	@Column(name = "task_id")
	private String taskId;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getBusinessDataId() {
		return businessDataId;
	}

	public void setBusinessDataId(String businessDataId) {
		this.businessDataId = businessDataId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getOperationUrl() {
		return operationUrl;
	}

	public void setOperationUrl(String operationUrl) {
		this.operationUrl = operationUrl;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Integer getTaskState() {
		return taskState;
	}

	public void setTaskState(Integer taskState) {
		this.taskState = taskState;
	}

	public Timestamp getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(Timestamp timeLimit) {
		this.timeLimit = timeLimit;
	}

	public Timestamp getGenDate() {
		return genDate;
	}

	public void setGenDate(Timestamp genDate) {
		this.genDate = genDate;
	}

	public String getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}

	public String getBusinessCodeName() {
		return businessCodeName;
	}

	public void setBusinessCodeName(String businessCodeName) {
		this.businessCodeName = businessCodeName;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}




}
