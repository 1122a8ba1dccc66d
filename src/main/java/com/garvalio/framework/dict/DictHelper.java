/*
 * Caches dictionaries and dictionary items in one Ehcache cache named dictCache and loads misses
 * from IDictService, which is fetched from AppContainer when the class loads. Dictionaries are
 * keyed by dictionary code and items by item id, so both share one key space. Writes go to the
 * service first and then refresh or drop the affected entries, so the next read sees the stored
 * data. Puts and gets switch the calling thread's context class loader and leave it switched.
 */
package com.garvalio.framework.dict;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.dict.domain.DictItem;
import com.garvalio.framework.dict.domain.Dictionary;
import com.garvalio.framework.dict.service.IDictService;
import com.garvalio.framework.exception.ConfigException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * \~chinese
 * 数据字典帮助类
 * 
 */
public class DictHelper {
	static IDictService dictService = AppContainer.getBean(IDictService.class);
	static CacheManager cacheManager = CacheManager.getInstance();
	static Cache dictCache = null;

	static {
		dictCache = cacheManager.getCache("dictCache");
		if (dictCache == null) {
			// A new cache holds up to 50000 elements in memory, may overflow to disk and is
			// eternal, so entries never expire; an existing cache is emptied instead, so this load
			// starts with no entries.
			dictCache = new Cache("dictCache", 50000, true, true, 0, 0);
			cacheManager.addCache(dictCache);
		} else {
			dictCache.removeAll();
		}
	}
	/**
	 * 放置对象到缓存
	 */
	public static void setDict(String dictCode, Object dict) {
		Thread.currentThread().setContextClassLoader(dict.getClass().getClassLoader());
		dictCache.put(new Element(dictCode, dict));
	}

	/**
	 * 刷新缓存
	 */
	public static void refreshDict(String dictCode, Object dict) {
		Thread.currentThread().setContextClassLoader(dict.getClass().getClassLoader());
		dictCache.remove(dictCode);
		setDict(dictCode, dict);
	}

	/**
	 * 从缓存获取对象
	 */
	public static Object getDictFromCache(String dictCode) {
		Thread.currentThread().setContextClassLoader(Dictionary.class.getClassLoader());
		// one lookup: the entry may go between two
		Element element = dictCache.get(dictCode);
		if (element != null) {
			return element.getObjectValue();
		} else {
			return null;
		}
	}

	/**
	 * 移除所有缓存
	 */
	public static void removeAllDict() {
		dictCache.removeAll();
	}

	/**
	 * 获取字典对象
	 */
	public static Dictionary getDict(String dictCode) {
		Dictionary dict = (Dictionary) getDictFromCache(dictCode);
		if (dict != null) {
			return dict;
		} else {
			// Double-checked load: cached codes are read without locking, and only a miss locks
			// the cache and reads it again, so concurrent misses on one code make a single service
			// call; an unknown code throws ConfigException and is not cached.
			synchronized (dictCache) {
				dict = (Dictionary) getDictFromCache(dictCode);
				if (dict == null) {
					dict = dictService.getDict(dictCode);
					if (dict == null) {
						throw new ConfigException("字典未找到：" + dictCode);
					}
					setDict(dictCode, dict);
				}
			}
			return dict;
		}
	}

	/**
	 * 获取多个字典对象
	 * @param dictCode 用逗号隔开  zzxx,zcxb
	 */
	public static Map<String, List<DictItem>> getDicts(String dictCode) {
		// Codes are not trimmed, so "zzxx, zcxb" looks up " zcxb"; any unknown code throws from
		// getDict, and a repeated code just replaces the same map entry.
		String[] dictCodes = dictCode.split(",");
		Map<String,List<DictItem>> dicts  = new HashMap<String, List<DictItem>>();
		for(int i=0; i<dictCodes.length; i++){
			Dictionary d = getDict(dictCodes[i]);
			// A sorted copy: the cached item list is shared by every reader.
			List<DictItem> items = new ArrayList<DictItem>(d.getItemList());
			Collections.sort(items);
			
			dicts.put(d.getDictCode(), items);
		}
		return dicts;
	}

	/**
	 * 刷新字典缓存
	 */
	public static void refreshCache(String dictCode) {
		Dictionary dict = dictService.getDict(dictCode);
		// A null from the service reaches refreshDict, which calls dict.getClass() and so throws
		// NullPointerException.
		refreshDict(dictCode, dict);
	}

	/**
	 * 添加字典项
	 */
	public static void addDictItem(DictItem dictItem) {
		// 插入成功后，刷新缓存
		dictService.addDictItem(dictItem);
		refreshCache(dictItem.getDict().getDictCode());
	}

	/**
	 * 更新字典项
	 */
	public static void updateDictItem(DictItem dictItem) {
		// 更新成功后，刷新缓存
		dictService.updateDictItem(dictItem);
		refreshCache(dictItem.getDict().getDictCode());
		// getDictItem also caches the item alone under its id, so that entry is dropped and the
		// next read reloads it.
		dictCache.remove(dictItem.getId());
	}

	/**
	 * 删除字典项
	 * @param dictItemIds 字典项ID，须属于同一字典
	 */
	public static void deleteDictItem(String[] dictItemIds) {
		if (dictItemIds == null || dictItemIds.length == 0) {
			return;
		}
		// The code is read from the first id before the delete runs, and only that dictionary is
		// refreshed.
		String dictCode = dictService.getDictCode(dictItemIds[0]);
		// 删除成功后，刷新缓存
		dictService.deleteDictItem(dictItemIds);
		refreshCache(dictCode);
		for (String id : dictItemIds) {
			dictCache.remove(id);
		}
	}

	/**
	 * 保存字典
	 */
	public static void saveDict(Dictionary dict) {
		// A cached copy is removed, so the next read loads the saved dictionary.
		dictService.saveDict(dict);
		dictCache.remove(dict.getDictCode());
	}

	/**
	 * 查询字典
	 */
	public static List<Map<String, String>> dicts(String name) {
		return dictService.dicts(name);
	}

	/**
	 * 查询所有字典
	 */
	public static List<Map<String, String>> getAllDict() {
		return dictService.allDict();
	}

	/**
	 * 查询字典项
	 */
	public static DictItem getDictItem(String id) {
		DictItem di = (DictItem) getDictFromCache(id);
		if (di == null) {
			// A missing item is not cached, so each lookup of an unknown id goes to the service
			// again; unlike getDict, this load takes no lock.
			di = dictService.getDictItem(id);
			if (di != null) {
				setDict(id, di);
			}
		}
		return di;
	}
}
