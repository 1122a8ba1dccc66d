/*
 * Value holder describing one relation field of an entity; the constructor sets every field once,
 * and nothing in the class reassigns them.
 */
package com.garvalio.framework.persistent.entity;

/**
 * A relation of an entity (OneToOne, OneToMany, ManyToOne, ManyToMany), as read from its field.
 */
public class DRelation {

	private String name;
	private String type;
	private String relationType;
	private String cascade;
	private String fetch;
	private String mappedBy;
	private String targetClass;
	private String targetProperty;
	/**
	 * Keeps the related type as a Class object, whereas targetClass holds only a name as a string.
	 */
	private Class<?> relationClass;

	public DRelation(String name, String type, String relationType, String cascade, String fetch, String mappedBy,
			String targetClass, String targetProperty, Class<?> relationClass) {
		this.name = name;
		this.type = type;
		this.relationType = relationType;
		this.cascade = cascade;
		this.fetch = fetch;
		this.mappedBy = mappedBy;
		this.targetClass = targetClass;
		this.targetProperty = targetProperty;
		this.relationClass = relationClass;
	}
}
