package com.garvalio.framework.persistent.entity;

/**
 * A simple property of an entity or VO, as read from its field and annotations.
 */
public class DProperty {

	private String name;
	private String columnName;
	private boolean pk;
	private String type;
	private int length;
	private int precision;
	private String defaultValue;
	private boolean nullable;
	private String geometryType;
	private String desc;
	private boolean isFile;
	private String dict;
	private String dateFormat;

	public DProperty(String name, String columnName, boolean pk, String type, int length, int precision,
			String defaultValue, boolean nullable, String geometryType, String desc, boolean isFile, String dict,
			String dateFormat) {
		this.name = name;
		this.columnName = columnName;
		this.pk = pk;
		this.type = type;
		this.length = length;
		this.precision = precision;
		this.defaultValue = defaultValue;
		this.nullable = nullable;
		this.geometryType = geometryType;
		this.desc = desc;
		this.isFile = isFile;
		this.dict = dict;
		this.dateFormat = dateFormat;
	}

	/**
	 * The code of the dictionary whose item names stand for this property's codes; empty for none.
	 */
	public String getDict() {
		return dict;
	}
}
