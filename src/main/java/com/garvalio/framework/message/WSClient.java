/*
 * WebSocket client for mobile messages, shared through one lazily created static instance.
 * getInstance connects to the mobile.ws address with Draft_17 and blocks until the handshake ends.
 * onClose and onError clear the instance so the next getInstance opens a new connection. Incoming
 * messages are only logged.
 */
package com.garvalio.framework.message;

import com.garvalio.framework.configure.ConfigHelper;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WSClient extends WebSocketClient {

    private final static Logger log = LoggerFactory.getLogger(WSClient.class);

    public static WSClient instance;

    public WSClient(URI serverUri, Draft draft) {
        super(serverUri, draft);
    }

    public WSClient(URI serverURI) {
        super(serverURI);
    }

    public WSClient(URI serverUri, Draft draft, Map<String, String> headers, int connecttimeout) {
        super(serverUri, draft, headers, connecttimeout);
    }

    public void onOpen(ServerHandshake handshakedata) {
        log.info("connection is opened");
    }

    public void onClose(int code, String reason, boolean remote) {
        instance = null;
        log.info("Connection closed by " + (remote ? "remote peer" : "us") + ";reason:" + reason);
    }

    public void onMessage(String message) {
        log.info("received message: " + message);
    }

    public void onError(Exception ex) {
        instance = null;
        log.error("连接服务异常！", ex);
    }

    /**
     * When connecting throws, the error is only logged and the current instance is returned. That
     * is null if the URI or client could not be created, otherwise the client whose connect
     * failed.
     */
    public static WSClient getInstance() {
        if (instance == null) {
            try {
                instance = new WSClient(new URI(ConfigHelper.getConfig("mobile.ws")), new Draft_17());
                instance.connectBlocking();
            } catch (Exception e) {
                log.error("连接websocket失败", e);
            }
        }
        return instance;
    }
}
