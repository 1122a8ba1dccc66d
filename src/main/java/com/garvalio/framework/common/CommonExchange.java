/*
 * Sends GET, POST, PUT and DELETE requests through a new RestTemplate per call, and setSessionid
 * appends the session id from Parameter.session to each URL. Whether Parameter has a base path is
 * checked once, at class load; when it has none, isUnitTest is set and delete hands its request to
 * ExchangeTest, which runs it through ControllerTest instead of over HTTP. Only delete checks that
 * flag; get, post and put always use RestTemplate.
 */
package com.garvalio.framework.common;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 
 * \~chinese 对REST请求和响应进行封装。
 * 
 * <p>
 * 未配置基础路径时按单元测试方式调用。
 * 
 */

public class CommonExchange {
	/**
	 * Fixed when the class loads from Parameter.getBasePath(); a base path set later does not
	 * change it.
	 */
	static boolean isUnitTest = false;
	static final String SESSIONID = ";jsessionid=";
	static Logger log = LoggerFactory.getLogger(CommonExchange.class);
	static {
		if (Parameter.getBasePath() == null || Parameter.getBasePath().length() == 0) {
			isUnitTest = true;
		}
	}

	/**
	 * Unlike isUnitTest, this reads Parameter on every call and gives "/" when the base path is
	 * null or empty.
	 */
	public static String getBasePath() {
		if (Parameter.getBasePath() != null && Parameter.getBasePath().length() > 0) {
			return Parameter.getBasePath();
		}
		return "/";
	}

	/**
	 * 将传入的实体转换为Map对象
	 */
	public static Map<String, String> convertMap(Object obj) {
		ObjectMapper om = new ObjectMapper();
		Map<String, String> request = null;
		try {
			// Round-trips obj through JSON into a raw HashMap, so numbers and nested objects keep
			// their JSON types despite the String value type; a failed conversion prints the trace
			// and returns null.
			request = om.readValue(om.writeValueAsString(obj), HashMap.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return request;
	}

	public static String get(String url, String... params) {
		RestTemplate restTemplate = new RestTemplate();
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
		ResponseEntity<String> responseEntity = restTemplate.exchange(setSessionid(url), HttpMethod.GET, requestEntity,
				String.class, params);
		return responseEntity.getBody();
	}

	protected static String setSessionid(String url) {
		if (Parameter.session.get() != null) {
			// For example "/dict/sex" with a session value of abc becomes
			// "/dict/sex;jsessionid=abc".
			return url + SESSIONID + Parameter.session.get();
		} else {
			return url;
		}
	}

	public static Object post(String url, Object dataMap, Object... params) {
		RestTemplate restTemplate = new RestTemplate();
		return restTemplate
				.postForEntity(setSessionid(url), dataMap, String.class, params)
				.getBody();
	}

	@SuppressWarnings("unused")
	private static Object convert(Map<String, Object> request) {
		MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
		Iterator<String> it = request.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (request.get(key) != null && !"null".equals(request.get(key))) {
				map.add(key, request.get(key));
			}
		}
		return map;
	}

	public static void put(String url, Object dataMap, Object... params) {
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.put(setSessionid(url), dataMap, params);
	}

	public static void delete(String url, String id) {
		// In unit-test mode id goes to ExchangeTest.delete, which puts it into the URL template
		// the way RestTemplate does.
		if (isUnitTest) {
			ExchangeTest.delete(url, id);
		} else {
			RestTemplate restTemplate = new RestTemplate();
			restTemplate.delete(setSessionid(url), id);
		}
	}
}
