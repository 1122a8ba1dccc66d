/*
 * Routes every connection request to one default data source, built from the ds.* settings.
 */
package com.garvalio.framework.datasource;

import java.util.HashMap;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.stereotype.Component;

/**
 * The framework's DataSource bean: routes to the default data source.
 */
@Component
public class DynamicDataSource extends AbstractRoutingDataSource {

	public DynamicDataSource() {
		// An empty map must still be set, because AbstractRoutingDataSource rejects null targets
		// when it is initialised.
		setTargetDataSources(new HashMap<Object, Object>());
		setDefaultTargetDataSource(DynamicDatasourceHelper.defaultDataSource());
	}

	@Override
	protected Object determineCurrentLookupKey() {
		// With a null key and no targets, AbstractRoutingDataSource falls back to the default data
		// source.
		return null;
	}
}
