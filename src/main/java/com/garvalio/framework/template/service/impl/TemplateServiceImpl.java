/*
 * Implements the template service on top of the injected generic DAO. Paging builds a where clause
 * from optional name and sign filters, lookup goes by id or by sign, and save and update pass
 * straight through. Delete first loads each requested id and refuses the whole batch with a JSON
 * failure string if any of them is a system template.
 */
package com.garvalio.framework.template.service.impl;

import com.garvalio.framework.persistent.DAO;
import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.persistent.query.IWhereClause;
import com.garvalio.framework.persistent.query.impl.WhereClauseImpl;
import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.template.service.TemplateService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 模板Service的实现
 */
@Component
public class TemplateServiceImpl implements TemplateService {
	
	@Autowired
	DAO<?> dao;
	public void setDao(DAO<?> dao) {
		this.dao = dao;
	}
	/**
	 * deleteTemplate returns these JSON strings rather than throwing, so callers can pass them on
	 * as a response body.
	 */
	public static final String FAILURE = "{\"success\":false}";
	public static final String SUCCESS = "{\"success\":true}";

	@Override
	public QueryResult<Template> getTemplateByPage(Map<String, String> param){
		IWhereClause where = new WhereClauseImpl();
		// param must be non-null; blank or absent filters are skipped, and a given value matches
		// as a substring, e.g. "mail" becomes "%mail%".
		if (StringUtils.isNotBlank(param.get("templateName"))) {
			where.andLike("templateName", "%"+param.get("templateName")+"%");
		}
		if (StringUtils.isNotBlank(param.get("templateSign"))) {
			where.andLike("templateSign", "%"+param.get("templateSign")+"%");
		}
		where.addDescOrder("updateTime");
		// Newest updateTime comes first whichever filters apply.
		return dao.getPage(Template.class, where);
	}
	
	@Override
	public Template getTemplateById(String id) {
		return dao.findById(id, Template.class);
	}
	
	@Override
	public void saveTemplate(Template template) {
		dao.save(template);
	}
	
	@Override
	public void updateTemplate(Template template) {
		dao.update(template);
	}
	
	@Override
	public String deleteTemplate(String[] ids) {
		// A system template (type "1") can't be deleted; then none of the ids is.
		for (String id : ids) {
			// An id with no row gives null and does not block the delete.
			Template template = dao.findById(id, Template.class);
			if (template != null && "1".equals(template.getTemplateType())) {
				return FAILURE;
			}
		}
		// Reached only after every id passed the check, so all ids are deleted in one call.
		dao.delete(ids, Template.class);
		return SUCCESS;
	}
	@Override
	public Template getTemplateByCode(String code) {
		// The sign is bound as a positional parameter rather than concatenated into the query.
		String jpql = "from Template t where t.templateSign=?";
		List<Template> list = dao.find(jpql,code);
		// Takes the first match; templateSign is unique, so there is at most one. null where none
		// matches.
		return list.isEmpty() ? null : list.get(0);
	}

}
