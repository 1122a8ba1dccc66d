package com.garvalio.framework.dict.service;

import com.garvalio.framework.dict.domain.DictItem;
import com.garvalio.framework.dict.domain.Dictionary;

import java.util.List;
import java.util.Map;

/**
 * Dictionary and item operations. getDict falls back to building a dictionary from configuration
 * when none is stored under the code. allDict and dicts return maps keyed id, dictCode and
 * dictName.
 */
public interface IDictService {

    /**
     * 通过字典code获取字典
     *
     * @param dictCode
     * @return
     */
    public Dictionary getDict(String dictCode);

    /**
     * 添加字典成员
     *
     * @param dictItem
     */
    public void addDictItem(DictItem dictItem);

    /**
     * 更新字典成员
     *
     * @param dictItem
     */
    public void updateDictItem(DictItem dictItem);

    /**
     * 删除字典成员
     *
     * @param dictItemId
     */
    public void deleteDictItem(String[] dictItemId);

    /**
     * 获取字典成员中字典code
     *
     * @param dictItemId
     * @return
     */
    public String getDictCode(String dictItemId);

    /**
     * 保存数据字典
     *
     * @param dict
     */
    public void saveDict(Dictionary dict);

    /**
     * 检索所有数据字典
     */
    public List<Map<String, String>> allDict();

    /**
     * 按名称模糊检索数据字典
     */
    public List<Map<String, String>> dicts(String name);

    /**
     * 获取字典成员
     */
    public DictItem getDictItem(String id);
}
