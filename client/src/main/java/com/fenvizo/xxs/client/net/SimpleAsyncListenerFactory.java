/*
 * Gives one shared logging listener for every code defined in ClientCode and null for any other
 * code, so pushes with unlisted codes get no listener from here.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.proto.ClientCode;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClientCode 的推送都交给同一个打印日志的监听器, 其他 code 没有监听器
 */
public class SimpleAsyncListenerFactory implements AsyncListenerFactory {

    private static final Logger log = LoggerFactory.getLogger(SimpleAsyncListenerFactory.class);

    /**
     * Logs the receiving client's uid, the push code and the body decoded as UTF-8.
     */
    private final AsyncListener listener = (client, msg) -> log.info("push uid {} code {} body [{}]",
            client.uid(), msg.code(), new String(msg.getData(), StandardCharsets.UTF_8));

    @Override
    public AsyncListener getAsyncListener(int code) {
        // Linear scan of the ClientCode values on every lookup.
        for (ClientCode clientCode : ClientCode.values()) {
            if (clientCode.getCode() == code) {
                return listener;
            }
        }
        return null;
    }
}
