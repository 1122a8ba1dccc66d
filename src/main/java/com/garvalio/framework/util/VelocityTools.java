/*
 * Renders Velocity templates found on the classpath into strings, through one engine that is
 * configured and initialised once, when the class loads, and then shared by every call.
 */
package com.garvalio.framework.util;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityTools {

	private static final VelocityEngine engine = new VelocityEngine();

	static {
		// Templates resolve only through the classpath loader and are read as UTF-8; init comes
		// last because the engine applies these properties when it initialises.
		engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
		engine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
		engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
		engine.init();
	}

	/**
	 * Renders the classpath template with the given variables.
	 */
	public static String generate(String templatePath, Map<String, Object> variables) {
		Template template = engine.getTemplate(templatePath, "UTF-8");
		StringWriter writer = new StringWriter();
		template.merge(new VelocityContext(variables), writer);
		return writer.toString();
	}
}
