/*
 * Spring component that passes each executeSql call unchanged to the injected DAO and returns the
 * DAO's result as it stands.
 */
package com.garvalio.framework.rest.service.impl;

import com.garvalio.framework.persistent.DAO;
import com.garvalio.framework.rest.service.SqlService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SqlServiceImpl implements SqlService {

	@Autowired
	DAO<?> dao;

	@Override
	public Object executeSql(String name, Map<Object, Object> params) {
		return dao.executeSql(name, params);
	}

}
