/*
 * JPA entity for a data dictionary stored in t_dictionary with single-table inheritance. It holds
 * a display name, a code that the column keeps unique, a parent id kept as a plain string, and the
 * items that point back to it through DictItem.dict. The items are loaded eagerly with the
 * dictionary, and persist and merge cascade to them, so getItemName can scan them without another
 * query.
 */
package com.garvalio.framework.dict.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.garvalio.framework.persistent.entity.Domain;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 数据字典
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Entity(name = "Dictionary")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Table(name = "t_dictionary")
public class Dictionary extends Domain {

    private static final long serialVersionUID = 4943634565435294098L;

    /**
     * 数据字典名称
     */
    @Column(name = "dict_name", length = 32)
    private String dictName;

    /**
     * 数据字典唯一编码
     */
    @Column(name = "dict_code", unique = true, length = 32)
    private String dictCode;

    /**
     * 上级数据字典ID
     */
    @Column(name = "pid", length = 32)
    private String pid;

    /**
     * 数据字典name - code 列表
     */
    @OneToMany(targetEntity = DictItem.class, mappedBy = "dict", fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    private List<DictItem> itemList;

    /**
     * 通过数据字典的code获取name
     *
     * @param itemCode 字典成员code
     * @return 字典成员name，未找到时为null
     */
    public String getItemName(String itemCode) {
        // Scans the items in list order and returns the name of the first item whose code equals
        // itemCode, e.g. items (01, A) and (02, B) with itemCode 02 give B. itemCode must not be
        // null, since equals is called on it.
        if (itemList == null || itemList.size() == 0)
            return null;
        for (DictItem di : itemList) {
            if (itemCode.equals(di.getItemCode())) {
                return di.getItemName();
            }
        }
        return null;
    }

    public List<DictItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<DictItem> itemList) {
        this.itemList = itemList;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictCode() {
        return dictCode;
    }

    public void setDictCode(String dictCode) {
        this.dictCode = dictCode;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
