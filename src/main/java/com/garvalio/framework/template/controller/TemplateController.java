/*
 * REST endpoints under /template for listing templates a page at a time, reading one by id or by
 * code, fetching raw content, and creating, updating and deleting templates. Each handler passes
 * its input straight to a TemplateService obtained from AppContainer when the controller is built,
 * and shapes the reply only in a few cases. A lookup by id returns an empty Template when nothing
 * matches, while a lookup by code returns the service's result as it is. The content endpoint
 * returns bytes, with an empty array when the template or its content is absent. Delete wraps the
 * single id in an array for the service.
 */
package com.garvalio.framework.template.controller;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.template.service.TemplateService;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/template")
public class TemplateController {

	private TemplateService templateService = AppContainer
			.getBean(TemplateService.class);

	/**
	 * 根据分页参数获取列表
	 */
	@RequestMapping(method = RequestMethod.GET)
	public QueryResult<Template> getTemplateByPage(
			@RequestParam Map<String, String> param) {
		// All query-string parameters are passed as strings, and the service reads its paging and
		// filter values from them.
		return templateService.getTemplateByPage(param);
	}

	/**
	 * 根据模板ID获取模板
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	public Template getTemplateById(@PathVariable String id) {
		Template template = templateService.getTemplateById(id);
		if (template == null) {
			// An unknown id gives back a new, empty Template instead of null, so the client always
			// receives an object.
			template = new Template();
		}
		return template;
	}
	
	/**
	 * 根据模板编号获取模板
	 */
	@RequestMapping(value = "/list/{code}", method = RequestMethod.GET)
	public Template getTemplateByCode(@PathVariable String code) {
		// No empty-object substitute is made here, so whatever the service returns for an unknown
		// code goes out as is.
		return templateService.getTemplateByCode(code);
	}

	/**
	 * 根据模板编号获取模板内容
	 */
	@RequestMapping(value = "/content/{code}", method = RequestMethod.GET)
	public Object getTemplateContent(@PathVariable String code) throws UnsupportedEncodingException {
		Template template = templateService.getTemplateByCode(code);
		// no template, or one without content: an empty body
		if (template == null || template.getContent() == null) {
			return new byte[0];
		}
		// The content is encoded as UTF-8, so a character such as é becomes two bytes in the body.
		return template.getContent().getBytes("utf-8");
	}

	/**
	 * 保存信息
	 */
	@RequestMapping(method = RequestMethod.POST)
	public void saveTemplate(@RequestBody Template template) {
		templateService.saveTemplate(template);
	}

	/**
	 * 更新数据
	 */
	@RequestMapping(method = RequestMethod.PUT)
	public void updateTemplate(@RequestBody Template template) {
		templateService.updateTemplate(template);
	}

	/**
	 * 根据模板ID删除模板
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
	public String deleteTemplate(@PathVariable String id) {
		// The service deletes an array of ids, so the one path id becomes a one-element array, and
		// the service's string reply is returned.
		return templateService.deleteTemplate(new String[] { id });
	}

}
