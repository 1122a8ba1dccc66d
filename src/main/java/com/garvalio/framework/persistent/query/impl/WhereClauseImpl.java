/*
 * Builds a JPQL where clause on the alias "o" by appending one condition and one single-entry
 * parameter map per call, each call returning this so that calls chain. whereJpql joins the
 * conditions with "and", and the two getters hand out the lists themselves.
 */
package com.garvalio.framework.persistent.query.impl;

import com.garvalio.framework.persistent.query.IWhereClause;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WhereClauseImpl implements IWhereClause {

	private final List<String> conditions = new ArrayList<String>();

	private final List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();

	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();

	/**
	 * Keeps conditions and params in step, so the i-th condition names the parameter in the i-th
	 * map. For example, and("name", "x") then andGT("age", "minAge", 3) gives "o.name = :name and
	 * o.age > :minAge".
	 */
	private IWhereClause add(String property, String operator, String paramName, Object value) {
		conditions.add("o." + property + " " + operator + " :" + paramName);
		params.add(Collections.singletonMap(paramName, value));
		return this;
	}

	@Override
	public IWhereClause and(String property, Object value) {
		// The property doubles as the parameter name, so and and andLT on one property produce two
		// maps with the same key; andGT alone takes its own name.
		return add(property, "=", property, value);
	}

	@Override
	public IWhereClause andLike(String property, Object value) {
		return add(property, "like", property, value);
	}

	@Override
	public IWhereClause andGT(String property, String paramName, Object value) {
		return add(property, ">", paramName, value);
	}

	@Override
	public IWhereClause andLT(String property, Object value) {
		return add(property, "<", property, value);
	}

	@Override
	public IWhereClause addDescOrder(String property) {
		orders.add(Collections.singletonMap(property, "desc"));
		return this;
	}

	@Override
	public String whereJpql() {
		return String.join(" and ", conditions);
	}

	@Override
	public List<Map<String, Object>> queryParams() {
		return params;
	}

	@Override
	public List<Map<String, String>> orderParams() {
		return orders;
	}
}
