/*
 * Runs REST calls in-process: each method builds a mock servlet request and response, sets the
 * HTTP method, fills the URL template, appends the session id with the inherited setSessionid, and
 * hands them to ControllerTest.sendRest. get, post and put return the response body decoded as
 * UTF-8, or null when the response carries no content type; delete reads the body and discards it.
 * Any failure is rethrown as a RuntimeException that wraps the cause.
 */
package com.garvalio.framework.common;

import com.garvalio.framework.test.ControllerTest;

import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * 
 * \~chinese 以单元测试方式对REST请求和响应进行封装。
 * 
 */

public class ExchangeTest extends CommonExchange {

	/**
	 * Fills the URL's template variables with params in order, as RestTemplate does.
	 */
	private static String expand(String url, Object... params) {
		// For example "/dict/{dictCode}" with "sex" gives "/dict/sex"; the session suffix is added
		// only after this expansion.
		return new DefaultUriBuilderFactory().expand(url, params).toString();
	}

	public static String get(String url, String... params) {
		try {

			MockHttpServletRequest request = new MockHttpServletRequest();
			MockHttpServletResponse response = new MockHttpServletResponse();
			request.setMethod(HttpMethod.GET.name());
			new ControllerTest().sendRest(setSessionid(expand(url, params)), null, request,
					response);
			// A response with no content type is treated as having no body, so the caller gets
			// null rather than an empty string.
			if (response.getContentType() == null) {
				return null;
			}
			return new String(response.getContentAsByteArray(), "utf-8");

		} catch (Exception e) {
			throw new RuntimeException("请求REST错误", e);
		}
	}

	public static String post(String url, Object dataMap, String... params) {
		try {

			MockHttpServletRequest request = new MockHttpServletRequest();
			MockHttpServletResponse response = new MockHttpServletResponse();
			request.setMethod(HttpMethod.POST.name());
			// dataMap becomes the request body; get and delete pass null instead.
			new ControllerTest().sendRest(setSessionid(expand(url, params)), dataMap, request,
					response);
			if (response.getContentType() == null) {
				return null;
			}
			return new String(response.getContentAsByteArray(), "utf-8");

		} catch (Exception e) {
			throw new RuntimeException("请求REST错误", e);
		}
	}

	public static String put(String url, Object dataMap, String... params) {
		try {

			MockHttpServletRequest request = new MockHttpServletRequest();
			MockHttpServletResponse response = new MockHttpServletResponse();
			request.setMethod(HttpMethod.PUT.name());
			new ControllerTest().sendRest(setSessionid(expand(url, params)), dataMap, request,
					response);
			if (response.getContentType() == null) {
				return null;
			}
			return new String(response.getContentAsByteArray(), "utf-8");

		} catch (Exception e) {
			throw new RuntimeException("请求REST错误", e);
		}
	}

	public static void delete(String url, String param) {

		try {

			MockHttpServletRequest request = new MockHttpServletRequest();
			MockHttpServletResponse response = new MockHttpServletResponse();
			request.setMethod(HttpMethod.DELETE.name());
			// The single param fills the one template variable, matching how CommonExchange.delete
			// passes its id.
			new ControllerTest().sendRest(setSessionid(expand(url, param)), null, request,
					response);
			response.getContentAsString();

		} catch (Exception e) {
			throw new RuntimeException("请求REST错误", e);
		}
	}
}
