/*
 * Stores messages with their receiver rows, pages a user's messages through named SQL queries, and
 * turns a message into a push payload for the devices that may receive it now. Marking read and
 * deleting depend on the Parameter.userId thread-local. Paging depends on Pagination
 * thread-locals, which setPage consumes and clears. The push builders strip bookkeeping fields
 * from the message before serializing it, then filter devices by code, quiet hours and alert
 * settings.
 */
package com.garvalio.framework.message.service.impl;

import com.alibaba.fastjson.JSON;
import com.garvalio.framework.common.Parameter;
import com.garvalio.framework.message.ComomConstant;
import com.garvalio.framework.message.domain.AlertInfo;
import com.garvalio.framework.message.domain.Device;
import com.garvalio.framework.message.domain.Message;
import com.garvalio.framework.message.domain.MessageReceiver;
import com.garvalio.framework.message.domain.MessageVO;
import com.garvalio.framework.message.domain.MobileMessage;
import com.garvalio.framework.message.domain.NoDisturbTime;
import com.garvalio.framework.message.service.IDeviceService;
import com.garvalio.framework.message.service.IMessageService;
import com.garvalio.framework.persistent.DAO;
import com.garvalio.framework.persistent.Pagination;
import com.garvalio.framework.persistent.QueryResult;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * @description: 消息服务实现类<br>
 */
@Component
public class MessageServiceImpl implements IMessageService {
	@Autowired
	DAO<?> dao;
	@Autowired
	IDeviceService deviceService;

	@Override
	public void save(Message msg) {
		// The message is saved first, and msg.getId() is read only afterwards to stamp each
		// receiver.
		dao.save(msg);
		List<MessageReceiver> receiverList = msg.getReceivers();
		if (receiverList != null) {
			receiverList.forEach(receiver -> receiver.setMessageId(msg.getId()));
			dao.saveList(receiverList);
		}
	}

	@Override
	public Message readMessage(String msgId) {
		return dao.findById(msgId, Message.class);
	}

	@Override
	public void delete(String msgId) {
		//删除消息
		String userId = Parameter.userId.get();
		// Only the current user's receiver row is removed; the message row goes once countReceiver
		// reports no receivers left.
		Map<String, Object> params = new HashMap<>();
		params.put("msgId", msgId);
		params.put("userId", userId);
		dao.deleteBySql("message.sql.deleteReceiver", params);
		Integer count = (Integer) dao.getOneBySQL("message.sql.countReceiver", params);
		if (count == 0)
			dao.delete(new String[] { msgId }, Message.class);
	}

	@Override
	public QueryResult<Message> getPage(int readState, Map param, String userId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("readState", readState);
		if (param.get(ComomConstant.START_TIME) != null) {
			params.put("startTime", param.get(ComomConstant.START_TIME));
		}
		if (param.get(ComomConstant.EDN_TIME) != null) {
			params.put("endTime", param.get(ComomConstant.EDN_TIME));
		}
		if (param.get("content") != null) {
			// Wrapped in % for a substring match, so content=abc becomes %abc%.
			params.put("content", "%" + param.get("content") + "%");
		}
		// The total is counted on every call, even when no page is requested.
		Integer count = (Integer) dao.getOneBySQL("message.sql.count", params);
		QueryResult<Message> qr = new QueryResult<Message>();
		qr.setTotal(count.longValue());
		// Without a page number on this thread, only the total is returned and data stays unset.
		if(Pagination.pageNo.get()!=null) {
			setPage(params);
			// This is the same userMesssages query as getMessages, here with readState, the
			// filters and the paging keys added.
			List<Message> list = (List<Message>) dao.getBySql("message.sql.userMesssages", params);
			qr.setData(list);
		}
		return qr;
	}

	/**
	 * Reads both Pagination thread-locals and removes them so a later query on the same thread
	 * does not reuse them; pageSize must be set along with pageNo. pageNo is 1-based: page 3 of
	 * size 20 gives firstIndex 40.
	 */
	private void setPage(Map params) {
		int pageSize = Pagination.pageSize.get();
		int pageIndex = Pagination.pageNo.get();
		Pagination.pageSize.remove();
		Pagination.pageNo.remove();
		int firstIndex = (pageIndex - 1) * pageSize;
		params.put("firstIndex", firstIndex);
		params.put("pageSize", pageSize);
	}

	@Override
	public List<Message> getMessages(String userId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		return (List<Message>) dao.getBySql("message.sql.userMesssages", params);
	}

	@Override
	public void updateMessage(String msgId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The read-state update is scoped to the current thread's user as well as the message id.
		params.put("userId", Parameter.userId.get());
		params.put("messageId", msgId);
		dao.updateBySql("message.sql.updateReceiverState",params);	
	}

	@Override
	public void updateUserMessages(String userId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		dao.updateBySql("message.sql.updateAllState", params);
	}

