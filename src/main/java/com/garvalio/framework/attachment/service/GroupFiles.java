package com.garvalio.framework.attachment.service;

/**
 * A group's count of files, with each one's id and name.
 */
public class GroupFiles {

	private String groupID;

	private int size;

	private KV[] files;

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public KV[] getFiles() {
		return files;
	}

	public void setFiles(KV[] files) {
		this.files = files;
	}
}
