/*
 * Wraps a Netty Bootstrap that opens client connections of one channel class through a shared NIO
 * event loop group. setChannel and setChannelHandler must be called before init, which reads both
 * into the bootstrap. newChannel needs init first, and destroy stops the group.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.core.util.XxsThreadFactory;
import com.fenvizo.xxs.net.XxsChannel;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端的Channel Bootstrap
 */
public class ClientBootStrap<Ch extends XxsChannel> {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    private EventLoopGroup group;
    private Bootstrap b;
    private Class<Ch> channel;
    private ChannelHandler channelHandler;

    public void setChannel(Class<Ch> channel) {
        this.channel = channel;
    }

    public void setChannelHandler(ChannelHandler channelHandler) {
        this.channelHandler = channelHandler;
    }

    public void init() {
        // Two event loop threads per processor, for example 8 threads on a 4-core machine.
        int nThread = Runtime.getRuntime().availableProcessors() * 2;
        group = new NioEventLoopGroup(nThread, new XxsThreadFactory("client-group"));
        b = new Bootstrap();
        /*
         * 设置TCP nagle算法。 Nagle算法是将多次间隔较小且发送量小的数据,合并成一个数据块， 一次性发送；如果TCP_NODELAY被设置为true，
         * 相当于告诉操作系统，请立即、无阻塞的发送小数据包；
         */
        b.option(ChannelOption.TCP_NODELAY, true);
        b.option(ChannelOption.SO_REUSEADDR, false);
        /*
         * ChannelFuture 等待连接返回的超时时间
         */
        b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5 * 1000);
        b.group(group).channel(channel) // 设置连接用的channel类
                .handler(channelHandler);
    }

    public void destroy() {
        // Starts the shutdown and returns without waiting for the threads to end.
        group.shutdownGracefully();
    }

    /**
     * 新建一个长链接Channel
     */
    public Ch newChannel(String host, int port) {
        try {
            // Blocks until the connect attempt completes; a refusal or the 5-second timeout
            // surfaces as an exception and is rethrown unchecked.
            ChannelFuture cf = b.connect(host, port).sync();
            // This unchecked cast holds only when the class given to setChannel produces channels
            // of type Ch.
            Ch channel = (Ch) cf.channel();
            log.debug("create new connection to server [{}:{}]. channel {}", host, port, channel);
            return channel;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