	@Override
	public MobileMessage toMobileMessage(String userId, Message msg) {
		// Returns null when the user has no devices or when no device passes the filters below.
		List<Device> list = deviceService.getDeviceList(userId);
		if (list != null && list.size() > 0) {
			MobileMessage mobileMessage = new MobileMessage();
			mobileMessage.setMessage(msg.getContent());
			//设置消息对消息实体的操作数据
			msg.setReceivers(null);
			msg.setCreateTime(null);
			msg.setCreateUser(null);
			msg.setUpdateTime(null);
			msg.setUpdateUser(null);
			msg.setRecordState(null);
			//操作数据时消息内容为空
			msg.setContent(null);
			// Content is nulled only while serializing, so the action JSON omits it; it is then
			// restored from mobileMessage.
			mobileMessage.setAction(JSON.toJSONString(msg));
			msg.setContent(mobileMessage.getMessage());
			for (Device device : list) {
				if (StringUtils.isNotEmpty(device.getAppCode())&&(!curTimeIsNoDisturbTime(list.get(0)))&&(isSetAlert(device,msg))) {
					// Each device that passes is added as a recipient with its code and userData.
					mobileMessage.setSender(device.getAppCode(),device.getUserData());
				}
			}
			if (mobileMessage.getSenders().size() >0){
				return mobileMessage;
			}
		}
		return null;
	}

	@Override
	public MobileMessage toMobileMessage(List<MessageReceiver> receivers, Message msg) {
		// Devices for all receivers come from the batched IN query, and each device is checked
		// against its own quiet hours and alert list.
		List<Device> list = deviceService.getDeviceList(receivers);
		if (list != null && list.size() > 0) {
			MobileMessage mobileMessage = new MobileMessage();
			mobileMessage.setMessage(msg.getContent());
			//设置消息对消息实体的操作数据
			msg.setReceivers(null);
			msg.setCreateTime(null);
			msg.setCreateUser(null);
			msg.setUpdateTime(null);
			msg.setUpdateUser(null);
			msg.setRecordState(null);
			//操作数据时消息内容为空
			msg.setContent(null);
			mobileMessage.setAction(JSON.toJSONString(msg));
			msg.setContent(mobileMessage.getMessage());
			for (Device device : list) {
				if (StringUtils.isNotEmpty(device.getAppCode())&&(!curTimeIsNoDisturbTime(device))&&(isSetAlert(device,msg))) {
					mobileMessage.setSender(device.getAppCode(),device.getUserData());
				}
			}
			if (mobileMessage.getSenders().size()>0){
				return mobileMessage;
			}
		}
		return null;
	}

	/**
	 * A device with no alert settings accepts every message. Otherwise some entry must match
	 * msg.getSourceType() with isAlert "1": for example, [{type:"A",isAlert:"0"}] blocks type A
	 * and every type not listed.
	 */
	private boolean isSetAlert(Device device,Message msg) {
		if (StringUtils.isNotEmpty(device.getAlert())){
			List<AlertInfo> list = JSON.parseArray(device.getAlert(), AlertInfo.class);
			for (AlertInfo alertInfo : list){
				if (alertInfo.getType().equals(msg.getSourceType()) && "1".equals(alertInfo.getIsAlert())){
					return true;
				}
			}
			return false;
		}else{
			return true;
		}
	}

	//判断当前时间是否设置了免打扰
	private boolean curTimeIsNoDisturbTime(Device device) {
		if (StringUtils.isNotEmpty(device.getNoDisturbTime())) {
			// Calendar.getInstance() uses the JVM's default time zone, so quiet hours are judged
			// in server time.
			Calendar calendar = Calendar.getInstance();
			// Times are compared as minutes since midnight, so 22:30 is 1350; stored entries are
			// hour:minute strings split on the colon.
			int curTime = calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE);
			List<NoDisturbTime> list = JSON.parseArray(device.getNoDisturbTime(), NoDisturbTime.class);
			for (NoDisturbTime noDisturbTime : list) {
				String[] startTimes = noDisturbTime.getStartTime().split(":");
				String[] endTimes = noDisturbTime.getEndTime().split(":");
				int startTime = Integer.parseInt(startTimes[0])*60 + Integer.parseInt(startTimes[1]);
				int endTime = Integer.parseInt(endTimes[0])*60 + Integer.parseInt(endTimes[1]);
				// When start is later than end the window wraps midnight: 22:00-07:00 is quiet
				// outside 07:00..22:00 inclusive, for example at 23:30 or 06:59.
				if (startTime <= endTime) {
					// A same-day window excludes its endpoints, so 09:00-12:00 is quiet from 09:01
					// to 11:59, and equal start and end never match.
					if (curTime > startTime && curTime < endTime)
						return true;
				} else {
					// 跨天的时间段
					if (!(curTime >= endTime && curTime <= startTime))
						return true;
				}
			}
		}
		// With no stored setting, or no entry covering the current minute, sending is allowed.
		return false;
	}

	@Override
	public QueryResult<MessageVO> getPage(Map param, String userId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		if (param.get(ComomConstant.START_TIME) != null) {
			params.put("startTime", param.get(ComomConstant.START_TIME));
		}
		if (param.get(ComomConstant.EDN_TIME) != null) {
			params.put("endTime", param.get(ComomConstant.EDN_TIME));
		}
		if (param.get("content") != null) {
			params.put("content", "%" + param.get("content") + "%");
		}
		// Uses the same filters as the state-filtered getPage but without readState, counting with
		// countAll and listing MessageVO rows with userAllMesssages.
		Integer count = (Integer) dao.getOneBySQL("message.sql.countAll", params);
		QueryResult<MessageVO> qr = new QueryResult<MessageVO>();
		qr.setTotal(count.longValue());
		if(Pagination.pageNo.get()!=null) {
			setPage(params);
			List<MessageVO> list = (List<MessageVO>) dao.getBySql("message.sql.userAllMesssages", params);
			qr.setData(list);
		}
		return qr;
	}
}
