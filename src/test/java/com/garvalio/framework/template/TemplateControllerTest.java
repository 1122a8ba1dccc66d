package com.garvalio.framework.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvalio.framework.persistent.Pagination;
import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.test.ControllerTest;
import com.garvalio.framework.util.PlatformTools;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class TemplateControllerTest extends ControllerTest {

	@Test
	public void templateLifecycle() throws Exception {
		String sign = PlatformTools.getID();
		Template t = new Template();
		t.setTemplateName("合同" + sign);
		t.setTemplateSign(sign);
		t.setContent("<p>内容</p>");
		postForObject("/template", t);

		Template bySign = getForObject("/template/list/" + sign, null, Template.class);
		assertEquals("<p>内容</p>", bySign.getContent());
		assertArrayEquals("<p>内容</p>".getBytes("utf-8"), send("GET", "/template/content/" + sign).getContentAsByteArray());
		assertEquals("<p>内容</p>", TemplateHelper.getTemplateContent(sign));

		Pagination.pageNo.set(1);
		Pagination.pageSize.set(10);
		Map<?, ?> page = toMap(send("GET", "/template", "templateName", sign).getContentAsString());
		assertEquals(1, ((Number) page.get("total")).intValue());
		assertEquals(bySign.getId(), ((Map<?, ?>) ((List<?>) page.get("data")).get(0)).get("id"));

		bySign.setContent("新内容");
		putForObject("/template", bySign);
		assertEquals("新内容", getForObject("/template/" + bySign.getId(), null, Template.class).getContent());

		assertEquals("{\"success\":true}", send("DELETE", "/template/" + bySign.getId()).getContentAsString());
		assertNull(getForObject("/template/" + bySign.getId(), null, Template.class).getId());
	}

	/** an in-process request with parameters given as name, value, ... */
	private MockHttpServletResponse send(String method, String uri, String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		sendRest(uri, null, request, response);
		return response;
	}

	private Map<?, ?> toMap(String json) throws Exception {
		return new com.fasterxml.jackson.databind.ObjectMapper().readValue(json, Map.class);
	}
}
