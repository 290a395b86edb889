/*
 * Inbound handler shared by every channel; it only adds how a numeric ret becomes an XxsRet,
 * through SimpleEnumRet.convert.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.net.Message;
import com.fenvizo.xxs.proto.SimpleEnumRet;
import com.fenvizo.xxs.proto.XxsRet;

import io.netty.channel.ChannelHandler.Sharable;

/**
 * 所有 Channel 共用的 inbound handler
 */
@Sharable
public class SimpleClientHandler extends XXsClientHandler<Message> {

	public SimpleClientHandler(ClientMsgHandler clientMsgHandler) {
		super(clientMsgHandler);
	}

	@Override
	public XxsRet convertRet(int ret) {
		return SimpleEnumRet.convert(ret);
	}
}
