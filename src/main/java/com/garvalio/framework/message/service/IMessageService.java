package com.garvalio.framework.message.service;

import com.garvalio.framework.message.domain.Message;
import com.garvalio.framework.message.domain.MessageReceiver;
import com.garvalio.framework.message.domain.MessageVO;
import com.garvalio.framework.message.domain.MobileMessage;
import com.garvalio.framework.persistent.QueryResult;

import java.util.List;
import java.util.Map;

/**
 * 
 * @description: 消息对象操作接口<br>
 */

public interface IMessageService {

	/**
	 * 保存传入的消息对象
	 * @param msg
	 */
	 void save(Message msg);
	 /**
	  * 读取消息
	  * @param msgId
	  * @return 
	  */
	 Message readMessage(String msgId);
	 /**
	  * 删除用户的消息，如果所有人都删除了，则删除消息
	  * @param msgId
	  */
	 void delete(String msgId);
	/**
	 * 获取用户的未读消息
	 * @param userId
	 * @return
	 */
	 List<Message> getMessages(String userId);
	/**
	 * 更新消息记录的状态
	 * @param msgId 消息通知Id
	 */
	 void updateMessage(String msgId);
	 
	 
	 /**
	  * 
	  * 获取分页的消息
	  * @param readState
	  * @param param 可查询的参数 [content,startTime,endTime]
	  * @return
	  */
	 QueryResult<Message> getPage(int readState, Map param, String userId);

	 /**
	  * 更新用户所有消息的状态
	  * @param userId
	  */
	 void updateUserMessages(String userId);
	 
	 /**
	  * 实现推送消息转换
	  * @param userId
	  * @param msg
	  * @return
	  */
	 MobileMessage toMobileMessage(String userId, Message msg);
	/**
	 * 实现推送消息
	 * @param receivers
	 * @param msg
	 * @return
	 */
	MobileMessage toMobileMessage(List<MessageReceiver> receivers, Message msg);

	/**
	 *
	 * 获取所有消息
	 * @param param 可查询的参数 [content,startTime,endTime]
	 * @return
	 */
	QueryResult<MessageVO> getPage(Map param, String userId);
}
