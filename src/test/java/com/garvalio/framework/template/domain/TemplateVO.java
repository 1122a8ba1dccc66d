package com.garvalio.framework.template.domain;

import com.garvalio.framework.annotation.PropertyDesc;

/**
 * A framework user's VO: the DAO returns it for Template, with templateType's dictionary name.
 */
public class TemplateVO extends Template {

	private static final long serialVersionUID = 1L;

	@PropertyDesc(dict = "templateType")
	private String templateType;

	@Override
	public String getTemplateType() {
		return templateType;
	}

	@Override
	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}
}
