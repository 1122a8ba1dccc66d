package com.garvalio.framework.common;

import com.garvalio.framework.configure.ConfigHelper;

/**
 * Per-thread request values: the signed-in user and the HTTP session id.
 */
public class Parameter {

	public static final ThreadLocal<String> userId = new ThreadLocal<String>();

	public static final ThreadLocal<String> session = new ThreadLocal<String>();

	/**
	 * Setting base.path, the server's root URL such as http://localhost:8080/; empty when the
	 * framework runs in-process (unit tests).
	 */
	public static String getBasePath() {
		String basePath = ConfigHelper.getConfig("base.path");
		return basePath == null ? "" : basePath;
	}
}
