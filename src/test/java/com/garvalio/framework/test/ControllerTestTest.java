package com.garvalio.framework.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvalio.framework.common.Parameter;
import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.util.PlatformTools;

import org.junit.Test;

/**
 * A framework user's controller test: it extends ControllerTest and holds only its test methods.
 */
public class ControllerTestTest extends ControllerTest {

	@Test
	public void requestsReachTheControllersAsTheTestUser() {
		initial = false; // as in a fresh JVM: the first request signs in with test-config.properties
		String sign = PlatformTools.getID();
		Template t = new Template();
		t.setTemplateSign(sign);
		t.setContent("一");
		postForObject("/template", t);
		assertEquals("tester", Parameter.userId.get());

		Template saved = getForObject("/template/list/" + sign, null, Template.class);
		assertEquals("一", saved.getContent());
		saved.setContent("二");
		putForObject("/template", saved);
		assertEquals("二", getForObject("/template/" + saved.getId(), null, Template.class).getContent());
		delForObject("/template/" + saved.getId(), null);
		assertNull(getForObject("/template/" + saved.getId(), null, Template.class).getId());
	}
}
