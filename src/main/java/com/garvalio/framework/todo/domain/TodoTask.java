package com.garvalio.framework.todo.domain;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garvalio.framework.persistent.entity.Domain;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity(name = "commons.TodoTask")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Table(name = "cmo_todo_task")
public class TodoTask extends Domain {
	private static final long serialVersionUID = 8846667212722878672L;

	/**
	 * Capped at 32 characters, the same limit as the receiver and sender ids.
	 */
	@Column(name = "business_data_id", nullable = true, length = 32)
	private String businessDataId;   //业务数据ID

	@Column(name = "receiver_id", nullable = true, length = 32)
	private String receiverId;       //接收者ID

	@Column(name = "sender_id", nullable = true, length = 32)
	private String senderId;         //任务通知者ID

	@Column(name = "task_name", nullable = true, length = 255)
	private String taskName;         //待办任务名称

	@Column(name = "operation_url", nullable = true, length = 255)
	private String operationUrl;     //操作地址

	@Column(name = "memo", nullable = true, length = 65535)
	private String memo;             //备注

	/**
	 * Holds Constants.TASK_STATE_NEW (0) or TASK_STATE_COMPLETED (1). The length attribute has no
	 * effect on an Integer column under JPA.
	 */
	@Column(name = "task_state", nullable = true, length = 10)
	private Integer taskState;       //任务状态，0新建，1已完成

	/**
	 * Read and written in JSON as year-month-day hours:minutes:seconds in GMT+8, regardless of the
	 * server's own time zone.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@Column(name = "time_limit", nullable = true, length = 19)
	private Timestamp timeLimit;     //时限

	@Column(name = "business_code", nullable = true, length = 500)
	private String businessCode;     //流程编码

	@Column(name = "business_code_name", nullable = true, length = 100)
	private String businessCodeName; //流程名称

	/**
	 * No length is given, so the JPA default of 255 characters applies.
	 */
	@Column(name = "task_id")
	private String taskId;





	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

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

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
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

}
