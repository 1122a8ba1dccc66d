/*
 * Exposes dictionaries over REST under /dict: GET endpoints read dictionaries and items through
 * DictHelper, and POST, PUT and DELETE on dictionaries and items also go through DictHelper, so
 * its cache is updated after each write. Every endpoint that returns item lists returns a sorted
 * copy, so the list inside the cached dictionary keeps its order. /items/post and /items/put only
 * log and return a fixed success message.
 */
package com.garvalio.framework.dict.controller;

import com.garvalio.framework.annotation.RestDesc;
import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.dict.DictHelper;
import com.garvalio.framework.dict.domain.DictItem;
import com.garvalio.framework.dict.domain.Dictionary;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * \~chinese
 * 字典表相关数据提供
 */
@Controller
@RequestMapping("/dict")
public class DictController {
	long elapsedTime = System.currentTimeMillis();

	/**
	 * 获取字典项
	 */
	@RestDesc(value = "获取字典项", params = "dictCode：字典编号")
	@RequestMapping(value = "/{dictCode}", method = RequestMethod.GET)
	@ResponseBody
	public List<DictItem> getDict(@PathVariable String dictCode) {
		Dictionary dict = DictHelper.getDict(dictCode);
		// A sorted copy: the list held by the cached dictionary is shared by every reader.
		List<DictItem> items = new ArrayList<DictItem>(dict.getItemList());
		Collections.sort(items);
		return items;
	}
	
	/**
	 * 获取多个字典的字典项
	 */
	@RestDesc(value = "获取字典项", params = "dictCode：字典编号")
	@RequestMapping(value = "/list/{dictCode}", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, List<DictItem>> getDicts(@PathVariable String dictCode) {
		// "/list/x" also fits "/{dictCode}/{name}"; Spring picks this mapping because it has fewer
		// URI variables, and the same holds for "/query/{name}", so dictionaries coded list or
		// query cannot be searched by name.
		return DictHelper.getDicts(dictCode);
	}

	/**
	 * 获取字典项,按名称模糊查询
	 */
	@RestDesc(value = "获取字典项,按名称模糊查询", params = { "dictCode：字典编号", "dictName:字典名称" })
	@RequestMapping(value = "/{dictCode}/{name}", method = RequestMethod.GET)
	@ResponseBody
	public List<DictItem> getDict(@PathVariable String dictCode, @PathVariable String name) {
		Dictionary dict = DictHelper.getDict(dictCode);
		List<DictItem> items = dict.getItemList();
		List<DictItem> result = new ArrayList<DictItem>();
		for (DictItem di : items) {
			// Case-sensitive substring match on the item name, so "tire" matches "Retired"; an
			// item with a null name throws NullPointerException. The filtered list is new, so
			// sorting it leaves the cached list alone.
			if (di.getItemName().indexOf(name) > -1) {
				result.add(di);
			}
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * 新增/更新字典
	 */
	@RestDesc(value = "新增/更新字典", params = "dict：字典对象")
	@RequestMapping(method = RequestMethod.POST)
	@ResponseBody
	public Dictionary saveDict(@RequestBody Dictionary dict) {
		// Saving drops a cached copy of this dictionary.
		DictHelper.saveDict(dict);
		return dict;
	}

	/**
	 * 获取全部字典
	 */
	@RestDesc("获取全部字典")
	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	public List<Map<String, String>> allDict() {
		return DictHelper.getAllDict();
	}

	/**
	 * 按名称查询字典
	 */
	@RestDesc("获取全部字典")
	@RequestMapping(value = "/query/{name}", method = RequestMethod.GET)
	@ResponseBody
	public List<Map<String, String>> dicts(@PathVariable String name) {
		return DictHelper.dicts(name);
	}

	/**
	 * 增加字典项
	 */
	@RestDesc(value = "增加字典项", params = "dictItem：字典项")
	@RequestMapping(value = "/items", method = RequestMethod.POST)
	@ResponseBody
	public DictItem add(@RequestBody DictItem dictItem) {
		DictHelper.addDictItem(dictItem);
		// The item is stored either way; a null itemCode only makes the response body empty.
		if(dictItem.getItemCode() != null){
			return dictItem;
		}else{
			return null;
		}
	}

	@RequestMapping(value = "/items/post", method = RequestMethod.POST)
	@ResponseBody
	public byte[] postDict() {
		System.out.println("post execute=");
		return success();
	}

	@RequestMapping(value = "/items/put", method = RequestMethod.PUT)
	@ResponseBody
	public byte[] putDict() {
		System.out.println("put execute=");
		return success();
	}

	private byte[] success() {
		try {
			String msg = "{\"state\":\"success\",\"result\":\"操作成功！\"}";
			// Returns the UTF-8 bytes of a fixed success JSON; on UnsupportedEncodingException it
			// uses the configured CONTROLLER.SUCCESS.MESSAGE, encoded with the platform default
			// charset.
			return msg.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return ConfigHelper.getConfig("CONTROLLER.SUCCESS.MESSAGE").getBytes();
		}
	}

	/**
	 * 修改字典项
	 */
	@RestDesc(value = "修改字典项", params = "dictItem：字典项")
	@RequestMapping(value = "/items", method = RequestMethod.PUT)
	@ResponseBody
	public DictItem update(@RequestBody DictItem dictItem) {
		// DictHelper refreshes the item's dictionary and drops the item's own cache entry, so
		// later reads of either reload it.
		DictHelper.updateDictItem(dictItem);
		return dictItem;
	}

	/**
	 * 删除字典项
	 */
	@RestDesc(value = "删除字典项", params = "dictItem：字典项")
	@RequestMapping(value = "/items/{ids}", method = RequestMethod.DELETE)
	@ResponseBody
	public void delete(@PathVariable String[] ids) {
		// Spring splits a comma-separated path segment into the array, so "/items/a,b" deletes
		// items a and b, which must belong to one dictionary; the response body is empty.
		DictHelper.deleteDictItem(ids);
	}
}
