/*
 * JPA entity for the cmo_doc_template table, using single-table inheritance and extending Domain,
 * whose inherited fields are not declared here. It holds a template's content, name, sign and type
 * as plain strings with bare getters and setters. TemplateServiceImpl reads the sign for lookups
 * and the type for delete checks.
 */
package com.garvalio.framework.template.domain;

import com.garvalio.framework.annotation.PropertyDesc;
import com.garvalio.framework.persistent.entity.Domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * 模板
 */
@Entity(name="Template")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Table(name="cmo_doc_template")
public class Template extends Domain implements Serializable{
	private static final long serialVersionUID = -7022705268590290282L;
	
	/**
	 * The column definition caps content at 255 characters.
	 */
	@PropertyDesc("模板内容")
	@Column(name="content", unique=false, nullable=true, length=255)
	private String content;
	
	@PropertyDesc("")
	@Column(name="template_name", unique=false, nullable=true, length=200)
	private String templateName;
	
	/**
	 * Declared unique, so getTemplateByCode can take the first match of a sign lookup.
	 */
	@PropertyDesc("模板标记（由业务自定义,系统内必须唯一）")
	@Column(name="template_sign", unique=true, nullable=true, length=200)
	private String templateSign;
	
	/**
	 * Kept as a string; deleteTemplate compares it with "1" exactly, and any other value, null
	 * included, counts as deletable.
	 */
	@PropertyDesc("模板类型（1为系统模板,不能删除;0为用户自定义）")
	@Column(name="template_type", unique=false, nullable=true, length=200)
	private String templateType;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public String getTemplateSign() {
		return templateSign;
	}
	public void setTemplateSign(String templateSign) {
		this.templateSign = templateSign;
	}
	public String getTemplateType() {
		return templateType;
	}
	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}
	
	

}
