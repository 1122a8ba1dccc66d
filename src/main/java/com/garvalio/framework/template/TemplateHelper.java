/*
 * Static lookups of template content, by code or by id, through a TemplateService fetched once
 * from AppContainer.
 */
package com.garvalio.framework.template;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.template.service.TemplateService;

import java.io.UnsupportedEncodingException;

/**
 * 模板帮助类
 */
public class TemplateHelper {
	/**
	 * Set once when the class is initialised, so the container must already hold a TemplateService
	 * by then.
	 */
	static TemplateService templateService = AppContainer
			.getBean(TemplateService.class);

	/**
	 * 根据模板编码获取模板内容
	 */
	public static String getTemplateContent(String code)
			throws UnsupportedEncodingException {
		Template template  = templateService.getTemplateByCode(code);
		// Gives null when no template has this code.
		return template == null ? null : template.getContent();
	}
	
	/**
	 * 根据模板id获取模板内容
	 */
	public static String getTemplateContentById(String id)
			throws UnsupportedEncodingException {
		Template template  = templateService.getTemplateById(id);
		return template.getContent();
	}
}
