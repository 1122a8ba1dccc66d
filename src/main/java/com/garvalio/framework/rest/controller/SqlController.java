/*
 * Exposes /data/{name}, where each of GET, POST, PUT and DELETE hands the path name and a
 * parameter map to the same SqlService.executeSql call. The HTTP verb only decides where the
 * parameters come from: the query string for GET and DELETE, the request body for POST and PUT. It
 * does not choose the kind of operation.
 */
package com.garvalio.framework.rest.controller;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.rest.service.SqlService;
import com.garvalio.framework.rest.service.impl.SqlServiceImpl;

import java.util.Map;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/data")
public class SqlController {

	/**
	 * The service is looked up from AppContainer when each controller instance is built, not
	 * injected by Spring.
	 */
	private SqlService sqlService = AppContainer
			.getBean(SqlServiceImpl.class);

	public SqlController() {

	}

	@RequestMapping(value = "/{name}", method = RequestMethod.GET)
	public Object executeSqlByGet(@PathVariable String name,
								  @RequestParam Map<Object, Object> params) {
		return sqlService.executeSql(name, params);
	}

	@RequestMapping(value = "/{name}", method = RequestMethod.POST)
	public Object executeSqlByPost(@PathVariable String name,
								   @RequestBody Map<Object, Object> params) {
		return sqlService.executeSql(name, params);
	}

	@RequestMapping(value = "/{name}", method = RequestMethod.PUT)
	public Object executeSqlByPut(@PathVariable String name,
								  @RequestBody Map<Object, Object> params) {
		return sqlService.executeSql(name, params);
	}

	@RequestMapping(value = "/{name}", method = RequestMethod.DELETE)
	public Object executeSqlByDelete(@PathVariable String name,
			@RequestParam Map<Object, Object> params) {
		return sqlService.executeSql(name, params);
	}
}
