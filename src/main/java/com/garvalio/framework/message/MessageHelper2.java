/*
 * Routes messages the same way as MessageHelper: type "2" goes to the socket and every other type
 * is saved through IMessageService. Here, though, the WSHandler comes from the MVC container and
 * the mobile copy is an HTTP push rather than a websocket frame. Mobile pushes go to the address
 * in the moblie.forward.address entry. transferMobileMessage builds the payload map and hands a
 * MobilePushTask to a single-thread executor, so the sender returns without waiting for the HTTP
 * call. Here the user-list sendMessage also triggers a mobile push, after putting the receivers
 * back on the message.
 */
package com.garvalio.framework.message;

import com.alibaba.fastjson.JSON;
import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.exception.BusinessException;
import com.garvalio.framework.message.domain.Message;
import com.garvalio.framework.message.domain.MessageReceiver;
import com.garvalio.framework.message.service.IMessageService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息传输
 */
public class MessageHelper2 {

    private final static Logger log = LoggerFactory.getLogger(MessageHelper2.class);

    /** 线程池 **/
    private static ExecutorService threadPool = Executors.newSingleThreadExecutor();

    /** 任务池 **/
    private static CompletionService<String> pool = new ExecutorCompletionService<String>(threadPool);

    /**
     * Looked up from the MVC container when the class initializes. When it is null the socket push
     * is skipped, but the mobile push still runs.
     */
    static WSHandler myHandler = AppContainer.getBeanFromMVContainer(WSHandler.class);

    static IMessageService messageService = AppContainer.getBean(IMessageService.class);

    /**
     * 发送消息给指定用户
     *
     * @param userId
     * @param msg
     *            消息体
     */
    public static void sendMessage(String userId, Message msg) {
        // Replaces msg's receivers with this single user. The JSON keeps receivers and audit
        // fields because clear is not called on this path.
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
        try {
            // With no address configured, the push is skipped.
            String restRoot = ConfigHelper.getConfig("moblie.forward.address");
            System.out.println("send message: userId=" + userId + " msg=" + msg + " addr==" + restRoot);
            if (StringUtils.isNotEmpty(restRoot)) {
                List<String> userIds = new ArrayList<String>();
                userIds.add(userId);
                transferMobileMessage(userIds, msg, restRoot);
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
        try {
            List<MessageReceiver> receivers = msg.getReceivers();
            // A null or empty receiver list is only logged and no push happens.
            if (receivers != null && receivers.size() > 0) {
                String restRoot = ConfigHelper.getConfig("moblie.forward.address");
                if (StringUtils.isNotEmpty(restRoot)) {
                    List<String> userIds = new ArrayList<String>();
                    for (MessageReceiver messageReceiver : receivers) {
                        userIds.add(messageReceiver.getUserId());
                    }
                    transferMobileMessage(userIds, msg, restRoot);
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
     * Builds {appCode, userIds, message: {title, description, text}}, where description is the
     * message content and text is its params; e.g. title Hi and content Body give message {title:
     * Hi, description: Body, text: params}. The executor has one worker thread, so pushes run one
     * at a time in submit order. Errors inside the HTTP call never reach the callers' catch
     * blocks; the outcome stays in a Future that poll discards unread.
     */
    private static void transferMobileMessage(List<String> userIds, Message msg, String restRoot) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("title", msg.getTitle());
        message.put("description", msg.getContent());
        message.put("text", msg.getParams());
        Map<String, Object> mobileMessage = new HashMap<String, Object>();
        mobileMessage.put("appCode", msg.getAppCode());
        mobileMessage.put("userIds", userIds);
        mobileMessage.put("message", message);
        System.out.println("pre push:" + System.currentTimeMillis());
        // 移动推送调用交给线程池执行
        pool.submit(new MobilePushTask(restRoot, mobileMessage));
        // the finished pushes are taken off the completion queue, which would keep them all
        while (pool.poll() != null) {
        }
        // These timestamps bracket only the submission, not the HTTP call.
        System.out.println("post push:" + System.currentTimeMillis());
        System.out.println("push message: userIds=" + userIds + " msg.appcode=" + msg.getAppCode() + " msg addr==" + restRoot + "/messagepush/push ");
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
            // Ids are read before clear. The receivers are then restored so sendMobileMessage can
            // address them, though the audit fields stay null on the caller's msg.
            List<String> users = getReceiverIds(msg.getReceivers());
            List<MessageReceiver> receivers = msg.getReceivers();
            // 去除msg 携带信息
            clear(msg);
            String message = JSON.toJSONString(msg);
            // the mobile message below goes to the receivers
            msg.setReceivers(receivers);
            if (myHandler != null) {
                myHandler.sendMessage(users, message);
            }
            //发送手机端消息
            sendMobileMessage(msg);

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
            // The message is cleared only when a handler exists; without one, the mobile push uses
            // the message with its audit fields intact.
            if (myHandler != null) {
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
        // Changes the caller's msg, so the stripped fields are also gone after the send returns;
        // the senders put its receivers back for the mobile push.
        msg.setReceivers(null);
        msg.setCreateTime(null);
        msg.setCreateUser(null);
        msg.setUpdateTime(null);
        msg.setUpdateUser(null);
        msg.setRecordState(null);
    }

}
