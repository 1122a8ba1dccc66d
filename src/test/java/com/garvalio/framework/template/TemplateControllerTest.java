/*
 * Drives the /template endpoints through WebTest: create, fetch by sign, raw content, a paged
 * search by name, update and delete, plus a system-type template that delete refuses. Each test
 * uses a fresh sign from PlatformTools.getID, so rows from other runs cannot match the lookups or
 * the name search.
 */
package com.garvalio.framework.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvalio.framework.persistent.Pagination;
import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.WebTest;
import com.garvalio.framework.util.PlatformTools;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TemplateControllerTest extends WebTest {

	@Test
	public void templateLifecycle() throws Exception {
		String sign = PlatformTools.getID();
		Template t = new Template();
		// The name contains the sign, so searching by the sign as templateName finds just this
		// row, giving a total of 1.
		t.setTemplateName("合同" + sign);
		t.setTemplateSign(sign);
		t.setContent("<p>内容</p>");
		postForObject("/template", t);

		Template bySign = getForObject("/template/list/" + sign, null, Template.class);
		assertEquals("<p>内容</p>", bySign.getContent());
		// The content endpoint returns the raw UTF-8 bytes of the stored content, not JSON.
		assertArrayEquals("<p>内容</p>".getBytes("utf-8"), send("GET", "/template/content/" + sign, null).getContentAsByteArray());
		assertEquals("<p>内容</p>", TemplateHelper.getTemplateContent(sign));

		Pagination.pageNo.set(1);
		Pagination.pageSize.set(10);
		Map<?, ?> page = json(send("GET", "/template", null, "templateName", sign), Map.class);
		assertEquals(1, ((Number) page.get("total")).intValue());
		assertEquals(bySign.getId(), ((Map<?, ?>) ((List<?>) page.get("data")).get(0)).get("id"));

		bySign.setContent("新内容");
		putForObject("/template", bySign);
		assertEquals("新内容", getForObject("/template/" + bySign.getId(), null, Template.class).getContent());

		assertEquals("{\"success\":true}", send("DELETE", "/template/" + bySign.getId(), null).getContentAsString());
		// After delete the lookup still answers, but with an object whose id is null.
		assertNull(getForObject("/template/" + bySign.getId(), null, Template.class).getId());
	}

	@Test
	public void systemTemplateStaysAndMissingContentIsEmpty() throws Exception {
		String sign = PlatformTools.getID();
		Template t = new Template();
		t.setTemplateSign(sign);
		// Type "1" makes delete answer success false, and the row stays.
		t.setTemplateType("1");
		postForObject("/template", t);
		String id = getForObject("/template/list/" + sign, null, Template.class).getId();
		assertEquals("{\"success\":false}", send("DELETE", "/template/" + id, null).getContentAsString());
		assertEquals(id, getForObject("/template/" + id, null, Template.class).getId());

		// A template without content, and a sign that matches nothing, all give an empty body.
		assertEquals(0, send("GET", "/template/content/" + sign, null).getContentAsByteArray().length);
		assertEquals(0, send("GET", "/template/list/no" + sign, null).getContentAsByteArray().length);
		assertEquals(0, send("GET", "/template/content/no" + sign, null).getContentAsByteArray().length);
	}
}
