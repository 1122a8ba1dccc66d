/*
 * Callable that posts a prepared push payload to restRoot/messagepush/push through CommonExchange
 * on the executor thread that runs it. It prints the response and returns its string form;
 * MessageHelper2 submits one per push.
 */
package com.garvalio.framework.message;

import com.garvalio.framework.common.CommonExchange;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 移动端消息推送线程
 *
 */
public final class MobilePushTask implements Callable<String> {

    /* 转发的消息体 */
    private Map<String, Object> mobileMessage;

    /* 消息发送地址 */
    private String restRoot;

    public MobilePushTask(String restRoot, Map<String, Object> mobileMessage) {
        this.restRoot = restRoot;
        this.mobileMessage = mobileMessage;
    }

    @Override
    public String call() throws Exception {
        Object result = CommonExchange.post(restRoot + "/messagepush/push", mobileMessage, new Object());
        System.out.println("message push result=" + result);
        return result.toString();
    }
}
