package com.garvalio.framework.bpm;

import java.util.List;
import java.util.Map;

/**
 * \~chinese
 * 流程用户和角色管理接口。
 *
 */

public interface IBpmUserRole {
	/**
	 * 取得所有角色列表
	 */
	List<Map<String, Object>> getAllRole();

	/**
	 * 根据ID取得角色
	 */
	Map<String, Object> getRole(String roleId);


	/**
	 * 取得所有用户列表
	 */
	List<Map<String, Object>> getAllUser();

	/**
	 * 根据ID取得用户
	 */
	Map<String, Object> getUser(String userId);

	/**
	 * 取得当前登录用户
	 */
	Map<String, Object> getCurrentUser();
}
