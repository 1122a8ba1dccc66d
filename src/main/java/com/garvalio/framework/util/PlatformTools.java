package com.garvalio.framework.util;

import java.util.UUID;

public class PlatformTools {

	/**
	 * A new 32-character id.
	 */
	public static String getID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
