package com.garvalio.framework.message.service;

import com.garvalio.framework.message.domain.Device;
import com.garvalio.framework.message.domain.MessageReceiver;
import com.garvalio.framework.message.domain.MessageSetVO;

import java.util.List;

/**
 * 
 * @description: 设备操作类<br>
 */
public interface IDeviceService {
	
	/**
	 * 注册设备信息
	 * @param userId
	 * @param appCode  设备id
	 */
	void register(String userId, String appCode,String userData);
	/**
	 * 注销设备信息
	 * @param userId
	 * @param appCode
	 */
	void unRegister(String userId, String appCode);
	/**
	 * 根据设备id获取记录
	 * @param appCode
	 * @return
	 */
	Device getDevice(String appCode);

	/**
	 * 根据用户id获得消息推送设备列表
	 *
	 * @param userId
	 * @return
	 */
	List<Device> getDeviceList(String userId);

	/**
	 * 设置推送免打扰时间
	 * @param messageSetVO
	 */
	void setNoDisturbTime(MessageSetVO messageSetVO);

	/**
	 * 根据用户id获取推送免打扰时间设置
	 * @param userId
	 * @return
	 */
	MessageSetVO getNoDisturbTime(String userId);


	/**
	 * 根据接收人列表获取推送设备ID
	 * @param receivers
	 * @return
	 */
	List<Device> getDeviceList(List<MessageReceiver> receivers);
	
	/**
	 * 设置推送接收信息种类
	 * @param messageSetVO
	 */
	void setAlert(MessageSetVO messageSetVO);
	/**
	 * 获取推送接收信息种类
	 * @param userId
	 * @return
	 */
	MessageSetVO getAlert(String userId);
}
