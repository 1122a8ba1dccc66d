package com.garvalio.framework.util;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class IoTools {

	/**
	 * The resources on the whole classpath under folder that match the Ant-style pattern.
	 */
	public static Resource[] scan(String folder, String pattern) throws IOException {
		return new PathMatchingResourcePatternResolver().getResources("classpath*:" + folder + pattern);
	}
}
