/*
 * Saves a template between start() and end() and reads it back by the id that saveTemplate set on
 * t; after end() the same lookup must return null.
 */
package com.garvalio.framework.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.template.service.TemplateService;

import org.junit.Test;

/**
 * A framework user's service test: what it saves between start() and end() is rolled back.
 */
public class ServiceTestTest extends ServiceTest {

	TemplateService templateService = AppContainer.getBean(TemplateService.class);

	@Test
	public void saveInsideTheTransactionIsRolledBack() {
		Template t = new Template();
		t.setContent("回滚");
		start();
		templateService.saveTemplate(t);
		assertEquals("回滚", templateService.getTemplateById(t.getId()).getContent());
		end();
		assertNull(templateService.getTemplateById(t.getId()));
	}
}
