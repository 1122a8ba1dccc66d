/*
 * Contract for running MyBatis mapper statements by key, with raw Map and List parameters and
 * results, plus writes built from an entity object.
 */
package com.garvalio.framework.persistent;

import java.util.List;
import java.util.Map;

/**
 * Access through MyBatis mapper statements.
 */
public interface SqlDao {

	Object getOne(String sqlKey, Map params);

	List get(String sqlKey, Map params);

	int save(String sqlKey, Object parameter);

	int update(String sqlKey, Object parameter);

	int delete(String sqlKey, Object parameter);

	Object executeSql(String sqlKey, Object parameter);

	/**
	 * Returns a QueryResult: one page of rows plus the total count.
	 */
	QueryResult query(String sqlKey, Map parameter);

	void insertEntityBySQL(Object entity);

	void saveEntityBySQL(Object entity);

	void updateEntityBySQL(Object entity);

	void deleteEntityBySQL(Object entity);

	void deleteEntityBySQL(String id, Object entity);
}
