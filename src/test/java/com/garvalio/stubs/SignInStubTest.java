/*
 * Signs in as tester through init(), then posts to the login stub as alice, and checks that a
 * template saved afterwards records alice as both its create and update user. SignInStub sets the
 * user in the session and in Parameter.userId, so the login must run before the save.
 */
package com.garvalio.stubs;

import static org.junit.Assert.assertEquals;

import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.test.ControllerTest;
import com.garvalio.framework.util.PlatformTools;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SignInStubTest extends ControllerTest {

	@Test
	public void savedRowsCarryTheSignedInUser() {
		init(); // ControllerTest's own sign-in, as tester
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/fresource/api/login");
		request.addParameter("loginName", "alice");
		request.addParameter("passWord", "any");
		// The stub checks no password, so "any" signs alice in.
		sendRest("/fresource/api/login", null, request, new MockHttpServletResponse());

		String sign = PlatformTools.getID();
		Template t = new Template();
		t.setTemplateSign(sign);
		t.setContent("x");
		postForObject("/template", t);
		Template saved = getForObject("/template/list/" + sign, null, Template.class);
		assertEquals("alice", saved.getCreateUser());
		assertEquals("alice", saved.getUpdateUser());
	}
}
