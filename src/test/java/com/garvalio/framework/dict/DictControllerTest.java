/*
 * Tests dictionaries through the web layer and DictHelper. A dictionary defined by a
 * dict.-prefixed system property is stored and then read back from the table once the cache is
 * cleared. It also covers the error for an unknown code, editing dictionaries and items with their
 * assigned codes, and a template type returned as its dictionary name.
 */
package com.garvalio.framework.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvalio.framework.WebTest;
import com.garvalio.framework.dict.domain.DictItem;
import com.garvalio.framework.dict.domain.Dictionary;
import com.garvalio.framework.exception.ConfigException;
import com.garvalio.framework.template.domain.Template;
import com.garvalio.framework.util.PlatformTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.Test;

public class DictControllerTest extends WebTest {

	/**
	 * Collects the itemCode of each entry of the returned JSON array, in the order given.
	 */
	private List<String> codes(String uri) throws Exception {
		List<String> codes = new ArrayList<String>();
		for (Object item : json(send("GET", uri, null), List.class)) {
			codes.add((String) ((Map<?, ?>) item).get("itemCode"));
		}
		return codes;
	}

	@Test
	public void dictionaryFromSettingsIsStoredWithItsItems() throws Exception {
		String code = "t" + PlatformTools.getID().substring(0, 12);
		// The setting lists name:code pairs split by semicolons; the items keep the setting's
		// order, 2 before 1, rather than being sorted by code.
		System.setProperty("dict." + code, "乙:2;甲:1");
		assertEquals(List.of("2", "1"), codes("/dict/" + code));
		// A second path segment selects items by name, so 甲 gives code 1.
		assertEquals(List.of("1"), codes("/dict/" + code + "/甲"));

		// a fresh cache, and no setting: the items come from the table
		System.clearProperty("dict." + code);
		DictHelper.removeAllDict();
		assertEquals(List.of("2", "1"), codes("/dict/" + code));
		// After the reload, the cache holds only this dictionary, under its code.
		assertEquals(List.of(code), List.copyOf(DictHelper.getDicts(code).keySet()));
	}

	@Test
	public void unknownDictionaryIsAnError() {
		try {
			send("GET", "/dict/none" + PlatformTools.getID().substring(0, 8), null);
			fail();
		} catch (RuntimeException e) {
			assertTrue(ExceptionUtils.indexOfThrowable(e, ConfigException.class) >= 0);
		}
	}

	@Test
	public void dictionariesAndItemsAreEdited() throws Exception {
		String code = "e" + PlatformTools.getID().substring(0, 12);
		Dictionary dict = new Dictionary();
		dict.setDictCode(code);
		dict.setDictName("编辑" + code);
		// The returned dictionary carries its id, so the items below refer to the stored row.
		dict = postForObject("/dict", dict, Dictionary.class);
		List<?> found = json(send("GET", "/dict/query/" + code, null), List.class);
		assertEquals(dict.getId(), ((Map<?, ?>) found.get(0)).get("id"));
		assertTrue(json(send("GET", "/dict", null), List.class).contains(found.get(0)));

		DictItem item = new DictItem();
		item.setItemName("一");
		item.setEditable(true);
		item.setDict(dict);
		DictItem first = postForObject("/dict/items", item, DictItem.class);
		// The server numbers item codes from 1; posting the same item object again makes a second
		// item with code 2 instead of updating the first.
		assertEquals("1", first.getItemCode());
		assertEquals("一", DictHelper.getDictItem(first.getId()).getItemName());
		item.setItemName("二");
		DictItem second = postForObject("/dict/items", item, DictItem.class);
		assertEquals("2", second.getItemCode());
		assertEquals(List.of("1", "2"), codes("/dict/" + code));

		second.setItemName("贰");
		second.setDict(dict);
		// Until the put, DictHelper still gives the old name, so changing the local object changes
		// nothing stored.
		assertEquals("二", DictHelper.getDictItem(second.getId()).getItemName());
		putForObject("/dict/items", second);
		assertEquals("贰", DictHelper.getDict(code).getItemName("2"));
		assertEquals("贰", DictHelper.getDictItem(second.getId()).getItemName());

		delForObject("/dict/items/" + second.getId(), null);
		assertEquals(List.of("1"), codes("/dict/" + code));
		assertNull(DictHelper.getDictItem(second.getId()));

		dict.setDictName("改" + code);
		// Posting a dictionary that has an id renames it, and DictHelper sees the new name at
		// once.
		postForObject("/dict", dict, Dictionary.class);
		assertEquals("改" + code, DictHelper.getDict(code).getDictName());
		assertTrue(send("POST", "/dict/items/post", null).getContentAsString().contains("success"));
		assertTrue(send("PUT", "/dict/items/put", null).getContentAsString().contains("success"));
	}

	@Test
	public void voCarriesDictionaryNames() {
		String sign = PlatformTools.getID();
		Template t = new Template();
		t.setTemplateSign(sign);
		t.setTemplateType("1");
		postForObject("/template", t);
		assertEquals("系统模板", getForObject("/template/list/" + sign, null, Template.class).getTemplateType());
	}
}
