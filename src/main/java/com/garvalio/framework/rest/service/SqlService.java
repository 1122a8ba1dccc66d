/*
 * Runs a named statement with the given parameters and returns its result.
 */
package com.garvalio.framework.rest.service;

import java.util.Map;

public interface SqlService {

	Object executeSql(String name, Map<Object, Object> params);
}
