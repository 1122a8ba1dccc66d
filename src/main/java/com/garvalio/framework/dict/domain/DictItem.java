package com.garvalio.framework.dict.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.garvalio.framework.persistent.entity.Domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 数据字典项: a name and its code in a dictionary, ordered by sort.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Entity(name = "DictItem")
@Table(name = "t_dict_item")
public class DictItem extends Domain implements Comparable<DictItem> {

	private static final long serialVersionUID = 1L;

	@Column(name = "item_code", length = 32)
	private String itemCode;

	@Column(name = "item_name", length = 100)
	private String itemName;

	@Column(name = "remark", length = 255)
	private String remark;

	@Column(name = "editable")
	private Boolean editable;

	@Column(name = "sort")
	private Integer sort;

	@ManyToOne(targetEntity = Dictionary.class)
	@JoinColumn(name = "dict_id")
	private Dictionary dict;

	/**
	 * The same column as dict, written through this field: the DAO writes @Column fields only.
	 */
	@Column(name = "dict_id", length = 32, insertable = false, updatable = false)
	private String dictId;

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Dictionary getDict() {
		return dict;
	}

	public void setDict(Dictionary dict) {
		this.dict = dict;
	}

	/**
	 * The id of the dictionary the item is set to, else the one read with it.
	 */
	public String getDictId() {
		return dict != null && dict.getId() != null ? dict.getId() : dictId;
	}

	public void setDictId(String dictId) {
		this.dictId = dictId;
	}

	@Override
	public int compareTo(DictItem o) {
		int a = sort == null ? 0 : sort;
		int b = o.sort == null ? 0 : o.sort;
		return Integer.compare(a, b);
	}
}
