/*
 * Reads entities through a JPA EntityManager and writes them through the injected SqlDao. Queries
 * are built either from caller JPQL with positional parameters or from an entity class plus an
 * IWhereClause, whose named parameters and order pairs are bound onto alias o. Results can be
 * copied into a matching VO class, where dictionary-coded properties are swapped for item names.
 * Writes first stamp a generated id when it is null, plus create and update time and user taken
 * from the Parameter.userId thread value. getPage reads page number, size and sort from Pagination
 * thread values, so callers set these before calling.
 */
package com.garvalio.framework.persistent.impl;

import com.garvalio.framework.common.Parameter;
import com.garvalio.framework.dict.DictHelper;
import com.garvalio.framework.exception.BusinessException;
import com.garvalio.framework.persistent.DAO;
import com.garvalio.framework.persistent.Pagination;
import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.persistent.SqlDao;
import com.garvalio.framework.persistent.VOCache;
import com.garvalio.framework.persistent.entity.DProperty;
import com.garvalio.framework.persistent.entity.Domain;
import com.garvalio.framework.persistent.entity.DomainInfo;
import com.garvalio.framework.persistent.query.IWhereClause;
import com.garvalio.framework.util.PlatformTools;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO 实体操作支持类实现
 * 
 * @param <T>
 *            实体类
 */
@Repository("daoSupport")
@Scope(value = "singleton")
public class DaoSupport<T> implements DAO<T> {


	Logger log = LoggerFactory.getLogger(DaoSupport.class);
	@PersistenceContext
	@Qualifier("entityManagerFactory")
	private EntityManager em;

	@Autowired
	SqlDao sqlDao;

