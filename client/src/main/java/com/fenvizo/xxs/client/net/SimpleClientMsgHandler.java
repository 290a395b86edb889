/*
 * Supplies the protocol-specific parts of ClientMsgHandler for SimpleMessage and ClientCode. The
 * GM code is ClientCode.GM, and whether GM may be sent comes from config.isGm(). A refused GM
 * request and a client-side error are both answered with SimpleEnumRet.Error. The msgCopy methods
 * build the SimpleMessage replies from the id, code, ret and body the caller passes in.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.client.XxsClientConfig;
import com.fenvizo.xxs.net.Message;
import com.fenvizo.xxs.net.SimpleMessage;
import com.fenvizo.xxs.net.stats.ClientMessageMetric;
import com.fenvizo.xxs.proto.ClientCode;
import com.fenvizo.xxs.proto.SimpleEnumRet;
import com.fenvizo.xxs.proto.XxsCode;
import com.fenvizo.xxs.proto.XxsRet;

/**
 * 使用 SimpleMessage 与 ClientCode 的消息处理, GM 是否开启由 client.base.gm-enable 决定
 */
public class SimpleClientMsgHandler extends ClientMsgHandler {

    private final XxsClientConfig config;

    public SimpleClientMsgHandler(ClientMessageMetric messageMetric, AsyncListenerFactory asyncListenerFactory,
                                  ClientChannelHolder channelHolder, XxsClientConfig config) {
        super(messageMetric, asyncListenerFactory, channelHolder);
        this.config = config;
    }

    @Override
    public XxsCode gmCode() {
        return ClientCode.GM;
    }

    @Override
    public boolean isGmEnable() {
        // Read from the config object on each call rather than cached in this handler.
        return config.isGm();
    }

    @Override
    public XxsRet gmDisableRet() {
        // The test for a refused GM request expects this ret together with the caller's original
        // id 0, since the refusal is answered without sending.
        return SimpleEnumRet.Error;
    }

    @Override
    public XxsRet clientErrorRet() {
        return SimpleEnumRet.Error;
    }

    @Override
    public Message msgCopy(int msgId, int code, int ret) {
        // Without a body the reply uses SimpleMessage's shared empty array.
        return new SimpleMessage(msgId, code, ret);
    }

    @Override
    public Message msgCopy(int msgId, int code, int ret, byte[] data) {
        return new SimpleMessage(msgId, code, ret, data);
    }
}
