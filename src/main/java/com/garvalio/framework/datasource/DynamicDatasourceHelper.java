/*
 * Builds one DriverManagerDataSource lazily and caches it; because the method is synchronized,
 * concurrent first callers share the same instance.
 */
package com.garvalio.framework.datasource;

import com.garvalio.framework.configure.ConfigHelper;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DynamicDatasourceHelper {

	private static DataSource defaultDataSource;

	/**
	 * The data source of settings ds.driver, ds.url, ds.userName and ds.password.
	 */
	public static synchronized DataSource defaultDataSource() {
		// The data source is built on the first call only, so later changes to the ds.* settings
		// are not picked up.
		if (defaultDataSource == null) {
			DriverManagerDataSource ds = new DriverManagerDataSource(ConfigHelper.getConfig("ds.url"),
					ConfigHelper.getConfig("ds.userName"), ConfigHelper.getConfig("ds.password"));
			// Setting the driver class loads it, so an unknown ds.driver fails here with an
			// exception.
			ds.setDriverClassName(ConfigHelper.getConfig("ds.driver"));
			defaultDataSource = ds;
		}
		return defaultDataSource;
	}
}
