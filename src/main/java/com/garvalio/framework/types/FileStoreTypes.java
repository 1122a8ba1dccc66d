package com.garvalio.framework.types;

/**
 * Where attachments are stored (setting unstructured.store.target).
 */
public enum FileStoreTypes {
	directory, MongoDB
}
