package com.garvalio.framework.persistent.dialect;

/**
 * The databases the framework runs on, each with its Hibernate dialect. The lower-case name is
 * the folder of its mappers under config/maps/.
 */
public enum DatabaseExt {
	MYSQL(MySQLExtDialect.class.getName()),
	ORACLE("org.hibernate.dialect.Oracle10gDialect"),
	SQLSERVER("org.hibernate.dialect.SQLServer2008Dialect");

	private final String dialect;

	DatabaseExt(String dialect) {
		this.dialect = dialect;
	}

	public String getDialect() {
		return dialect;
	}
}
