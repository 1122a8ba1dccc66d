package com.garvalio.framework.persistent.entity;

import java.util.Map;

/**
 * Reflected metadata of an entity or VO class: its properties and relations by field name.
 */
public class DomainInfo {

	public Class<?> domainClass;

	public String entityName;

	public Map<String, DProperty> propertyMap;

	public Map<String, DRelation> relationMap;

	public DomainInfo(Class<?> domainClass, String entityName, Map<String, DProperty> propertyMap,
			Map<String, DRelation> relationMap) {
		this.domainClass = domainClass;
		this.entityName = entityName;
		this.propertyMap = propertyMap;
		this.relationMap = relationMap;
	}
}
