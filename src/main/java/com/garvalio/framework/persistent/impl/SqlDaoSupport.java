/*
 * Runs MyBatis mapped statements by key through one shared SqlSessionTemplate, covering plain
 * insert, update, delete and select calls, generic execution and paged queries. executeSql reads
 * the statement's configured command type to choose the session method, and refuses any statement
 * whose id begins with commons.sql. query takes page number and size from Pagination, asks the
 * paginator for a total count and reads that total back from the returned PageList. The entity
 * methods have EntityHelper build SQL fragments and value maps from an object and hand both to a
 * commons.sql statement. saveEntityBySQL also adds extra parameters when the configured database
 * is Oracle or SQL Server.
 */
package com.garvalio.framework.persistent.impl;

import com.github.miemiedev.mybatis.paginator.domain.PageBounds;
import com.github.miemiedev.mybatis.paginator.domain.PageList;
import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.datasource.DatasourceHelper;
import com.garvalio.framework.datasource.DynamicDatasourceHelper;
import com.garvalio.framework.exception.BusinessException;
import com.garvalio.framework.exception.ConfigException;
import com.garvalio.framework.persistent.Pagination;
import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.persistent.SqlDao;
import com.garvalio.framework.persistent.dialect.DatabaseExt;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 基于Mybatis实现的DAO
 */
@Component
@Scope("singleton")
public class SqlDaoSupport<E> implements SqlDao {

	/**
	 * Every method shares this template, and the bean is a singleton, so one instance serves all
	 * callers.
	 */
	@Autowired
	SqlSessionTemplate sqlSession;
	@Override
	public Object getOne(String sqlKey, Map params) {
		// MyBatis selectOne returns null when no row matches and fails when more than one row
		// matches.
		return sqlSession.selectOne(sqlKey,params);
	}	
	@Override
	public List get(String sqlKey, Map params) {
		return sqlSession.selectList(sqlKey,params);
	}
		
	@Override
	public int save(String sqlKey, Object parameter) {
		int result = 0;
		// A null parameter goes to the overload without a parameter instead of passing null to the
		// statement; update and delete below do the same.
		if (parameter != null) {
			result = sqlSession.insert(sqlKey, parameter);
		} else {
			result = sqlSession.insert(sqlKey);
		}
		return result;
	}
	
	@Override
	public int update(String sqlKey, Object parameter) {
		int result = 0;
		if (parameter != null) {
			result = sqlSession.update(sqlKey, parameter);
		} else
			result = sqlSession.update(sqlKey);
		return result;
	}
	
	@Override
	public int delete(String sqlKey, Object parameter) {
		int result = 0;
		if (parameter != null) {
			result = sqlSession.delete(sqlKey, parameter);
		} else
			result = sqlSession.delete(sqlKey);
		return result;
	}
	/**
	 * 执行sql操作 包括  增，删，改，查
	 */
	@Override
	public Object executeSql(String sqlKey, Object parameter) {
		// The statement's configured command type decides the operation, not the caller. A key
		// mapped to a select element always reads, whatever the request.
		MappedStatement statement = sqlSession.getConfiguration().getMappedStatement(sqlKey);
		// commons.sql runs the SQL text in its parameters: only the entity methods below build it
		if (statement.getId().startsWith("commons.sql.")) {
			throw new ConfigException("sql " + sqlKey + " 不能直接执行！");
		}
		SqlCommandType commandType = statement.getSqlCommandType();
		switch (commandType) {
			case SELECT:
				// A SELECT always returns a list, even when one row matches.
				return sqlSession.selectList(sqlKey, parameter);
			case INSERT:
				return sqlSession.insert(sqlKey, parameter);
			case UPDATE:
				return sqlSession.update(sqlKey, parameter);
			case DELETE:
				return sqlSession.delete(sqlKey, parameter);
			// Any command type other than the four handled here, such as FLUSH or UNKNOWN, is
			// treated as a configuration error.
			default:
				throw new ConfigException("sql " + sqlKey + " 配置异常！");
		}
	}
	/**
	 * 分页查询
	 */
	@Override
	public QueryResult query(String sqlKey, Map parameter) {
		// Page number and page size come from Pagination, not from the parameter map, so they must
		// be set before query is called.
		PageBounds pageBounds = new PageBounds(Pagination.pageNo.get(), Pagination.pageSize.get());
		// Requesting the total count makes the paginator also count the matching rows, and that
		// count is what feeds setTotal below.
		pageBounds.setContainsTotalCount(true);
		parameter = setPagingParameter(parameter);
		List<E> result = sqlSession.selectList(sqlKey, parameter, pageBounds);
		// 查询结果分页
		QueryResult qr = new QueryResult();
		// The cast holds only when the paginator handled the call and wrapped the rows in a
		// PageList. Otherwise it throws ClassCastException.
		PageList pageList = (PageList) result;
		// The count covers all matching rows, not just this page. For example, 95 matches with
		// page size 10 give a total of 95 and at most 10 rows in data.
		qr.setTotal(new Long(pageList.getPaginator().getTotalCount()));
		qr.setData(result);
		return qr;
	}
	
