package com.garvalio.framework.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvalio.framework.common.Parameter;
import com.garvalio.framework.message.domain.MessageReceiver;
import com.garvalio.framework.persistent.DAO;
import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.test.ControllerTest;
import com.garvalio.framework.util.PlatformTools;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SqlControllerTest extends ControllerTest {

	@Test
	public void namedStatementsRunWithTheRequestParameters() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/data/selectAllTables");
		request.addParameter("dbName", "garvalio_framework");
		MockHttpServletResponse response = new MockHttpServletResponse();
		sendRest("/data/selectAllTables", null, request, response);
		List<?> tables = toJsonValue(response.getContentAsString(), List.class);
		assertTrue(tables.contains(Collections.singletonMap("tableName", "cmo_doc_template")));

		// an unread receipt of a made-up message; PUT with a JSON body marks the user's receipts read
		String user = PlatformTools.getID();
		MessageReceiver receiver = new MessageReceiver();
		receiver.setUserId(user);
		receiver.setMessageId(PlatformTools.getID());
		AppContainer.getBean(DAO.class).save(receiver);
		request = new MockHttpServletRequest("PUT", "/data/updateAllState");
		response = new MockHttpServletResponse();
		sendRest("/data/updateAllState", Collections.singletonMap("userId", user), request, response);
		assertEquals("1", response.getContentAsString());
	}

	private <T> T toJsonValue(String json, Class<T> clazz) throws Exception {
		return new com.fasterxml.jackson.databind.ObjectMapper().readValue(json, clazz);
	}
}
