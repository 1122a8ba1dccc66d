/*
 * Exposes the message module over REST under /message, handing sending to MessageHelper and
 * everything else to the IMessageService. Handlers that act for a user take the id from the
 * Parameter.userId thread-local, and the paged handlers forward the whole request parameter map so
 * the service can pick out its time and content filters.
 */
package com.garvalio.framework.message.controller;

import com.garvalio.framework.annotation.RestDesc;
import com.garvalio.framework.common.Parameter;
import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.message.MessageHelper;
import com.garvalio.framework.message.domain.Message;
import com.garvalio.framework.message.domain.MessageVO;
import com.garvalio.framework.message.service.IMessageService;
import com.garvalio.framework.persistent.QueryResult;

import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * @description: 消息推送控制类
 */

@RequestMapping("/message")
@RestController
public class MessageController {
	/**
	 * Looked up from AppContainer in the field initializer, once per controller instance, rather
	 * than injected by Spring.
	 */
	IMessageService messageService = AppContainer.getBean(IMessageService.class);
	
	@RestDesc(value="新建保存消息,并进行推送，如果用户没有登录则只存入数据库",params="msg:消息对象")
	@RequestMapping(method = RequestMethod.POST)
	public void addMessage(@RequestBody Message msg) {
		MessageHelper.sendMessage(msg);
	}

	@RestDesc(value="广播消息，向所有登录用户发送",params="msg:消息对象")
	@RequestMapping(value = "/broadcast", method = RequestMethod.POST)
	public void broadcast(@RequestBody Message msg) throws Exception {
		MessageHelper.broadcast(msg);
	}
	@RestDesc(value="更新消息状态",params="msgId: 消息对象")
	@RequestMapping(value = "/state/{msgId}", method = RequestMethod.PUT)
	public void updateMessage(@PathVariable String msgId) {
		messageService.updateMessage(msgId);
	}

	@RestDesc(value="更新用户所有消息状态",params="msg: 消息对象")
	@RequestMapping(value = "/all/state", method = RequestMethod.PUT)
	public void updateUserMessages() {
		// The user comes from the thread-local, not the URL, so a caller cannot name another user
		// here.
		String userId = Parameter.userId.get();
		messageService.updateUserMessages(userId);
	}

	@RestDesc(value="获取一个消息",params="msgId:消息Id")
	@RequestMapping(value = "/{msgId}", method = RequestMethod.GET)
	public Message readMessage(@PathVariable String msgId) {
		return messageService.readMessage(msgId);
	}

	@RestDesc(value="删除用户消息",params="msgId: 消息id")
	@RequestMapping(value = "/{msgId}", method = RequestMethod.DELETE)
	public void deleteMessage(@PathVariable String msgId) {
		// The service removes only the current user's receiver row, and deletes the message itself
		// once no receivers remain.
		messageService.delete(msgId);
	}

	@RestDesc(value="获取用户未读的消息",params="userId: 用户id")
	@RequestMapping(value = "/list/{userId}", method = RequestMethod.GET)
	public List<Message> listMessage(@PathVariable String userId) {
		// 只能获取当前用户的消息
		if (!userId.equals(Parameter.userId.get())) {
			// A missing current user also lands here, since equals(null) is false.
			throw new ResponseStatusException(HttpStatus.FORBIDDEN);
		}
		return messageService.getMessages(userId);
	}
	


	/**
	 * Spring prefers the literal /page/all over the /page/{readState} pattern, so this path never
	 * reaches messagePage.
	 */
	@RestDesc(value="获取分页的消息列表，包括已读与未读的",params={"readstate","pageSize:每页数量","pageIndex:页码"})
	@RequestMapping(value = "/page/all")
	public QueryResult<MessageVO> getAllMessagePage(@RequestParam Map param) {
		// 获取当前用户
		String userId = Parameter.userId.get();
		// Unlike /page, this returns read and unread rows together, as MessageVO.
		return messageService.getPage(param, userId);
	}
	
	@RestDesc(value="获取分页的消息列表",params={"readstate","pageSize:每页数量","pageIndex:页码"})
	@RequestMapping(value = "/page/{readState}")
	public QueryResult<Message> messagePage(@PathVariable int readState, @RequestParam Map param) {
		// 获取当前用户
		String userId = Parameter.userId.get();
		// For example, /page/1 queries state 1; a non-numeric segment fails int conversion before
		// the handler runs.
		return messageService.getPage(readState,param, userId);
	}

	@RestDesc(value="获取分页的消息列表，只包含未读的",params={"readstate","pageSize:每页数量","pageIndex:页码"})
	@RequestMapping(value = "/page")
	public QueryResult<Message> getMessagePage(@RequestParam Map param) {
		// 获取当前用户
		String userId = Parameter.userId.get();
		// readState, or readstate as described; unread where none is given
		Object readState = param.containsKey("readState") ? param.get("readState") : param.get("readstate");
		// Request parameters arrive as strings, so ?readstate=1 gives 1. readState wins when both
		// keys are sent, and a non-numeric value throws NumberFormatException.
		return messageService.getPage(readState == null ? 0 : Integer.parseInt((String) readState),param, userId);
	}
	
	@RestDesc(value="获取用户未读的消息")
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public List<Message> listMessage() {
		// 获取当前用户
		String userId = Parameter.userId.get();
		// Runs the same query as listMessage(String), without the path id or its 403 check.
		return messageService.getMessages(userId);
	}
}