	/**
	 * Rows pass through getVOList with no VO class, so the JPQL must select Domain entities: the
	 * first row is cast to Domain to look up its VO class, and the raw list comes back when none
	 * exists.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T find(String jpql, Object[] params) {
		Query query = em.createQuery(jpql);
		setParams(query, params);
		Object obj = getVOList(query.getResultList(), null);
		return (T) obj;
	}

	/**
	 * Fetches the whole result list and returns its first raw entity without VO conversion, or
	 * null when there are no rows.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findOne(String jpql, Object[] params) {
		Query query = em.createQuery(jpql);
		setParams(query, params);
		List<?> list = query.getResultList();
		if (list.size() > 0) {
			return (T) list.get(0);
		}
		return null;
	}

	/**
	 * @param entityClass
	 *            实体类
	 * @param where
	 *            查询条件
	 * @return 返回实体类列表
	 */
	@SuppressWarnings("unchecked")
	public <T> T find(Class<? extends Domain> entityClass, Class clazzVO, IWhereClause where) {
		Query query = getQuery(entityClass, where);
		Object obj = getVOList(query.getResultList(), clazzVO);
		return (T) obj;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T findEntity(String jpql, Object[] params) {
		Query query = em.createQuery(jpql);
		setParams(query, params);
		return (T) query.getResultList();
	}

	@SuppressWarnings("unchecked")
	public <T> T findEntity(Class<? extends Domain> entityClass, IWhereClause where) {
		Query query = getQuery(entityClass, where);
		List<T> list = query.getResultList();
		return (T) list;
	}

	/**
	 * Builds "select o from <entity> o" plus condition and ordering, so condition text and order
	 * keys must use alias o; e.g. condition "o.status = :status" with order [{name: asc}] gives
	 * "select o from Task o where o.status = :status order by o.name asc".
	 */
	private Query getQuery(Class<? extends Domain> entityClass, IWhereClause where) {
		String entityname = getEntityName(entityClass);
		String wherejpql = "";
		List<Map<String, Object>> queryParams = null;
		if (where != null) {
			String whereJpql = where.whereJpql();
			queryParams = where.queryParams();
			// A blank condition drops "where" but still keeps any ordering.
			wherejpql = (StringUtils.isBlank(whereJpql) ? "" : "where " + whereJpql)
					+ buildOrderby(where.orderParams());
		}

		Query query = em.createQuery("select o from " + entityname + " o " + wherejpql);
		if (queryParams != null) {
			setParams(query, queryParams);
		}
		return query;
	}

	/**
	 * A null or empty list, or a list with no VO class found, is returned unchanged; otherwise a
	 * new list of VOs is built, and any conversion failure aborts the whole list as a
	 * BusinessException.
	 */
	private <T> T getVOList(List<T> resultList, Class<?> clazzVO) {
		List<T> list = null;
		if (resultList != null && resultList.size() > 0) {
			// Only the first row picks the VO class, so every row is converted with that one
			// class.
			Class<?> voClass = clazzVO != null ? clazzVO : getVOClass((Domain) resultList.get(0));
			if (voClass == null) {
				list = resultList;
			} else {
				DomainInfo domainInfo = getDomainInfo(voClass);
				list = new ArrayList<T>();
				for (T di : resultList) {
					try {
						Object vo = getVO(voClass,(Domain)di, domainInfo);
						list.add((T) vo);
					} catch (Exception e) {
						throw new BusinessException("getVO:::检查字典异常！" + e.getMessage(), e);
					}
				}
			}
		}
		if (list != null) {
			return (T) list;
		}
		return (T) resultList;
	}

	private DomainInfo getDomainInfo(Class<?> voClass) {
		DomainInfo domainInfo = null;
		try {
			domainInfo = VOCache.getDomainInfo(voClass);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return domainInfo;
	}

	private Class<?> getVOClass(Domain di) {
		// The VO class is the entity's full class name plus "VO", e.g. com.x.Task becomes
		// com.x.TaskVO; null when no such class loads.
		String className = di.getClass().getName() + "VO";
		return hasClass(className);
	}

	private <T> T getVO(Class<?> voClass, Domain po, DomainInfo domainInfo) throws Exception {

		// The VO class needs an accessible no-argument constructor.
		Object vo = voClass.newInstance();

		// Same-named properties are copied from entity to VO before dictionary codes are replaced
		// on the VO, leaving the entity untouched.
		BeanUtils.copyProperties(vo, po);
		checkDict(vo, domainInfo);
		return (T)vo;

	}

	private Class<?> hasClass(String className) {
		Class<?> voClass = null;
		try {
			voClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			System.out.println("getVO:::未找到VO类:::" + e.getMessage());
		}
		return voClass;
	}

	/**
	 * For each property whose DProperty names a non-empty dictionary, reads the VO value as a
	 * string and writes back that dictionary's item name; null values are left as they are.
	 */
	private void checkDict(Object vo, DomainInfo domainInfo) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		for (Iterator<String> it = domainInfo.propertyMap.keySet().iterator(); it.hasNext();) {
			String propertyName = it.next();
			DProperty property = domainInfo.propertyMap.get(propertyName);
			if (property.getDict() != null && property.getDict().length() > 0) {
				String dictName = property.getDict();
				String itemCode = BeanUtils.getProperty(vo, propertyName);
				if (itemCode != null) {
					String itemName = DictHelper.getDict(dictName).getItemName(itemCode);
					BeanUtils.setProperty(vo, propertyName, itemName);
				}
			}
		}
	}

	/**
	 * Unlike update, an entity without an id is given a new one before SqlDao saves it.
	 */
	@Override
	public void save(Object entity) {
		Domain domain = (Domain) entity;

		if (domain.getId() == null) {
			domain.setId(PlatformTools.getID());
		}
		checkDomain(domain);
		sqlDao.saveEntityBySQL(entity);
		return;
	}

	/**
	 * Same id and audit stamping as save, but hands the entity to SqlDao's insert path.
	 */
	public void insert(Object entity) {
		Domain domain = (Domain) entity;

		if (domain.getId() == null) {
			domain.setId(PlatformTools.getID());
		}
		checkDomain(domain);
		sqlDao.insertEntityBySQL(entity);
		return;
	}


	@Override
	public void update(Object entity) {
		Domain domain = (Domain) entity;

		// An entity with a null or empty id is skipped without error or write.
		if (StringUtils.isNotEmpty(domain.getId())) {

			checkDomain(domain);

			sqlDao.updateEntityBySQL(entity);

		}
	}

	/**
	 * 设置公共属性值
	 * 
	 * @param domain
	 */
	private void checkDomain(Domain domain) {

		// One timestamp serves both fields, so a new entity gets equal create and update times;
		// create time and user are set only when absent, update fields every time.
		Timestamp t = new Timestamp(System.currentTimeMillis());

		if (domain.getCreateTime() == null) {
			domain.setCreateTime(t);
			domain.setUpdateTime(t);
		} else {
			domain.setUpdateTime(t);
		}
		// The user comes from the Parameter.userId thread value and may be null when none is set
		// for this thread.
		String userId = Parameter.userId.get();
		if (domain.getCreateUser() == null) {
			domain.setCreateUser(userId);
			domain.setUpdateUser(userId);
		} else {
			domain.setUpdateUser(userId);
		}
	}

	/**
	 * Each item must be a Domain; items are stamped and saved one SqlDao call at a time, so a
	 * failure partway leaves earlier items saved.
	 */
	@Override
	public void saveList(List<?> list) {
		for (int i = 0; i < list.size(); i++) {
			final Object o = list.get(i);
			if (((Domain) o).getId() == null) ((Domain) o).setId(PlatformTools.getID());
			checkDomain((Domain) o);
			sqlDao.saveEntityBySQL(o);
		}
	}

	@Override
	public int delete(Object entity) {
		// Returns 1 on success and 0 when SqlDao throws; the exception is printed, not rethrown,
		// and the log line is written in both cases.
		int result = 1;
		try{
			sqlDao.deleteEntityBySQL(entity);
		}catch(Exception e){
			e.printStackTrace();
			result = 0;
		}
		log.info("删除数据,domain=["+entity.getClass().getName()+"], id=["+((Domain) entity).getId()+"],toString=["+entity.toString()+"]" );
		return result;
	}

	/**
	 * Unlike delete, a SqlDao failure propagates, so the returned count equals the list size
	 * whenever it returns.
	 */
	public int deleteList(List<?> list) {
		int count = 0;
		for (Object entity : list) {
			sqlDao.deleteEntityBySQL(entity);
			log.info("删除数据,domain=["+entity.getClass().getName()+"], id=["+((Domain) entity).getId()+"],toString=["+entity.toString()+"]" );
			count++;
		}
		return count;
	}

	@Override
	public void delete(String[] ids, Class<?> clazz) {
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				try {
					// A fresh instance of clazz is passed with each id, so clazz needs a
					// no-argument constructor; ids whose instance cannot be made are skipped after
					// printing the error.
					sqlDao.deleteEntityBySQL(ids[i], clazz.newInstance());
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 执行JPQL语句
	 * 
	 * @param jpql
	 *            更新语句
	 * @param params
	 *            更新语句的参数
	 * @return 执行更新的记录数
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	@Deprecated
	public int executeJPQL(String jpql, Object[] params) {
		Query query = em.createQuery(jpql);
		setParams(query, params);
		// Parameters bind positionally, params[0] to ?1, inside a required transaction.
		return query.executeUpdate();
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
	public <T> QueryResult<T> getPage(Class<T> entityClass, IWhereClause where) {

		int pageNo = 1;
		int pageSize = 1;

		if (Pagination.pageNo.get() != null)
			pageNo = Pagination.pageNo.get();
		
		if (Pagination.pageSize.get() != null)
			pageSize = Pagination.pageSize.get();

		QueryResult<T> qr = new QueryResult<T>();
		String entityname = getEntityName(entityClass);
		String wherejpql = "";
		String wherejpqlCount = "";
		List<Map<String, Object>> queryParams = null;
		if (where != null) {
			String whereJpql = where.whereJpql();
			queryParams = where.queryParams();
			wherejpql = (StringUtils.isBlank(whereJpql) ? "" : "where " + whereJpql)
					+ buildOrderby(where.orderParams());
			wherejpqlCount = (StringUtils.isBlank(whereJpql) ? "" : "where " + whereJpql);
		}
		if (Pagination.pageSize.get() != null) {
			Query query = em.createQuery("select o from " + entityname + " o " + wherejpql);
			if (queryParams != null) {
				setParams(query, queryParams);
			}
			// E.g. page 3 of size 20 gives firstIndex 40, rows 41 to 60; page 0 gives -20, so no
			// limit is set and all rows come back.
			int firstIndex = (pageNo - 1) * pageSize;
			if (firstIndex >= 0) {
				query.setFirstResult(firstIndex).setMaxResults(pageSize);
			}
			qr.setData((List<T>) getVOList(query.getResultList(), null));
		} else {
			qr.setData(new ArrayList<T>());
		}
		// The count reuses the condition and parameters but leaves out the order by.
		Query query = em.createQuery("select count(o.id) from " + entityname + " o " + wherejpqlCount);
		if (queryParams != null) {
			setParams(query, queryParams);
		}
		// The JPQL count result is read as a Long.
		qr.setTotal((Long) query.getSingleResult());
		return qr;
	}

	private String getEntityName(Class<?> clazz) {
		String name = null;
		Annotation[] annos = clazz.getAnnotations();
		for (int i = 0; i < annos.length; i++) {
			Annotation anno = annos[i];
			if(anno.annotationType().equals(Entity.class)){
				name = ((Entity) anno).name();
				// an @Entity without a name is named by its class, as JPA names it
				if (name.isEmpty()) {
					name = clazz.getSimpleName();
				}
			}
		}
		return name;
	}

	/**
	 * Each map supplies one named parameter from its first key; further entries in the same map
	 * are ignored.
	 */
	private void setParams(Query query, List<Map<String, Object>> queryParams) {
		for (Map<String, Object> paraMap : queryParams) {
			String key = paraMap.keySet().iterator().next();
			query.setParameter(key, paraMap.get(key));
		}
	}

	/**
	 * An explicit order list wins over the Pagination sort field; e.g. [{name: asc}, {age: desc}]
	 * gives " order by o.name asc,o.age desc". A null map in the list drops all ordering.
	 */
	protected String buildOrderby(List<Map<String, String>> orderby) {
		String sortField = Pagination.sortField.get();
		
		StringBuffer orderbyql = new StringBuffer("");
		if (orderby != null && orderby.size() > 0) {
			orderbyql.append(" order by ");
			for (Map<String, String> orderMap : orderby) {
				if (orderMap == null) {
					orderbyql = new StringBuffer("");
					break;
				}
				String key = orderMap.keySet().iterator().next();
				orderbyql.append("o.").append(key).append(" ").append(orderMap.get(key)).append(",");
			}
			if (orderbyql.length() > 0) {
				// Removes the trailing comma left by the loop; skipped when a null map emptied the
				// buffer.
				orderbyql.deleteCharAt(orderbyql.length() - 1);
			}
		} else if (StringUtils.isNotEmpty(sortField)) {

			// Sort order defaults to desc; the check allows dotted paths such as owner.name and
			// asc or desc in any case.
			String sortOrder =  Pagination.sortOrder.get() == null ? "desc" : Pagination.sortOrder.get();
			// both come from the request and stand in the JPQL: a property path, and asc or desc
			if (!sortField.matches("\\w+(\\.\\w+)*") || !sortOrder.matches("(?i)asc|desc")) {
				throw new IllegalArgumentException("排序参数无效：" + sortField + " " + sortOrder);
			}
			orderbyql.append(" order by ").append("o.").append(sortField).append(" ").append(sortOrder);
		}
		return orderbyql.toString();
	}

	private void setParams(Query query, Object[] params) {
		if (params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				int index = i + 1;
				// JPQL positional parameters start at 1, so params[0] binds ?1.
				query.setParameter(index, params[i]);
			}
		}
	}

	@Override
	public <T> T findById(String id, Class<T> clazz) {
		// Returns the managed entity, or null when no row has that id.
		return em.find(clazz,id);
	}
	
	/**
	 * Returns null when the id is not found; otherwise the entity is converted to its name-derived
	 * VO class with dictionary names filled in.
	 */
	public <T> T findVOById(String id, Class<T> clazz) throws Exception{
		Domain domain =(Domain) em.find(clazz,id);
		if (domain == null) {
			return null;
		}
		Class voClass = getVOClass(domain);
		Object vo = getVO(voClass, domain, getDomainInfo(voClass));
		return (T)vo;
	}

	/**
	 * Reads the entity name from the VOCache DomainInfo; returns null after printing the error
	 * when that lookup fails.
	 */
	private String getName(Class<?> clazz) {

		String entityName = null;
		try {
			DomainInfo di = VOCache.getDomainInfo(clazz);
			entityName = di.entityName;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return entityName;
	}

	
	/**
	 * Runs the statement registered under sqlKey in SqlDao with the given named parameters.
	 */
	@Override
	public List<T> getBySql(String sqlKey, Map<String, Object> params) {
		return sqlDao.get(sqlKey, params);
	}

	
	@Override
	public T getOneBySQL(String sqlKey, Map<String, Object> params) {
		return (T) sqlDao.getOne(sqlKey, params);
	}

	@Override
	public int saveBySql(String sqlKey,Object parameter) {
		return sqlDao.save(sqlKey,parameter);
	}

	@Override
	public int updateBySql(String sqlKey,Object parameter) {
		return sqlDao.update(sqlKey,parameter);
	}

	@Override
	public int deleteBySql(String sqlKey,Object parameter) {
		// Logs key and parameter before the delete, so the entry is written even if the delete
		// then fails.
		log.info("删除数据,sqlKey=["+sqlKey+"], parameter=["+parameter+"],parameter.toString=["+parameter.toString()+"]" );
		return sqlDao.delete(sqlKey,parameter);
	}

	@Override
	public Object executeSql(String sqlKey, Object parameter) {
		return sqlDao.executeSql(sqlKey,parameter);
	}

	public QueryResult query(String sqlKey,Map parameter) {
		return sqlDao.query(sqlKey,parameter);
	}
}
