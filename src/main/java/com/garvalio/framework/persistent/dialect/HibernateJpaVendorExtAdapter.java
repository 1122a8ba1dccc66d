package com.garvalio.framework.persistent.dialect;

import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * Hibernate's vendor adapter, set by the framework's own list of databases.
 */
public class HibernateJpaVendorExtAdapter extends HibernateJpaVendorAdapter {

	public void setDatabase(DatabaseExt database) {
		setDatabasePlatform(database.getDialect());
	}
}
