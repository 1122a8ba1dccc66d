package com.garvalio.framework.persistent.query;

import java.util.List;
import java.util.Map;

/**
 * A JPQL where clause on the alias "o", built condition by condition, with its named parameters
 * and its order.
 */
public interface IWhereClause {

	/** o.property = :property */
	IWhereClause and(String property, Object value);

	/** o.property like :property; the value carries its own % signs */
	IWhereClause andLike(String property, Object value);

	/** o.property > :paramName */
	IWhereClause andGT(String property, String paramName, Object value);

	/** o.property < :property */
	IWhereClause andLT(String property, Object value);

	IWhereClause addDescOrder(String property);

	/** the conditions joined by "and"; empty for none */
	String whereJpql();

	/** one map a parameter: name to value */
	List<Map<String, Object>> queryParams();

	/** one map an order: property to asc or desc */
	List<Map<String, String>> orderParams();
}
