package com.garvalio.framework.persistent;

/**
 * Per-thread paging of the current request: page number (from 1), page size, sort field and
 * sort order.
 */
public class Pagination {

	public static final ThreadLocal<Integer> pageNo = new ThreadLocal<Integer>();

	public static final ThreadLocal<Integer> pageSize = new ThreadLocal<Integer>();

	public static final ThreadLocal<String> sortField = new ThreadLocal<String>();

	public static final ThreadLocal<String> sortOrder = new ThreadLocal<String>();
}