	/**
	 * A null map is replaced by a new one. A non-null map is the caller's own map and gains the
	 * dao.paging entry set to true.
	 */
	private Map setPagingParameter(Map<String, Object> parameter) {
		if (parameter == null) {
			parameter = new HashMap();
		}
		parameter.put("dao.paging", true);
		return parameter;
	}
	
	/**
	 * 数据库管理功能
	 */
	public List getAllTables() {
		return getAllTables(null);
	}
	public List getAllTables(String dbName) {
		// A null or empty name falls back to the catalog of a connection from the default data
		// source. The try-with-resources block closes that connection again.
		if (StringUtils.isEmpty(dbName)) {
			try (Connection connection = DynamicDatasourceHelper.defaultDataSource()
						.getConnection()) {
				dbName = connection.getCatalog();
			} catch (SQLException e) {
				throw new BusinessException("获取数据库名失败！", e);
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("dbName", dbName);
		// The result is the selectAllTables statement's rows for that database name, passed as
		// dbName.
		return get("selectAllTables", map);
	}
	
	@Override
	public void insertEntityBySQL(Object entity) {
		Map<String, Object> params = new HashMap<String, Object>();
		EntityHelper eh = new EntityHelper(entity);
		params.put("insertSQL", eh.getInsert());
		// The entity's values are copied in after the SQL text, so the #{...} placeholders in that
		// text can bind to them.
		params.putAll(eh.getValueMap());
		sqlSession.insert("commons.sql.insertEntity", params);
	}
	
	/**
	 * 兼顾oracle sqlserver
	 */
	@Override
	public void saveEntityBySQL(Object entity) {
		Map<String, Object> params = new HashMap<String, Object>();
		EntityHelper eh = new EntityHelper(entity);
		params.put("insertSQL", eh.getInsert());
		// The generated insert text and the SET clause both travel to commons.sql.saveEntity.
		params.put("updateClause", eh.getSetClause());
		//检查是否属于不支持insert into into方言
		checkDialect(eh,params);
		params.putAll(eh.getValueMap());
		sqlSession.insert("commons.sql.saveEntity", params);
	}
	
	/**
	 * 获取方言支持参数
	 */
	private void checkDialect(EntityHelper eh,Map<String, Object> params) {
		// The type is upper-cased so it can match the enum constant names. Types other than ORACLE
		// and SQLSERVER add no extra parameters.
		String dbType = DatasourceHelper.DATABASE_TYPE.toUpperCase();
		if(dbType.equals(DatabaseExt.ORACLE.toString())){
			// Only Oracle receives the schema, read from the ds.userName setting.
			params.put("scheme", ConfigHelper.getConfig("ds.userName"));
			params.put("columns", eh.getFields());
			params.put("values", eh.getValues());
			params.put("tableName", eh.getTableName());
			// The id is wrapped in single quotes as literal text, so an id of abc is passed as
			// 'abc'.
			params.put("primary_id", "'"+eh.getId()+"'");
		}else if(dbType.equals(DatabaseExt.SQLSERVER.toString())){
			params.put("columns", eh.getFields());
			params.put("values", eh.getValues());
			params.put("tableName", eh.getTableName());
			params.put("primary_id", "'"+eh.getId()+"'");
		}
	}

	@Override
	public void updateEntityBySQL(Object entity) {
		Map<String, Object> params = new HashMap<String, Object>();
		EntityHelper eh = new EntityHelper(entity);
		params.put("updateSQL", eh.getUpdate());
		params.putAll(eh.getValueMap());
		sqlSession.update("commons.sql.updateEntity", params);
	}

	@Override
	public void deleteEntityBySQL(Object entity) {
		Map<String, Object> params = new HashMap<String, Object>();
		EntityHelper eh = new EntityHelper(entity);
		params.put("entityTableName", eh.getTableName());
		// The WHERE clause comes from EntityHelper, and its placeholders bind to the value map
		// added on the next line.
		params.put("condition", eh.getWhereClause());
		params.putAll(eh.getValueMap());
		sqlSession.delete("commons.sql.deleteEntity", params);
	}
	
	@Override
	public void deleteEntityBySQL(String id, Object entity) {
		Map<String, Object> params = new HashMap<>();
		EntityHelper eh = new EntityHelper(entity);
		params.put("entityTableName", eh.getTableName());
		// The condition is fixed to the id column, and the id is bound as its own parameter. That
		// is why the entity's value map is not added here.
		params.put("condition", "id=#{id}");
		params.put("id", id);
		sqlSession.delete("commons.sql.deleteEntity", params);
	}
}
