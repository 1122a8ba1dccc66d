/*
 * Reads data dictionaries by code and manages their items through the shared DAO. getDict queries
 * the database first. When no row matches, it builds the dictionary from the configuration entry
 * dict.<code>, stores it with its items and returns it, so later calls find the stored row
 * instead. Either way, cleanDict returns a copy whose items lack audit fields and the back
 * reference and are sorted by DictItem's own ordering. The listing methods project id, code and
 * name into maps ordered by code.
 */
package com.garvalio.framework.dict.service.impl;

import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.dict.domain.DictItem;
import com.garvalio.framework.dict.domain.Dictionary;
import com.garvalio.framework.dict.service.IDictService;
import com.garvalio.framework.persistent.DAO;
import com.garvalio.framework.util.BeanTools;
import com.garvalio.framework.util.PlatformTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据字典
 */
@Component
public class DictServiceImpl implements IDictService {

    @Autowired
    DAO<?> dao;

    @Override
    public Dictionary getDict(String dictCode) {
        String jpql = "select d from Dictionary d where dictCode=?1";
        List<Dictionary> dList = dao.find(jpql, new String[]{dictCode});
        if (dList.size() > 0) {
            Dictionary dict = dList.get(0);
            List<DictItem> itemList = BeanTools.convert(dict.getItemList(), DictItem.class);
            return cleanDict(dict, itemList);
        } else {
            return checkCommonDict(dictCode);
        }
    }

    /**
     * Nulls the audit fields and the dict back reference on every item, then copies the dictionary
     * through BeanTools and attaches the cleaned list. Sorting afterwards still affects the copy
     * because the copy holds the same list object.
     */
    private Dictionary cleanDict(Dictionary dict, List<DictItem> itemList) {
        for (DictItem di : itemList) {
            di.setCreateTime(null);
            di.setCreateUser(null);
            di.setDict(null);
            di.setUpdateTime(null);
            di.setUpdateUser(null);
        }
        Dictionary d = BeanTools.copyBean(dict, Dictionary.class);
        d.setItemList(itemList);
        Collections.sort(itemList);
        return d;
    }

    /**
     * The configuration value is name:code pairs joined by semicolons, and each entry's index
     * becomes its sort value. For example, A:01;B:02 gives items (name A, code 01, sort 0) and
     * (name B, code 02, sort 1), all marked not editable. An entry without a colon throws
     * ArrayIndexOutOfBoundsException, and a missing or empty value returns null.
     */
    private Dictionary checkCommonDict(String dictCode) {
        String key = "dict." + dictCode;
        String config = ConfigHelper.getConfig(key);
        if (config == null || config.length() == 0)
            return null;
        String[] dictConfigs = config.split(";");
        Dictionary dict = new Dictionary();
        dict.setDictCode(dictCode);
        List<DictItem> itemList = new ArrayList<DictItem>();
        for (int i = 0; i < dictConfigs.length; i++) {
            String[] item = dictConfigs[i].split(":");
            DictItem di = new DictItem();
            // The back reference gives each item its dict_id when the list is saved.
            di.setDict(dict);
            di.setEditable(false);
            di.setItemCode(item[1]);
            di.setItemName(item[0]);
            di.setSort(i);
            itemList.add(di);
        }
        dict.setItemList(itemList);
        // The dictionary is saved before the item list that refers to it, so it exists when the
        // items are written.
        dao.save(dict);
        dao.saveList(itemList);
        return cleanDict(dict, itemList);
    }

    /**
     * Runs outside any transaction. The insert goes through the named SQL statement with a freshly
     * generated id and no item code. The row is then read back by dictionary and name, and the id
     * and code stored for it are copied into the argument. That read-back matches on name, not on
     * the generated id.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void addDictItem(DictItem dictItem) {
        Map<String, Object> params = new HashMap<String, Object>();
        String dictItemId = PlatformTools.getID();
        params.put("id", dictItemId);
        params.put("item_name", dictItem.getItemName());
        params.put("remark", dictItem.getRemark());
        params.put("dict_id", dictItem.getDict().getId());
        params.put("editable", dictItem.getEditable() ? 1 : 0);
        dao.saveBySql("framework.sql.add_dictitem", params);
        List<DictItem> diList = dao
                .find("from DictItem d where d.dict=?1 and d.itemName=?2", new Object[]{dictItem.getDict(), dictItem.getItemName()});
        DictItem di = diList.get(0);
        if (di != null) {
            dictItem.setId(di.getId());
            dictItem.setItemCode(di.getItemCode());
        }
    }

    @Override
    public void updateDictItem(DictItem dictItem) {
        dao.save(dictItem);
    }

    @Override
    public void deleteDictItem(String[] dictItemId) {
        dao.delete(dictItemId, DictItem.class);
    }

    @Override
    public String getDictCode(String dictItemId) {
        DictItem dictItem = dao.findById(dictItemId, DictItem.class);
        return dictItem.getDict().getDictCode();
    }

    @Override
    public void saveDict(Dictionary dict) {
        dao.save(dict);
    }

    @Override
    public List<Map<String, String>> allDict() {
        // Each row is an Object[] in select order (id, then code, then name), which the loop maps
        // to the keys id, dictCode and dictName.
        String jpql = "select d.id, d.dictCode,d.dictName from Dictionary d ORDER BY d.dictCode asc ";
        List<Object[]> dataList = dao.findEntity(jpql, null);
        List<Map<String, String>> dicts = new ArrayList<Map<String, String>>();
        for (int i = 0; i < dataList.size(); i++) {
            Object[] data = dataList.get(i);
            Map<String, String> dict = new HashMap<String, String>();
            dict.put("id", (String) data[0]);
            dict.put("dictCode", (String) data[1]);
            dict.put("dictName", (String) data[2]);
            dicts.add(dict);
        }
        return dicts;
    }

    @Override
    public List<Map<String, String>> dicts(String name) {
        String jpql = "select d.id, d.dictCode,d.dictName from Dictionary d where d.dictName LIKE ?1 ORDER BY d.dictCode asc";
        // The name is wrapped in % for a substring match, so sex matches both sex and sexType; a
        // null name becomes the pattern %null%.
        List<Object[]> dataList = dao.findEntity(jpql, new Object[]{"%" + name + "%"});
        List<Map<String, String>> dicts = new ArrayList<Map<String, String>>();
        for (int i = 0; i < dataList.size(); i++) {
            Object[] data = dataList.get(i);
            Map<String, String> dict = new HashMap<String, String>();
            dict.put("id", (String) data[0]);
            dict.put("dictCode", (String) data[1]);
            dict.put("dictName", (String) data[2]);
            dicts.add(dict);
        }
        return dicts;
    }

    @Override
    public DictItem getDictItem(String id) {
        return dao.findById(id, DictItem.class);
    }
}
