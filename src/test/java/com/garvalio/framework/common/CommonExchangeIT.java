/*
 * Runs CommonExchange against the live server. It signs in and stores the returned session id in
 * Parameter.session, so later calls go out as that user. It then creates, reads, updates and
 * deletes a template, checking the create and update user fields.
 */
package com.garvalio.framework.common;

import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvalio.framework.util.PlatformTools;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Against the running server (mvn verify starts it, and sets base.path): CommonExchange over
 * HTTP, the session carried as ;jsessionid=.
 */
public class CommonExchangeIT {

	static final String base = CommonExchange.getBasePath() + "plugin-core";

	@Test
	public void restCallsCarryTheSession() throws Exception {
		String user = PlatformTools.getID();
		// {n} and {p} are filled from the trailing arguments in order.
		String login = (String) CommonExchange.post(base + "/fresource/api/login?loginName={n}&passWord={p}", null, user, "x");
		Parameter.session.set((String) new ObjectMapper().readValue(login, Map.class).get("sessionId"));

		String sign = "模板" + PlatformTools.getID(); // the path is UTF-8 on the server
		Map<String, Object> template = new HashMap<String, Object>();
		template.put("templateSign", sign);
		template.put("content", "一");
		CommonExchange.post(base + "/template", template);
		Map<?, ?> saved = new ObjectMapper().readValue(CommonExchange.get(base + "/template/list/{code}", sign), Map.class);
		assertTrue(user.equals(saved.get("createUser")));

		template.put("id", saved.get("id"));
		template.put("content", "二");
		CommonExchange.put(base + "/template", template);
		// The update is attributed to the signed-in user, just as the creation was.
		assertTrue(CommonExchange.get(base + "/template/{id}", (String) saved.get("id")).contains("\"updateUser\":\"" + user + "\""));
		CommonExchange.delete(base + "/template/{id}", (String) saved.get("id"));
		// A deleted template still answers, but with a null id.
		assertTrue(CommonExchange.get(base + "/template/{id}", (String) saved.get("id")).contains("\"id\":null"));
	}
}
