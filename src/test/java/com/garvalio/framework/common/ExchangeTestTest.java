/*
 * Checks that ExchangeTest reaches the template controller in process. A template is posted, read
 * back by its sign, updated and deleted, with {code} and {id} filled from the arguments and the
 * object sent as a JSON body.
 */
package com.garvalio.framework.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.test.ControllerTest;
import com.garvalio.framework.util.PlatformTools;

import org.junit.Test;

public class ExchangeTestTest extends ControllerTest {

	@Test
	public void exchangeRunsInProcessWithTemplateVariablesAndJsonBody() throws Exception {
		String sign = PlatformTools.getID();
		Template t = new Template();
		t.setTemplateSign(sign);
		t.setContent("一");
		ExchangeTest.post("/template", t);
		Template saved = new ObjectMapper().readValue(ExchangeTest.get("/template/list/{code}", sign), Template.class);
		assertEquals("一", saved.getContent());

		saved.setContent("二");
		ExchangeTest.put("/template", saved);
		assertTrue(ExchangeTest.get("/template/{id}", saved.getId()).contains("\"content\":\"二\""));
		CommonExchange.delete("/template/{id}", saved.getId());
		// After the delete, the read still answers, with a null id.
		assertTrue(ExchangeTest.get("/template/{id}", saved.getId()).contains("\"id\":null"));
	}
}
