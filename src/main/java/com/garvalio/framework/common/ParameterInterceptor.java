package com.garvalio.framework.common;

import com.garvalio.framework.persistent.Pagination;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Sets, for each request, the current user (the one signed in to the HTTP session), the session
 * id, and the paging of the request's pageIndex, pageSize, sortField and sortOrder.
 */
public class ParameterInterceptor implements HandlerInterceptor {

	/** the HTTP session attribute that holds the signed-in user's id */
	public static final String USER_ATTRIBUTE = "userId";

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		HttpSession session = request.getSession(false);
		Parameter.userId.set(session == null ? null : (String) session.getAttribute(USER_ATTRIBUTE));
		Parameter.session.set(session == null ? null : session.getId());
		Pagination.pageNo.set(toInteger(request.getParameter("pageIndex")));
		Pagination.pageSize.set(toInteger(request.getParameter("pageSize")));
		Pagination.sortField.set(request.getParameter("sortField"));
		Pagination.sortOrder.set(request.getParameter("sortOrder"));
		return true;
	}

	private static Integer toInteger(String value) {
		return value == null || value.isEmpty() ? null : Integer.valueOf(value);
	}
}
