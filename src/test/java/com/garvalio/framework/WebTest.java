package com.garvalio.framework;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvalio.framework.persistent.Pagination;
import com.garvalio.framework.test.ControllerTest;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * In-process requests with parameters, through ControllerTest.
 */
public abstract class WebTest extends ControllerTest {

	protected static final ObjectMapper mapper = new ObjectMapper();

	/** parameters are given as name, value, ...; body is sent as JSON where not null */
	protected MockHttpServletResponse send(String method, String uri, Object body, String... params) {
		if (!initial) {
			init();
		}
		MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		sendRest(uri, body, request, response);
		return response;
	}

	/** signs user in through the sign-in stand-in; in-process requests then run as that user */
	protected void signIn(String user) {
		send("POST", "/fresource/api/login", null, "loginName", user, "passWord", "x");
	}

	/** the paging that ParameterInterceptor sets from a request's pageIndex and pageSize */
	protected static void page(int pageIndex, int pageSize) {
		Pagination.pageNo.set(pageIndex);
		Pagination.pageSize.set(pageSize);
	}

	protected <T> T json(MockHttpServletResponse response, Class<T> clazz) throws Exception {
		return mapper.readValue(response.getContentAsByteArray(), clazz);
	}
}
