package com.garvalio.framework.template.service;

import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.template.domain.Template;

import java.util.Map;

/**
 * 模板Service
 */
public interface TemplateService {
	
	/**
	 * 分页获取模板
	 * @param param
	 * @return
	 */
	public QueryResult<Template> getTemplateByPage(Map<String, String> param);
	
	/**
	 * 根据id查询模板
	 * @param id
	 * @return
	 */
	public Template getTemplateById(String id);
	
	/**
	 * 保存模板
	 * @param template
	 */
	public void saveTemplate(Template template);
	
	/**
	 * 更新模板
	 * @param template
	 */
	public void updateTemplate(Template template);
	
	/**
	 * 删除模板
	 * @param ids 模板ID
	 */
	public String deleteTemplate(String[] ids);
	/**
	 * 根据code查询模版
	 */
	public Template getTemplateByCode(String code);
	
}
