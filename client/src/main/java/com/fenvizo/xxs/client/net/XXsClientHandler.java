/*
 * Netty inbound handler that counts every received message and passes it to the shared
 * ClientMsgHandler. Messages on a channel whose user is logged in go to handleUserMsg with the
 * channel's user id; all others go to handleAccountMsg. Errors thrown while routing are logged and
 * swallowed so the channel stays open, while pipeline exceptions reaching exceptionCaught close
 * it.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.net.Message;
import com.fenvizo.xxs.net.XxsChannel;
import com.fenvizo.xxs.net.XxsInboundHanlder;
import com.fenvizo.xxs.proto.XxsRet;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.concurrent.atomic.LongAdder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class XXsClientHandler<M extends Message> extends SimpleChannelInboundHandler<M> implements XxsInboundHanlder {
	private static final Logger log = LoggerFactory.getLogger(XXsClientHandler.class);
	protected static final boolean isDebug = log.isDebugEnabled();
	protected static final boolean isTrace = log.isTraceEnabled();

	/**
	 * LongAdder keeps concurrent increments from many channels cheap; printLog reads the total
	 * with sum.
	 */
	private final LongAdder msgCount = new LongAdder();
	private final ClientMsgHandler clientMsgHandler;

	public XXsClientHandler(ClientMsgHandler clientMsgHandler) {
		super();
		this.clientMsgHandler = clientMsgHandler;
	}

	/** 打印当前客户端收到的消息数 */
	public void printLog() {
		log.info("接收的总消息数: {}", msgCount.sum());
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) {
		log.debug("Active {}", ctx.channel().toString());
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		log.debug("Inactive {}", ctx.channel());
	}

	@Override
	protected final void channelRead0(ChannelHandlerContext ctx, M msg) throws Exception {
		msgCount.increment();
		try {
			channelRead1(ctx, msg);
		} catch (Exception e) {
			// Swallowing here keeps a single bad message, including a failed channel cast, from
			// reaching exceptionCaught and closing the connection.
			log.error(e.getMessage(), e);
		}
	}

	private void channelRead1(ChannelHandlerContext ctx, M msg) {
		// The pipeline's channel must be an XxsChannel; anything else fails here and is only
		// logged by channelRead0.
		XxsChannel ch = (XxsChannel) ctx.channel();
		if (isTrace) {
			// convertRet is only called when trace logging is on, to print a failed return code in
			// readable form.
			String ret = msg.isSucess() ? "ok" : String.valueOf(convertRet(msg.getRet()));
			log.trace("resp msg code {} mid {} aid {} len {} ret {} {}", msg.getCode(), msg.getId(), ch.getAccountId(), msg.getTotalLength(), msg.getRet(), ret);
		}
		// Login state is read per message, so messages before and after login on one channel take
		// different paths.
		if (ch.isUserLogined()) {
			clientMsgHandler.handleUserMsg(ch.getUserId(), msg);
		} else {
			clientMsgHandler.handleAccountMsg(msg);
		}
		ctx.flush();
	}

	public abstract XxsRet convertRet(int ret);

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		log.error("Unexpected exception from downstream.", cause);
		ctx.close();
	}

	@Override
	public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
		// When the outbound buffer is full, flushing pushes pending writes out so the channel can
		// become writable again.
		if (!ctx.channel().isWritable()) {
			ctx.channel().flush();
		}
	}

}
