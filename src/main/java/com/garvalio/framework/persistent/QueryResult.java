package com.garvalio.framework.persistent;

import java.util.List;

/**
 * One page of a query and the count of all rows that match it.
 */
public class QueryResult<T> {

	private List<T> data;

	private Long total;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}
}
