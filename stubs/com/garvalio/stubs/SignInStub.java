/*
 * Stand-in for the outside sign-in service (not part of the framework). It checks no password:
 * whoever posts a loginName is signed in as that user.
 */
package com.garvalio.stubs;

import com.garvalio.framework.common.Parameter;
import com.garvalio.framework.common.ParameterInterceptor;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SignInStub {

	/**
	 * Signs loginName in: in the HTTP session, and in Parameter.userId for the calling thread
	 * (in-process callers such as ControllerTest carry the user that way).
	 */
	@RequestMapping(value = "/fresource/api/login", method = RequestMethod.POST)
	public Map<String, String> login(@RequestParam String loginName, @RequestParam(required = false) String passWord,
			HttpSession session) {
		session.setAttribute(ParameterInterceptor.USER_ATTRIBUTE, loginName);
		Parameter.userId.set(loginName);
		Parameter.session.set(session.getId());
		Map<String, String> result = new HashMap<String, String>();
		result.put("userId", loginName);
		result.put("sessionId", session.getId());
		return result;
	}
}
