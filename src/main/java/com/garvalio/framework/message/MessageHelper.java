/*
 * Routes a Message by its type. Type "2" is serialized to JSON with fastjson and pushed through
 * the WSHandler socket to one user, a list of users or everyone; every other type is only saved
 * through IMessageService. The single-user and broadcast paths also send a mobile copy over the
 * WSClient websocket when mobile.ws is configured, but the list path does not. clear strips
 * receivers and audit fields from the caller's own Message before serializing, so callers get it
 * back altered. Failures in the mobile step are logged and rethrown as BusinessException.
 */
package com.garvalio.framework.message;

import com.alibaba.fastjson.JSON;
import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.exception.BusinessException;
import com.garvalio.framework.message.domain.Message;
import com.garvalio.framework.message.domain.MessageReceiver;
import com.garvalio.framework.message.domain.MobileMessage;
import com.garvalio.framework.message.service.IMessageService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息传输
 */
public class MessageHelper {

    private final static Logger log = LoggerFactory.getLogger(MessageHelper.class);

    /**
     * Resolved once when the class is initialized. The senders skip the socket push when it is
     * null.
     */
    static WSHandler myHandler = AppContainer.getBean(WSHandler.class);

    /**
     * Also resolved at class initialization; it is used both to save non-socket messages and to
     * build mobile payloads.
     */
    static IMessageService messageService = AppContainer.getBean(IMessageService.class);

    /**
     * 发送消息给指定用户
     *
     * @param userId
     * @param msg
     *            消息体
     */
    public static void sendMessage(String userId, Message msg) {
        // Whatever receivers msg carried are replaced by this one user. This payload is serialized
        // without calling clear, so it keeps its receivers and audit fields.
        List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
        MessageReceiver mr = new MessageReceiver();
        mr.setUserId(userId);
        receivers.add(mr);
        msg.setReceivers(receivers);
        msg.setSendTime(new Date());
        if ("2".equals(msg.getMessageType())) {
            if (myHandler != null) {
                String message = JSON.toJSONString(msg);
                myHandler.sendMesssage(userId, message);
            }
            sendMobileMessage(userId, msg);
        } else {
            messageService.save(msg);
        }
    }

    /**
     * 发送手机端消息给指定用户
     *
     * @param userId
     * @param msg
     *            消息体
     */
    private static void sendMobileMessage(String userId, Message msg) {
        // Runs after the socket push, so a failure here surfaces as BusinessException after that
        // push has already gone out. Nothing is sent when toMobileMessage returns null.
        try {
            if (StringUtils.isNotEmpty(ConfigHelper.getConfig("mobile.ws"))) {
                MobileMessage mobileMessage = messageService.toMobileMessage(userId, msg);
                if (mobileMessage != null) {
                    WSClient.getInstance().send(JSON.toJSONString(mobileMessage));
                }
            }
        } catch (Exception e) {
            log.error("发送手机端消息失败", e);
            throw new BusinessException("发送手机端消息失败！", e);
        }
    }


    /**
     * 发送手机端消息给消息的接收人列表
     *
     * @param msg
     *            消息体
     */
    private static void sendMobileMessage(Message msg) {
        // A null or empty receiver list is only logged at info level and sends nothing.
        try {
            List<MessageReceiver> receivers = msg.getReceivers();
            if (receivers != null && receivers.size() > 0) {
                if (StringUtils.isNotEmpty(ConfigHelper.getConfig("mobile.ws"))) {
                    MobileMessage mobileMessage = messageService.toMobileMessage(receivers, msg);
                    if (mobileMessage != null) {
                        WSClient.getInstance().send(JSON.toJSONString(mobileMessage));
                    }
                }
            } else {
                log.info("接收人为空!");
            }
        } catch (Exception e) {
            log.error("发送手机端消息失败", e);
            throw new BusinessException("发送手机端消息失败！", e);
        }
    }

    /**
     * 发送消息给指定用户id列表
     *
     * @param msg
     *            消息体
     */
    public static void sendMessage(Message msg) {
        msg.setSendTime(new Date());
        if ("2".equals(msg.getMessageType())) {
            // Ids are read before clear nulls the receivers; afterwards msg keeps no receivers.
            List<String> users = getReceiverIds(msg.getReceivers());
            // 去除msg 携带信息
            clear(msg);
            String message = JSON.toJSONString(msg);
            if (myHandler != null) {
                myHandler.sendMessage(users, message);
            }
        } else {
            messageService.save(msg);
        }
    }

    /**
     * Keeps receiver order; receivers must not be null.
     */
    private static List<String> getReceiverIds(List<MessageReceiver> receivers) {
        List<String> users = new ArrayList<String>();
        for (MessageReceiver receiver : receivers) {
            users.add(receiver.getUserId());
        }
        return users;
    }

    /** 广播消息 */
    public static void broadcast(Message msg) {
        msg.setSendTime(new Date());
        if ("2".equals(msg.getMessageType())) {
            if (myHandler != null) {
                // Receivers are held aside so clear keeps them out of the broadcast JSON, then put
                // back for the mobile send. With no handler, clear is skipped and the mobile
                // payload is built from the untouched message.
                List<MessageReceiver> receivers = msg.getReceivers();
                // 去除msg 携带信息
                clear(msg);
                String message = JSON.toJSONString(msg);
                // the mobile message below goes to the receivers
                msg.setReceivers(receivers);
                myHandler.broadcast(message);
            }
            //发送手机端消息
            sendMobileMessage(msg);

        } else {
            messageService.save(msg);
        }
    }

    /** 去除msg 携带信息 */
    private static void clear(Message msg) {
        msg.setReceivers(null);
        msg.setCreateTime(null);
        msg.setCreateUser(null);
        msg.setUpdateTime(null);
        msg.setUpdateUser(null);
        msg.setRecordState(null);
    }

}
