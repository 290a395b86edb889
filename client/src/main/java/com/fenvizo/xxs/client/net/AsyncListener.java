/*
 * Callback that receives a message together with the XxsUserClient it arrived for.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.net.Message;

/**
 *
 * 长连接方式返回的消息
 */
public interface AsyncListener extends UserListener {
    void channelRead(XxsUserClient client, Message msg);
}
