/*
 * Stand-in for the game server, which is not part of this project and is not rebuilt here: just
 * enough of a server on loopback for the client to run against. LOGIN replies ret 0 with a user id
 * for the account (the same account always gets the same id, a new one the next number); any other
 * code gets its request back as the reply (same id, code and body, ret 0), then as a push (id 0).
 */
package com.fenvizo.xxs.stubs;

import com.fenvizo.xxs.net.Message;
import com.fenvizo.xxs.net.MessageCodec;
import com.fenvizo.xxs.net.SimpleMessage;
import com.fenvizo.xxs.proto.ClientCode;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Sharable
public class StandInGameServer extends SimpleChannelInboundHandler<Message> {

    private static final Logger log = LoggerFactory.getLogger(StandInGameServer.class);

    private final Map<String, Integer> userIds = new ConcurrentHashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(10000);
    private final EventLoopGroup group = new NioEventLoopGroup(1);

    public static void main(String[] args) throws InterruptedException {
        new StandInGameServer().start(Integer.parseInt(args[0])).closeFuture().sync();
    }

    /**
     * 在 127.0.0.1 的端口上监听, 端口 0 为任意空闲端口
     */
    public Channel start(int port) throws InterruptedException {
        Channel channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        ch.pipeline().addLast(new MessageCodec(), StandInGameServer.this);
                    }
                })
                .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
        log.info("stand-in game server listening on {}", channel.localAddress());
        return channel;
    }

    /**
     * 账号的用户 id, 没有登录过为 null
     */
    public Integer userId(String accountId) {
        return userIds.get(accountId);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Message msg) {
        log.info("request {} body [{}]", msg, new String(msg.getData(), StandardCharsets.UTF_8));
        if (msg.code() == ClientCode.LOGIN.getCode()) {
            String accountId = new String(msg.getData(), StandardCharsets.UTF_8);
            int userId = userIds.computeIfAbsent(accountId, a -> nextUserId.incrementAndGet());
            ctx.writeAndFlush(new SimpleMessage(msg.getId(), msg.code(), 0, String.valueOf(userId).getBytes(StandardCharsets.UTF_8)));
            return;
        }
        ctx.write(new SimpleMessage(msg.getId(), msg.code(), 0, msg.getData()));
        ctx.writeAndFlush(new SimpleMessage(0, msg.code(), 0, msg.getData()));
    }
}
