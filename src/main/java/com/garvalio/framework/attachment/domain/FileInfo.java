/*
 * Entity mapped to t_file_info that records one uploaded file: its original name, size, content
 * type, group, target table and field, stored file name, extension and thumbnail. These columns
 * sit beside transient fields for the URLs, the delete data and the content bytes, which JPA never
 * reads or writes. An id is assigned in the constructor, so each instance has one before any
 * setter runs.
 */
package com.garvalio.framework.attachment.domain;

import com.garvalio.framework.persistent.entity.Domain;
import com.garvalio.framework.util.PlatformTools;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 附件信息: an uploaded file of a group, stored under its id. The URLs are set for answers and not
 * stored.
 */
@Entity(name = "FileInfo")
@Table(name = "t_file_info")
public class FileInfo extends Domain {

	private static final long serialVersionUID = 1L;

	@Column(name = "name", length = 255)
	private String name;

	@Column(name = "size")
	private Long size;

	@Column(name = "content_type", length = 100)
	private String contentType;

	/**
	 * Files that share this value form one group, and FileGroup pairs such an id with its list of
	 * FileInfo.
	 */
	@Column(name = "group_id", length = 32)
	private String groupId;

	@Column(name = "target_table", length = 100)
	private String targetTable;

	@Column(name = "target_field", length = 100)
	private String targetField;

	@Column(name = "new_filename", length = 100)
	private String newFilename;

	@Column(name = "extension", length = 32)
	private String extension;

	@Column(name = "thumbnail_filename", length = 100)
	private String thumbnailFilename;

	@Column(name = "thumbnail_size")
	private Long thumbnailSize;

	/**
	 * Transient fields are not mapped by JPA, so they are null on a loaded record until a caller
	 * fills them.
	 */
	@Transient
	private String url;

	@Transient
	private String thumbnailUrl;

	@Transient
	private String deleteUrl;

	@Transient
	private String deleteType;

	/**
	 * The content is held in memory only and never written to the table; the getter returns this
	 * same array, not a copy.
	 */
	@Transient
	private byte[] bytes;

	/**
	 * A new file has its id at once: it is stored under that name before its record is saved.
	 */
	public FileInfo() {
		// This runs on every construction, including when JPA builds an entity for a loaded row;
		// since Domain maps by field, the stored id then overwrites the new one.
		setId(PlatformTools.getID());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTargetTable() {
		return targetTable;
	}

	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}

	public String getTargetField() {
		return targetField;
	}

	public void setTargetField(String targetField) {
		this.targetField = targetField;
	}

	public String getNewFilename() {
		return newFilename;
	}

	public void setNewFilename(String newFilename) {
		this.newFilename = newFilename;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getThumbnailFilename() {
		return thumbnailFilename;
	}

	public void setThumbnailFilename(String thumbnailFilename) {
		this.thumbnailFilename = thumbnailFilename;
	}

	public Long getThumbnailSize() {
		return thumbnailSize;
	}

	public void setThumbnailSize(Long thumbnailSize) {
		this.thumbnailSize = thumbnailSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getDeleteUrl() {
		return deleteUrl;
	}

	public void setDeleteUrl(String deleteUrl) {
		this.deleteUrl = deleteUrl;
	}

	public String getDeleteType() {
		return deleteType;
	}

	public void setDeleteType(String deleteType) {
		this.deleteType = deleteType;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
