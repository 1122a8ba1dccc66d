/*
 * Stores push devices and per-user push settings through the shared DAO. Registration is an upsert
 * keyed by device code. Settings writes copy the same JSON value to every device row of the user,
 * or create a row holding only the user id when none exists; settings reads take the first row
 * only. getDeviceList(List) finds devices for many receivers by building HQL IN lists in batches
 * of 800 ids.
 */
package com.garvalio.framework.message.service.impl;

import com.alibaba.fastjson.JSON;
import com.garvalio.framework.message.domain.AlertInfo;
import com.garvalio.framework.message.domain.Device;
import com.garvalio.framework.message.domain.MessageReceiver;
import com.garvalio.framework.message.domain.MessageSetVO;
import com.garvalio.framework.message.domain.NoDisturbTime;
import com.garvalio.framework.message.service.IDeviceService;
import com.garvalio.framework.persistent.DAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * @description:设备服务类实现<br>
 */
@Component
public class DeviceServiceImpl implements IDeviceService {
	private static final Logger log = LoggerFactory.getLogger(DeviceServiceImpl.class);
	@Autowired
	DAO<?> dao;

	@Override
	public void register(String userId, String appCode, String userData) {
		
		// An existing row with this code, even one held by another user, is reassigned to userId
		// and its userData replaced, while its stored quiet hours and alert settings are kept.
		Device device = getDevice(appCode);
		if(device == null){
			device = new Device();
			device.setAppCode(appCode);
		}
		device.setUserId(userId);
		device.setUserData(userData);
		dao.save(device);
	}

	@Override
	public void unRegister(String userId, String appCode) {
		Map<String,Object> params = new HashMap<>();
		params.put("appCode", appCode);
		dao.deleteBySql("message.sql.deleteDevice",params);
	}

	@Override
	public Device getDevice(String appCode) {
		// When several rows share the code only the first is returned; when none match, the result
		// is null.
		List<Device> list = dao.find("from Device where appCode=?", new Object[] { appCode });
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public List<Device> getDeviceList(String userId) {
		return dao.find("from Device where userId=?", new Object[] { userId });
	}

	@Override
	public void setNoDisturbTime(MessageSetVO messageSetVO) {
		List<Device> list = getDeviceList(messageSetVO.getUserId());
		if (list != null && list.size() >0){
			for(Device device : list){
				// The whole NoDisturbTime list is serialized and written to every device of the
				// user, so all rows carry the same value.
				device.setNoDisturbTime(JSON.toJSONString(messageSetVO.getNoDisturbTime()));
				dao.save(device);
			}
		}else{
			log.info("没有找到该用户绑定的设备:userId"+messageSetVO.getUserId());
			// With no device yet, a row holding only the user id and the setting is saved. A later
			// register creates a separate row, because register looks rows up by code.
			Device device = new Device();
			device.setUserId(messageSetVO.getUserId());
			device.setNoDisturbTime(JSON.toJSONString(messageSetVO.getNoDisturbTime()));
			dao.save(device);
		}

	}

	@Override
	public MessageSetVO getNoDisturbTime(String userId) {
		List<Device> list = getDeviceList(userId);
		MessageSetVO messageSetVO = new MessageSetVO();
		if(list != null && list.size() > 0) {
			// Only the first device is read, relying on setNoDisturbTime having written the same
			// value to all rows. An empty column leaves the list unset.
			Device device = list.get(0);
			messageSetVO.setUserId(device.getUserId());
			if(StringUtils.isNotEmpty(device.getNoDisturbTime())) {
				List<NoDisturbTime> noDisturbTimes = JSON.parseArray(device.getNoDisturbTime(), NoDisturbTime.class);
				messageSetVO.setNoDisturbTime(noDisturbTimes);
			}
		}else{
			log.info("没有找到该用户绑定的设备:userId"+userId);
			messageSetVO.setUserId(userId);
		}
		return messageSetVO;
	}

	@Override
	public List<Device> getDeviceList(List<MessageReceiver> receivers) {
		StringBuffer hql = new StringBuffer("from Device d where d.userId in (");
		List<String> ids = new ArrayList<String>();
		List<Device> devices = new ArrayList<>();
		// Null or empty receivers return an empty list without running any query.
		if (receivers != null && receivers.size() > 0) {
			int size = receivers.size();
			// 按每批800个用户分批查询
			int num = size / 800;
			for (int i = 0; i < num; i++) {
				for (int j = i * 800; j < (i + 1) * 800; j++) {
					hql.append("?,");
					ids.add(receivers.get(j).getUserId());
				}
				// Drops the trailing comma and closes the list, so "?,?," becomes "?,?)".
				String hqlStr = hql.substring(0, hql.length() - 1) + ")";
				List<Device> list = dao.find(hqlStr, ids.toArray());
				if(list!=null){
					devices.addAll(list);
				}
				// The buffer and the id list are reset so the next batch's placeholders line up
				// with its own ids only.
				hql = new StringBuffer("from Device d where d.userId in (");
				ids.clear();
			}
			// Runs only when the count is not a multiple of 800; an exact multiple ends after the
			// full batches.
			if (size > num * 800) {
				for (int i = num * 800; i < size; i++) {
					hql.append("?,");
					ids.add(receivers.get(i).getUserId());
				}
				String hqlStr = hql.substring(0, hql.length() - 1) + ")";
				List<Device> list = dao.find(hqlStr, ids.toArray());
				if(list!=null){
					devices.addAll(list);
				}
			}
		}
		return devices;
	}

	@Override
	public void setAlert(MessageSetVO messageSetVO) {
		List<Device> list = getDeviceList(messageSetVO.getUserId());
		if (list != null && list.size() > 0){
			for(Device device : list){
				// Same fan-out as setNoDisturbTime, here for the AlertInfo list.
				device.setAlert(JSON.toJSONString(messageSetVO.getAlertInfo()));
				dao.save(device);
			}
		}else{
			log.info("没有找到该用户绑定的设备:userId"+messageSetVO.getUserId());
			Device device = new Device();
			device.setUserId(messageSetVO.getUserId());
			device.setAlert(JSON.toJSONString(messageSetVO.getAlertInfo()));
			dao.save(device);
		}
	}

	@Override
	public MessageSetVO getAlert(String userId) {
		List<Device> list = getDeviceList(userId);
		MessageSetVO messageSetVO = new MessageSetVO();
		if (list != null && list.size() >0){
			// As in getNoDisturbTime, the first row stands for all of the user's devices.
			Device device = list.get(0);
			messageSetVO.setUserId(device.getUserId());
			if (StringUtils.isNotEmpty(device.getAlert())) {
				List<AlertInfo> alertInfos = JSON.parseArray(device.getAlert(),AlertInfo.class);
				messageSetVO.setAlertInfo(alertInfos);
			}
		}else{
			log.info("没有找到该用户绑定的设备:userId"+userId);
			messageSetVO.setUserId(userId);
		}
		return messageSetVO;
	}


}
