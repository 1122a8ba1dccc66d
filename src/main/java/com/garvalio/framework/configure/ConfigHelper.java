package com.garvalio.framework.configure;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * The settings in classpath config/system.properties (UTF-8). A JVM system property of the same name
 * takes precedence, so a start can point a setting elsewhere without editing the file.
 */
public class ConfigHelper {

	private static final ConfigHelper instance = new ConfigHelper();

	private final Properties props;

	private ConfigHelper() {
		try {
			props = PropertiesLoaderUtils.loadProperties(new EncodedResource(new ClassPathResource("config/system.properties"), "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("config/system.properties not readable", e);
		}
	}

	public static ConfigHelper getInstance() {
		return instance;
	}

	/**
	 * The setting, or null where it is not set.
	 */
	public static String getConfig(String key) {
		return System.getProperty(key, instance.props.getProperty(key));
	}

	/**
	 * Where static resources (scripts, styles) are served from.
	 */
	public String getStaticURL() {
		return getConfig("static.url");
	}
}
