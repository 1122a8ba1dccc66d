package com.garvalio.framework.datasource;

import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.persistent.dialect.DatabaseExt;

/**
 * The database settings ds.*.
 */
public class DatasourceHelper {

	/**
	 * Setting ds.type, e.g. mysql: the database, and the folder of its mappers under config/maps/.
	 */
	public static final String DATABASE_TYPE = ConfigHelper.getConfig("ds.type");

	public static boolean isShowSql() {
		return Boolean.parseBoolean(ConfigHelper.getConfig("ds.showSql"));
	}

	/**
	 * Whether Hibernate creates and updates the tables from the entities.
	 */
	public static boolean isGeneralDDL() {
		return Boolean.parseBoolean(ConfigHelper.getConfig("ds.generateDdl"));
	}

	public static DatabaseExt getDatabase() {
		return DatabaseExt.valueOf(DATABASE_TYPE.toUpperCase());
	}
}
