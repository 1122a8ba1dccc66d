/*
 * Pairs a group id, fixed at construction and with no setter, with that group's files; the list
 * stays null until setFiles is called.
 */
package com.garvalio.framework.attachment.service;

import com.garvalio.framework.attachment.domain.FileInfo;

import java.util.List;

/**
 * 附件组: the files of a group id.
 */
public class FileGroup {

	private String groupId;

	private List<FileInfo> files;

	public FileGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<FileInfo> getFiles() {
		return files;
	}

	public void setFiles(List<FileInfo> files) {
		this.files = files;
	}
}
