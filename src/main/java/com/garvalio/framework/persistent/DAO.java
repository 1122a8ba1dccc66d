package com.garvalio.framework.persistent;

import com.garvalio.framework.persistent.query.IWhereClause;

import java.util.List;
import java.util.Map;

/**
 * Entity access: reads through JPA, writes through MyBatis. JPQL parameters bind by position,
 * from 1.
 */
public interface DAO<T> {

	/**
	 * The entities the JPQL selects, as their VOs where a class named entity class + "VO" exists.
	 */
	<T> T find(String jpql, Object... params);

	/**
	 * The rows the JPQL selects, as they come.
	 */
	<T> T findEntity(String jpql, Object[] params);

	<T> T findById(String id, Class<T> clazz);

	<T> QueryResult<T> getPage(Class<T> entityClass, IWhereClause where);

	/**
	 * Inserts the entity, or updates its non-null columns where its id is stored already.
	 */
	void save(Object entity);

	void saveList(List<?> list);

	void update(Object entity);

	int delete(Object entity);

	void delete(String[] ids, Class<?> clazz);

	List<T> getBySql(String sqlKey, Map<String, Object> params);

	T getOneBySQL(String sqlKey, Map<String, Object> params);

	int saveBySql(String sqlKey, Object parameter);

	int updateBySql(String sqlKey, Object parameter);

	int deleteBySql(String sqlKey, Object parameter);

	/**
	 * Runs the mapper statement of that name, whatever its kind.
	 */
	Object executeSql(String sqlKey, Object parameter);
}
