/*
 * Marker type for inbound channel handlers of this network layer; it adds no methods.
 */
package com.fenvizo.xxs.net;

import io.netty.channel.ChannelInboundHandler;

public interface XxsInboundHanlder extends ChannelInboundHandler {
}
