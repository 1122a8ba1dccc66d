/*
 * Calls the /data endpoints through WebTest's send: a named select run with a request parameter, a
 * PUT whose JSON body supplies userId, and a DELETE by entity table name that must fail.
 */
package com.garvalio.framework.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvalio.framework.message.domain.MessageReceiver;
import com.garvalio.framework.persistent.DAO;
import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.exception.ConfigException;
import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.WebTest;
import com.garvalio.framework.util.PlatformTools;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.Test;

public class SqlControllerTest extends WebTest {

	@Test
	public void namedStatementsRunWithTheRequestParameters() throws Exception {
		// The rows are maps with one key, so the expected table is looked up as a singleton map.
		List<?> tables = json(send("GET", "/data/selectAllTables", null, "dbName", "garvalio_framework"), List.class);
		assertTrue(tables.contains(Collections.singletonMap("tableName", "cmo_doc_template")));

		// an unread receipt of a made-up message; PUT with a JSON body marks the user's receipts read
		String user = PlatformTools.getID();
		MessageReceiver receiver = new MessageReceiver();
		receiver.setUserId(user);
		receiver.setMessageId(PlatformTools.getID());
		AppContainer.getBean(DAO.class).save(receiver);
		// The body is expected to be "1", matching the single unread receipt saved for this fresh
		// user.
		assertEquals("1", send("PUT", "/data/updateAllState", Collections.singletonMap("userId", user)).getContentAsString());
	}

	@Test
	public void entityStatementsAreNotRunByName() {
		DAO<?> dao = AppContainer.getBean(DAO.class);
		Template t = new Template();
		dao.save(t);
		try {
			// The condition is SQL text built from the saved template's id.
			send("DELETE", "/data/deleteEntity", null, "entityTableName", "cmo_doc_template", "condition", "id='" + t.getId() + "'");
			fail();
		} catch (RuntimeException e) {
			// indexOfThrowable searches the whole cause chain, so any wrapping of the
			// ConfigException still passes.
			assertTrue(ExceptionUtils.indexOfThrowable(e, ConfigException.class) >= 0);
		}
		// The refused delete must leave the row in place.
		assertNotNull(dao.findById(t.getId(), Template.class));
	}
}
